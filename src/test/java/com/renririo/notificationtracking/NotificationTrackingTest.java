/*
 * Robolectric tests of notification tracking. A push sent through CleverTapFcmListenerTest.push
 * becomes a record in notificationTrackingStorage.json. Once
 * NotificationTrackingServiceController.init gives the service a URL and game name, records are
 * posted as form bodies to a local HttpServer and removed only when it answers 200. settle must
 * run after each step so the stored file and the captured bodies can be read.
 */
package com.renririo.notificationtracking;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.renririo.fcm.CleverTapFcmListenerTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationTrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server thread adds while the test thread reads, hence a copy-on-write list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Read on the server's thread when it replies, and changed mid-test to make sends fail or
     * succeed.
     */
    private volatile int status = 200;
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Fields are found by name, so renaming either one makes getDeclaredField throw and every
        // test fail here.
        for (String name : new String[] {"instance", "context"}) { // a process-wide singleton: start without one
            Field field = NotificationTrackingService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Joining the thread means a send has finished, and its body is recorded, before settle
        // moves on.
        ShadowPausedAsyncTask.overrideExecutor(r -> { // off the main thread, but finished before execute returns
            Thread t = new Thread(r);
            t.start();
            try { t.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        // Port 0 lets the system pick a free port, which url picks up below. Each request's body
        // is kept, and the reply carries the current status and no body (-1).
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs two passes because work run in the first pass can post more work to a looper that was
     * already idled.
     */
    private static void settle() { // the main looper, then the service's storage thread
        for (int i = 0; i < 2; i++)
            for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
    }

    private List<?> records() throws Exception {
        File file = new File(app.getFilesDir(), "notificationTrackingStorage.json");
        // Reads the file from disk each call; the record list sits under "__nts_notifications". A
        // missing file throws.
        return (List<?>) JsonConverter.fromJson(new String(Files.readAllBytes(file.toPath()), UTF_8)).get("__nts_notifications");
    }

    private static JSONObject params(Object doc) {
        return ((JSONObject) doc).optJSONObject("params");
    }

    @Test
    public void pushBeforeInitIsStoredThenSentAtInitAndRemovedOn200() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // An installed Google Play services package and an ANDROID_ID are set up so the sent
        // params carry a udid and a 36-character gaid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");

        CleverTapFcmListenerTest.push("_lpm", "m1", "gcm.notification.title", "Bonus", "k", "v");
        settle();
        Map<?, ?> record = (Map<?, ?>) records().get(0);
        assertEquals("m1", ((Map<?, ?>) record.get("userInfo")).get("_lpm"));
        assertEquals("Bonus", ((Map<?, ?>) record.get("notification")).get("title"));
        // Before init nothing is sent; the push is only stored.
        assertTrue(bodies.isEmpty());

        NotificationTrackingServiceController.init(app, false, url, "slots");
        settle();
        String body = bodies.get(0);
        assertTrue(body, body.startsWith("game=slots&platform=android&doc={"));
        // The doc JSON starts 4 characters past "doc=". A single record is sent as doc={...},
        // while several are sent as docs=[...].
        JSONObject doc = new JSONObject(body.substring(body.indexOf("doc=") + 4));
        assertEquals("push_received", doc.getString("event"));
        // The sent time must equal the stored deliveryTime, so the event is dated when the push
        // arrived, not when it was sent.
        assertEquals(record.get("deliveryTime"), doc.getLong("time"));
        assertEquals("m1", params(doc).getString("id"));
        assertEquals("dev-1", params(doc).getString("udid"));
        assertEquals(36, params(doc).getString("gaid").length());
        assertTrue(records().isEmpty());
    }

    @Test
    public void onlyStatus200RemovesRecordsAndRecordsWithoutIdAreDropped() throws Exception {
        NotificationTrackingServiceController.init(app, false, url, "slots");
        settle();
        status = 500;
        CleverTapFcmListenerTest.push("_lpu", "a");
        settle();
        assertEquals(1, records().size());
        // No Google Play services package is installed in this test, and the gaid is expected as
        // the string "Null". The failed send keeps the record.
        assertEquals("Null", params(new JSONObject(bodies.get(0).split("doc=")[1])).getString("gaid"));

        status = 200;
        CleverTapFcmListenerTest.push("_lpv", "b");
        settle();
        // After the 500, the kept record a is sent again together with b, in arrival order, as one
        // docs array.
        assertTrue(bodies.get(1), bodies.get(1).startsWith("game=slots&platform=android&docs=["));
        JSONArray docs = new JSONArray(bodies.get(1).split("docs=")[1]);
        assertEquals("a", params(docs.get(0)).getString("id"));
        assertEquals("b", params(docs.get(1)).getString("id"));
        assertTrue(records().isEmpty());

        // A push without any of the keys used above is neither sent nor stored, so the body count
        // stays at 2.
        CleverTapFcmListenerTest.push("other", "x");
        settle();
        assertEquals(2, bodies.size());
        assertTrue(records().isEmpty());
    }

    @Test
    public void productionSendsAtMostEvery15Minutes() throws Exception {
        NotificationTrackingServiceController.init(app, true, url, "slots");
        settle();
        CleverTapFcmListenerTest.push("_lpn", "a");
        settle();
        // In production mode a push right after init is only stored, not sent.
        assertTrue(bodies.isEmpty());
        assertEquals(1, records().size());

        ServiceStorage storage = new ServiceStorage(app);
        assertTrue(storage.isProdMode());
        // Sets the last send to 15 × 60 × 1000 = 900000 ms ago. That gap is enough for the next
        // push to send both stored records at once.
        storage.setLastSendTime(new Date(new Date().getTime() - 15 * 60 * 1000));
        CleverTapFcmListenerTest.push("_lpn", "b");
        settle();
        assertEquals(1, bodies.size());
        assertTrue(records().isEmpty());
    }

    @Test
    public void jsonConverterRoundTripsWhatStorageWrites() {
        // Numbers are given as Long and Double because map equality compares boxed types: an
        // Integer 1 would not equal a Long 1 read back.
        Map<String, Object> data = Map.of("b", true, "l", 1700000000000L, "s", "x",
                "m", Map.of("list", List.of(1L, "two", false, Map.of("t", 2.5))));
        assertEquals(data, JsonConverter.fromJson(JsonConverter.toJson(data)));
    }
}
