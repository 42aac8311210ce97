/*
 * Sends stored push-received events to the tracking server as a form-encoded POST. tryToSendData
 * is throttled in prod mode to one attempt per 15 minutes and is unthrottled otherwise. The
 * last-send time is saved before each attempt. prepareDataToSend notes how many records were
 * stored and builds one event per record that carries a message id. After an HTTP 200 response,
 * that many records are removed from the front of storage, including those skipped for lacking an
 * id. If none had an id, they are removed at once without a request.
 */
package com.renririo.notificationtracking;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transport {
    private static final String TAG = "[NTS]/native";

    private static final String PUSH_MESSAGE_ID_NO_MUTE_WITH_ACTION = "_lpm";
    private static final String PUSH_MESSAGE_ID_MUTE_WITH_ACTION = "_lpu";
    private static final String PUSH_MESSAGE_ID_NO_MUTE = "_lpn";
    private static final String PUSH_MESSAGE_ID_MUTE = "_lpv";

    /**
     * 15 minutes, compared in milliseconds as 900000.
     */
    private final int NTS_PROD_SEND_DATA_DELAY_SEC = 15 * 60;

    private boolean isProdMode;
    private String url;
    private ServiceStorage storage;
    /**
     * Count of stored records covered by the payload being sent, kept between preparation and the
     * response so only those are removed and records appended meanwhile survive; reset to zero
     * after removal.
     */
    private int notificationsInProgress;

    public Transport(boolean isProdMode, ServiceStorage storage, String serverUrl) {
        this.isProdMode = isProdMode;
        this.storage = storage;
        this.url = serverUrl;
    }

    public void updateMode(boolean isProdMode, String url) {
        this.isProdMode = isProdMode;
        this.url = url;
    }

    /**
     * In prod mode, sends only once the gap since the saved send time reaches 900000 ms. For
     * example, a last send 10 minutes ago gives 600000, so nothing is sent, while a never-recorded
     * time (epoch 0) always passes.
     */
    private boolean needToSendData() {
        if (!isProdMode)
            return true;

        Date lastSentDate = storage.lastSendTime();
        Date now = new Date();
        long lastSentLocal = lastSentDate.getTime();
        long nowLocal = now.getTime();
        long diff = nowLocal - lastSentLocal;

        return diff >= NTS_PROD_SEND_DATA_DELAY_SEC * 1000;
    }

    /**
     * Checks four message-id keys in fixed order and returns the first non-null value, or null if
     * none is present.
     */
    private static String getMessageId(Map<String, Object> data) {
        String key = (String)data.get(PUSH_MESSAGE_ID_NO_MUTE_WITH_ACTION);
        if (key == null) {
            key = (String)data.get(PUSH_MESSAGE_ID_MUTE_WITH_ACTION);
            if (key == null) {
                key = (String)data.get(PUSH_MESSAGE_ID_NO_MUTE);
                if (key == null) {
                    key = (String)data.get(PUSH_MESSAGE_ID_MUTE);
                }
            }
        }
        return key;
    }

    private String prepareDataToSend() {
        Map<String, Object> metadata = storage.getMetadata();
        if (metadata == null)
            return null;

        String platform = (String)metadata.get(ServiceStorage.METADATA_KEY_PLATFORM);
        String project = (String)metadata.get(ServiceStorage.METADATA_KEY_PROJECT);
        String advertisementId = (String)metadata.get(ServiceStorage.METADATA_KEY_ADVERTISEMENT_ID);
        String deviceId = (String)metadata.get(ServiceStorage.METADATA_KEY_DEVICE_ID);

        List<Map<String, Object>> notifications = storage.getNotifications();
        int count = 0;
        if (notifications != null)
            count = notifications.size();

        if (count <= 0)
            return null;

        // save info for editing storage after successfully request
        notificationsInProgress = count;

        // Builds one push_received event per record that has a message id; records without one add
        // nothing but still count toward notificationsInProgress.
        List<Map<String, Object>> toSend = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Map<String, Object> rawObj = notifications.get(i);
            Map<String, Object> userInfo = (Map<String, Object>)rawObj.get("userInfo");
            String id = getMessageId(userInfo);

            if (id != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", id);
                params.put("gaid", advertisementId);
                params.put("udid", deviceId);

                Map<String, Object> event = new HashMap<>();
                event.put("event", "push_received");
                event.put("time", rawObj.get("deliveryTime"));
                event.put("params", params);

                toSend.add(event);
            }
        }

        count = toSend.size();
        // Every stored record lacked an id, so they are discarded now instead of staying in
        // storage and being rescanned on each attempt.
        if (count == 0) {
            removeProcessedNotifications();
            return null;
        }

        // One event is sent as doc=<JSON object>, and several as docs=<JSON array>; for example, 3
        // events give "game=P&platform=android&docs=[...]".
        return String.format("game=%s&platform=%s&%s=%s", project, platform,
                count == 1 ? "doc" : "docs",
                count > 1 ? JsonConverter.toJson(toSend) : JsonConverter.toJson(toSend.get(0)));
    }

    private void removeProcessedNotifications() {
        if (notificationsInProgress > 0) {
            storage.removeNotifications(notificationsInProgress);
            notificationsInProgress = 0;
        }
    }

    private void sendData(String content) {
        URL urlObject;
        try {
            Log.d(TAG, "Transport.sendData: payload: " + content);
            urlObject = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();
            os.write(content.getBytes("UTF-8"));

            int statusCode = conn.getResponseCode();
            // Only an exact 200 response removes the records; any other status or exception keeps
            // them for a later attempt.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                removeProcessedNotifications();
            }
            Log.d(TAG, "Transport.sendData: finished with statusCode=" + statusCode);
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("Transport.sendData: MalformedURLException"), e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, String.format("Transport.sendData: UnsupportedEncodingException"), e);
        } catch (ProtocolException e) {
            Log.e(TAG, String.format("Transport.sendData: ProtocolException"), e);
        } catch (IOException e) {
            Log.e(TAG, String.format("Transport.sendData: IOException"), e);
        }
    }

    private void send() {
        String data = prepareDataToSend();
        if (data != null && data.length() > 0) {
            sendData(data);
        }
    }

    public void tryToSendData() {
        if (needToSendData()) {
            // The time is saved before sending, so in prod mode even a failed attempt waits the
            // full 15 minutes before the next one.
            storage.setLastSendTime(new Date());
            send();
        }
    }


}
