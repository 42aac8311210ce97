/*
 * Persists tracking state as a single JSON object in one private app file. The object holds the
 * metadata, the server URL, the prod flag, the last send time and a list of pending notification
 * records. No copy is kept in memory: every getter parses the whole file, and every setter reads
 * it, changes one key and writes the whole object back. Callers must therefore not run two
 * mutations at once. Read and write failures are only logged, and an unreadable or absent file
 * behaves like an empty object.
 */
package com.renririo.notificationtracking;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStorage {
    private static final String TAG = "[NTS]/native";

    private static final String STORAGE_FILE = "notificationTrackingStorage.json";

    private static final String STORAGE_KEY_METADATA = "__nts_metadata";
    private static final String STORAGE_KEY_NOTIFICATIONS = "__nts_notifications";
    private static final String STORAGE_KEY_SERVER_URL = "__nts_serverUrl";
    private static final String STORAGE_KEY_IS_PROD_MODE = "__nts_isProdMode";
    private static final String STORAGE_KEY_LAST_SEND_TIME = "__nts_lastSendTime";

    public static final String METADATA_KEY_PLATFORM = "params.platform";
    public static final String METADATA_KEY_PROJECT = "params.project";
    public static final String METADATA_KEY_ADVERTISEMENT_ID = "params.gaid";
    public static final String METADATA_KEY_DEVICE_ID = "params.udid";

    private Context context;

    public ServiceStorage(Context context) {
        updateContext(context);
    }

    /**
     * Collects the raw bytes in 1024-byte chunks and decodes UTF-8 only once at the end, so a
     * multi-byte character split across two reads still decodes correctly.
     */
    private String readAllText(FileInputStream fis) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = fis.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        return new String(os.toByteArray(), "UTF-8");
    }

    private void writeAllText(FileOutputStream fos, String data) throws IOException {
        fos.write(data.getBytes("UTF-8"));
    }

    private void writeStorage(Map<String, Object> data) {
        String content = JsonConverter.toJson(data);
        // An empty or failed conversion still writes a valid empty JSON object, so the next read
        // parses it.
        if (content == null || content.length() == 0)
            content = "{}";

        // MODE_PRIVATE replaces the file's previous contents rather than appending; the
        // try-with-resources block closes the stream even when the write fails.
        try (FileOutputStream stream = context.openFileOutput(STORAGE_FILE, Context.MODE_PRIVATE)) {
            writeAllText(stream, content);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "ServiceStorage.writeStorage: STORAGE_FILE not found.", e);
        } catch (IOException e) {
            Log.e(TAG, "ServiceStorage.writeStorage: io exception", e);
        }
    }

    /**
     * Returns a fresh empty map when the file does not exist yet, cannot be read, or does not
     * parse to a map, so callers can always add keys and write the map back.
     */
    private Map<String, Object> readStorage() {
        try (FileInputStream stream = context.openFileInput(STORAGE_FILE)) {
            String text = readAllText(stream);

            Map<String, Object> data = JsonConverter.fromJson(text);
            if (data != null)
                return data;
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (IOException e) {
            Log.e(TAG, "ServiceStorage.readStorage: io exception", e);
        }

        Log.d(TAG, "ServiceStorage.readStorage: empty storage was created.");
        return new HashMap<>();
    }

    public void updateContext(Context context) {
        this.context = context;
    }

    public void updateMetadataAndSettings(Map<String, Object> metadata, boolean isProdMode, String serverUrl) {
        Log.d(TAG, String.format("ServiceStorage.updateMetadataAndSettings: metadata=%s: isProdMode=%b, serverUrl=%s",
                metadata, isProdMode, serverUrl));

        Map<String, Object> storage = readStorage();
        // The new metadata map replaces the stored one whole, and the other stored keys are kept.
        storage.put(STORAGE_KEY_METADATA, metadata);
        storage.put(STORAGE_KEY_SERVER_URL, serverUrl);
        storage.put(STORAGE_KEY_IS_PROD_MODE, new Boolean(isProdMode));
        writeStorage(storage);
    }

    public void appendNotification(Map<String, String> data, Map<String, String> notification) {
        Log.d(TAG, "ServiceStorage.appendNotification: userInfo: " + data + ", notification: " + notification);

        Map<String, Object> storage = readStorage();
        List<Map<String, Object>> notifications = (List<Map<String, Object>>)storage.get(STORAGE_KEY_NOTIFICATIONS);
        if (notifications == null)
            notifications = new ArrayList<>();

        Map<String, Object> notificationData = new HashMap<>();
        if (data != null)
            notificationData.put("userInfo", data);
        if (notification != null)
            notificationData.put("notification", notification);
        // Delivery time is wall-clock milliseconds since the epoch; Transport sends it as each
        // event's time.
        notificationData.put("deliveryTime", new Date().getTime());

        // New records go at the end, so the list stays oldest first, which removeNotifications
        // relies on.
        notifications.add(notificationData);
        storage.put(STORAGE_KEY_NOTIFICATIONS, notifications);
        writeStorage(storage);
    }

    public Map<String, Object> getMetadata() {
        return (Map<String, Object>)readStorage().get(STORAGE_KEY_METADATA);
    }

    public List<Map<String, Object>> getNotifications() {
        return (List<Map<String, Object>>)readStorage().get(STORAGE_KEY_NOTIFICATIONS);
    }

    public String serverUrl() {
        return (String)readStorage().get(STORAGE_KEY_SERVER_URL);
    }

    public boolean isProdMode() {
        return (boolean)readStorage().get(STORAGE_KEY_IS_PROD_MODE);
    }

    /**
     * Returns the epoch (0 ms) when no send was ever recorded, so the first prod-mode delay check
     * always passes.
     */
    public Date lastSendTime() {
        Object value = readStorage().get(STORAGE_KEY_LAST_SEND_TIME);
        if (value != null) {
            return new Date((long)value);
        }

        return new Date(0L);
    }

    public void setLastSendTime(Date lastTime) {
        Map<String, Object> storage = readStorage();
        storage.put(STORAGE_KEY_LAST_SEND_TIME, new Long(lastTime.getTime()));
        writeStorage(storage);
    }

    /**
     * Removes the oldest records from the front of the list. For example, with 5 stored and
     * countToRemove 3, the records at indexes 3 and 4 remain; any count of at least 5 clears the
     * list. Zero or negative counts, or a missing list, leave the file untouched.
     */
    public void removeNotifications(int countToRemove) {
        if (countToRemove <= 0)
            return;

        Map<String, Object> storage = readStorage();
        List<Map<String, Object>> notifications = (List<Map<String, Object>>)storage.get(STORAGE_KEY_NOTIFICATIONS);
        if (notifications == null)
            return;

        int totalCount = notifications.size();
        Log.d(TAG, String.format("ServiceStorage.removeNotifications: %d from %d", countToRemove, totalCount));

        if (countToRemove >= totalCount) {
            notifications.clear();
        } else {
            while (countToRemove > 0) {
                countToRemove --;
                notifications.remove(0);
            }
        }
        storage.put(STORAGE_KEY_NOTIFICATIONS, notifications);
        writeStorage(storage);
    }


}
