/*
 * Serves OK API calls on a loopback port picked by the system. Each request is reduced to its path
 * plus decoded parameters, logged in calls, and answered with whatever the supplied function
 * returns, or 404 when it returns null. The constructor points the static Odnoklassniki.baseUrl at
 * this server, so SDK calls made while it is open come here, and close stops it at once. api is
 * the default responder, and LOGIN, FRIENDS and USERS are the replies tests expect the bridge to
 * forward to Unity.
 */
package com.renririo.androidunity.odnoklassniki;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import ru.ok.android.sdk.Odnoklassniki;

/** The OK API on 127.0.0.1: answer("path?params") is the body, null = 404. */
public class OkTestServer implements AutoCloseable {
    /**
     * These are the exact strings the bridge should send to Unity for login, friends and user-info
     * replies, built from the api answers below.
     */
    public static final String LOGIN = "{\"replyOn\":\"login\",\"success\":\"true\",\"user\":{\"user_id\":\"7\","
            + "\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"pic_url\":\"p.png\",\"gender\":\"female\"}}";
    public static final String FRIENDS = "{\"replyOn\":\"friends\",\"friends\":[\"1\",\"2\"],\"appFriends\":[\"2\"]}";
    public static final String USERS = "{\"replyOn\":\"userInfo\",\"users\":[{\"uid\":\"1\"}]}";
    /**
     * Copy-on-write list, because the handler adds to it on the server's thread while tests read
     * it on the test thread.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public OkTestServer(Function<String, String> answer) throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            // GET calls carry their parameters in the query and POST calls in the body. Either way
            // they are URL-decoded, so a POST to /x with body a=1%2C2 is logged as /x?a=1,2 and
            // tests can match plain text.
            String call = ex.getRequestURI().getPath() + "?" + URLDecoder.decode(
                    q != null ? q : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            calls.add(call);
            String body = answer.apply(call);
            // A response length of 0 means chunked output, so the body can be written after the
            // headers. close ends the exchange.
            ex.sendResponseHeaders(body == null ? 404 : 200, 0);
            if (body != null) ex.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        server.start();
        // This is a static SDK field, so every OK request in the process goes to this server until
        // it is set again.
        Odnoklassniki.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Error 102 while the token is "old". */
    public static String api(String call) {
        // The refresh succeeds only for refresh token "old" and returns access token "new". Any
        // other token exchange gets 404.
        if (call.startsWith("/oauth/token.do")) return call.contains("refresh_token=old") ? "{\"access_token\":\"new\"}" : null;
        // This check comes before the method branches, so any call still signed with the old token
        // fails, whatever its method.
        if (call.contains("access_token=old")) return "{\"error_code\":102}";
        if (call.contains("method=users.getCurrentUser")) return "{\"uid\":\"7\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"pic_5\":\"p.png\",\"gender\":\"female\"}";
        // friends.getAppUsers must be checked before friends.get, because
        // "method=friends.getAppUsers" also contains "method=friends.get".
        if (call.contains("method=friends.getAppUsers")) return "{\"uids\":[\"2\"]}";
        if (call.contains("method=friends.get")) return "[\"1\",\"2\"]";
        if (call.contains("method=users.getInfo")) return "[{\"uid\":\"1\"}]";
        // Unknown methods return null, which the handler turns into 404.
        return call.contains("method=friends.appInvite") ? "{\"success\":true}" : null;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
