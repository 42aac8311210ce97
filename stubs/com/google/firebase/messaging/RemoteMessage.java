// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received message kept as a Bundle in
// FCM's wire fields ("from", "google.to", "google.message_id", "collapse_key", "message_type",
// "google.sent_time", "gcm.notification.*"); every other String field is message data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public long getSentTime() {
        Object time = bundle.get("google.sent_time");
        if (time instanceof Number) {
            return ((Number) time).longValue();
        }
        try {
            return time == null ? 0 : Long.parseLong(time.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(Notification.PREFIX)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        static final String PREFIX = "gcm.notification.";
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String get(String field) {
            return bundle.getString(PREFIX + field);
        }

        private Uri uri(String field) {
            String value = get(field);
            return value == null ? null : Uri.parse(value);
        }

        public String getTitle() { return get("title"); }
        public String getBody() { return get("body"); }
        public String getIcon() { return get("icon"); }
        public String getSound() { return get("sound"); }
        public String getTag() { return get("tag"); }
        public String getColor() { return get("color"); }
        public String getClickAction() { return get("click_action"); }
        public String getChannelId() { return get("android_channel_id"); }
        public String getTicker() { return get("ticker"); }
        public Uri getImageUrl() { return uri("image"); }
        public Uri getLink() { return uri("link"); }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            if (TextUtils.isEmpty(to)) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
            bundle.putString("google.to", to);
        }

        public Builder setMessageId(String messageId) {
            bundle.putString("google.message_id", messageId);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            Bundle message = new Bundle(bundle);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                message.putString(entry.getKey(), entry.getValue());
            }
            return new RemoteMessage(message);
        }
    }
}
