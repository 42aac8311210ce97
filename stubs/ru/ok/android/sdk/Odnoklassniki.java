// Stand-in for the Odnoklassniki SDK (social network login and REST API service).
// Settings: `baseUrl` (ends in "/", default "https://api.ok.ru/"; tests point it at localhost) and
// `accountToken` (stands in for the login page, which does not exist here: the token the user's
// login yields, null = the user cancels).
// requestAuthorization keeps accountToken in SharedPreferences "ok_sdk" as access and refresh token
// and reports onSuccess(token), or onCancel when none is set. request(...) sends application_key,
// method, format=json, access_token and the params to baseUrl + "fb.do" (GET: query string, else a
// form body; no signature) and returns the response body; HTTP status >= 400 throws IOException.
// refreshToken POSTs grant_type=refresh_token, refresh_token, client_id, client_secret to
// baseUrl + "oauth/token.do" and stores the reply's "access_token" (onSuccess) or reports onError.
// Listener calls arrive on the main thread.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Odnoklassniki {
    public static volatile String baseUrl = "https://api.ok.ru/";
    public static volatile String accountToken;

    private static final String ACCESS = "access_token";
    private static final String REFRESH = "refresh_token";

    private final Context context;
    private final String appId;
    private final String appSecret;
    private final String appKey;
    private volatile OkTokenRequestListener listener;

    private Odnoklassniki(Context context, String appId, String appSecret, String appKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.appKey = appKey;
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
        return new Odnoklassniki(context, appId, appSecret, appKey);
    }

    public void setTokenRequestListener(OkTokenRequestListener listener) {
        this.listener = listener;
    }

    public void removeTokenRequestListener() {
        listener = null;
    }

    public boolean hasAccessToken() {
        return prefs().getString(ACCESS, null) != null;
    }

    public void requestAuthorization(Activity activity, boolean useWebAuthorization, String... scopes) {
        String token = accountToken;
        if (token != null) {
            prefs().edit().putString(ACCESS, token).putString(REFRESH, token).apply();
        }
        report(token, false);
    }

    public void refreshToken(Context ctx) {
        final String refresh = prefs().getString(REFRESH, null);
        new Thread(() -> {
            String token = null;
            if (refresh != null) {
                Map<String, String> form = new LinkedHashMap<>();
                form.put("grant_type", "refresh_token");
                form.put("refresh_token", refresh);
                form.put("client_id", appId);
                form.put("client_secret", appSecret);
                try {
                    token = new JSONObject(http("oauth/token.do", form, "POST")).optString(ACCESS);
                } catch (IOException | JSONException e) {
                    token = null;
                }
            }
            if (token != null && token.isEmpty()) {
                token = null;
            }
            if (token != null) {
                prefs().edit().putString(ACCESS, token).apply();
            }
            report(token, true);
        }).start();
    }

    public void clearTokens(Context ctx) {
        prefs().edit().remove(ACCESS).remove(REFRESH).apply();
    }

    public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
        Map<String, String> all = new LinkedHashMap<>();
        all.put("application_key", appKey);
        all.put("method", method);
        all.put("format", "json");
        String token = prefs().getString(ACCESS, null);
        if (token != null) {
            all.put(ACCESS, token);
        }
        if (params != null) {
            all.putAll(params);
        }
        return http("fb.do", all, httpMethod);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ok_sdk", Context.MODE_PRIVATE);
    }

    private String http(String path, Map<String, String> params, String httpMethod) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        boolean get = "GET".equalsIgnoreCase(httpMethod);
        URL url = new URL(baseUrl + path + (get ? "?" + query : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** token != null: onSuccess; else onError when failed, onCancel when the user gave none. */
    private void report(final String token, final boolean failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OkTokenRequestListener l = listener;
            if (l == null) {
                return;
            } else if (token != null) {
                l.onSuccess(token);
            } else if (failed) {
                l.onError();
            } else {
                l.onCancel();
            }
        });
    }
}
