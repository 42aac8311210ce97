/*
 * Downloads an image over HTTP and decodes it into a Bitmap, retrying failed attempts with a
 * randomized pause and bounding the whole job by an overall deadline. Download hands the work to a
 * fresh single-thread executor and waits on its Future. The worker runs downloadWithRetry, which
 * calls DownloadBitmap up to MaxRetryCount times and sleeps for CalcTimeout milliseconds between
 * attempts. When the deadline passes, the future is cancelled and the executor shut down,
 * interrupting the worker; downloadWithRetry checks that flag so no further attempt starts.
 */
package com.renririo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BitmapDownloader {

    private static final String LOG_TAG = "CtBitmapDownloader";

    /**
     * Milliseconds; CalcTimeout pauses between about half and all of this value before any
     * scaling.
     */
    public int MaxRetryDelay = 1500;
    public int MaxRetryCount = 3;
    /**
     * Attempt numbers divisible by this have their pause multiplied by RetryBigIncCoef.
     */
    public int RetryBigIncAttempt = 3;
    public int RetryBigIncCoef = 3;
    public int ConnectTimeoutMs = 10000;
    public int ReadTimeoutMs = 10000;
    /**
     * Upper bound in milliseconds on the caller's wait in Download, covering all attempts and
     * pauses together.
     */
    public int OverallTimeoutMs = 20000;

    private int CalcTimeout(int attemptNumber)
    {
        // With MaxRetryDelay 1500, integer division gives 750, so the offset lies in [0, 751) and
        // the pause in [750, 1501) ms; a tripled attempt gets [2250, 4503), truncated by the int
        // cast.
        double rndOffset = RandomBetween(0.0, MaxRetryDelay/2);

        double result = MaxRetryDelay/2 + rndOffset;
        if (attemptNumber % RetryBigIncAttempt == 0) result = result * RetryBigIncCoef;

        return (int)result;
    }

    private void CloseStream(InputStream is)
    {
        try {
            if (is != null) {
                is.close();
            }
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Error close input stream", e);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Generic error close input stream", e);
        }
    }

    private Bitmap DownloadBitmap(String url)
    {
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            final URL imageUrl = new URL(url);
            connection = (HttpURLConnection)imageUrl.openConnection();
            connection.setConnectTimeout(ConnectTimeoutMs);
            connection.setReadTimeout(ReadTimeoutMs);
            // getInputStream throws for an HTTP error status, which the catch below turns into
            // null and so into another attempt.
            inputStream = connection.getInputStream();
            if (inputStream == null) {
                Log.d(LOG_TAG, String.format("Empty inputStream when loading image (maybe bad image url): %s", url));
                return null;
            }

            byte[] bufferBytes = ReadByteArray(inputStream);
            Log.d(LOG_TAG, String.format("Successfully download image %s with size: %s", url, bufferBytes.length));

            // decodeByteArray returns null for bytes it cannot decode, which downloadWithRetry
            // also treats as a failed attempt.
            return BitmapFactory.decodeByteArray(bufferBytes, 0, bufferBytes.length);
        }
        catch(Exception e) {
            Log.e(LOG_TAG, String.format("Error loading image:%s with error:%s and message:%s", url, e.getClass().getName(), e.getMessage()));
            return null;
        } finally {
            // Runs on every return path, so the stream and connection are released whether the
            // attempt succeeded or failed.
            CloseStream(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private double RandomBetween(double min, double max)
    {
        // Math.random lies in [0, 1), so the result runs from min up to but not including max + 1.
        return min + (max - min + 1) * Math.random();
    }

    private byte[] ReadByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();

        int read;
        byte[] buffer = new byte[1024];
        while ((read = in.read(buffer)) != -1) {
            byteArrayBuffer.write(buffer, 0, read);
        }
        byteArrayBuffer.flush();

        return byteArrayBuffer.toByteArray();
    }

    /**
     * Performs download with retry logic on the current thread.
     * Respects thread interruption — if the thread is interrupted (e.g. by cancel()
     * from the executor), downloading and retrying stops.
     */
    private Bitmap downloadWithRetry(String url) {
        Bitmap result = null;
        for (int i = 1; i <= MaxRetryCount; i++) {
            // Set when Download cancels the future or shuts the executor down after its deadline.
            if (Thread.currentThread().isInterrupted()) {
                Log.i(LOG_TAG, String.format("Download cancelled before attempt %d: %s", i, url));
                break;
            }

            if (i != 1) Log.i(LOG_TAG, String.format("Retry %d download image:%s", i, url));

            result = DownloadBitmap(url);
            if (result != null) break;

            // No pause follows the last attempt, so with MaxRetryCount 3 there are two pauses,
            // after attempts 1 and 2.
            if (i < MaxRetryCount) {
                try {
                    int timeout = CalcTimeout(i);
                    Log.i(LOG_TAG, String.format("Wait %s", timeout));
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    // Restores the flag cleared by the interrupted sleep, then stops retrying;
                    // result is still null because a pause only follows a failure.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Downloads an image from the given URL with retry logic and timeout protection.
     * Returns null if the download fails or times out after {@link #OverallTimeoutMs}.
     */
    public Bitmap Download(String url)
    {
        // A new executor per call, so concurrent downloads do not queue behind each other.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Bitmap> future = executor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return downloadWithRetry(url);
            }
        });

        try {
            return future.get(OverallTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Log.e(LOG_TAG, String.format("Download timed out after %dms: %s", OverallTimeoutMs, url));
            // cancel(true) interrupts the worker, ending a pause and preventing new attempts; a
            // blocked socket read may still run until ReadTimeoutMs.
            future.cancel(true);
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error downloading image", e);
            future.cancel(true);
            return null;
        } finally {
            // shutdownNow interrupts any still-running worker and lets the executor's thread
            // finish, so no thread stays parked after the call.
            executor.shutdownNow();
        }
    }
}
