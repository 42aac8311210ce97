/*
 * Sends FCM data messages through CompositeFcmService and checks the notification posted when a
 * push carries the customization key. It covers title, text, channel and badge rules, the small
 * and large RemoteViews layouts, their backgrounds downloaded from a local HttpServer, retry
 * counts, default backgrounds and group summaries. The server answers with a 4x4 PNG and records
 * every requested path in hits, in order. Before each test the static CleverTapAPI.viewedPayloads
 * and CTFcmMessageHandler.rendered lists are emptied, since they keep their contents between
 * tests.
 */
package com.renririo.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler;
import com.renririo.slotsera.resources.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CleverTapFcmListenerTest {
    /**
     * Extra key whose presence sends a push to custom rendering. The second test shows that an
     * empty value still counts, while a push without the key ends up in
     * CTFcmMessageHandler.rendered.
     */
    private static final String C = CleverTapFcmListener.RENRIRIO_CUSTOMIZATION_KEY;
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Copy-on-write because the server's handler threads append paths while the test thread reads
     * the list.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        CleverTapAPI.viewedPayloads.clear();
        CTFcmMessageHandler.rendered.clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; url is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(path);
            // "/ok" always answers, "/flaky" only from the second request on, anything else fails
            boolean ok = path.startsWith("/ok") || (path.startsWith("/flaky") && hits.indexOf(path) != hits.size() - 1);
            // A length of -1 sends the 500 with no body.
            ex.sendResponseHeaders(ok ? 200 : 500, ok ? png.size() : -1);
            if (ok) ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Turns alternating key/value arguments into intent extras and feeds them to
     * CompositeFcmService.onStartCommand; an odd count of arguments would overrun the array. It is
     * public and static so that CompositeFcmServiceTest can reuse it, and callers assert straight
     * after it returns without idling a looper.
     */
    public static void push(String... kv) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < kv.length; i += 2) intent.putExtra(kv[i], kv[i + 1]);
        Robolectric.setupService(CompositeFcmService.class).onStartCommand(intent, 0, 1);
    }

    /**
     * Inflates the RemoteViews into a real View so that its text, colours and images can be
     * inspected.
     */
    private View view(RemoteViews rv) {
        return rv.apply(app, null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Drawable bg(View v) {
        return ((ImageView) v.findViewById(R.id.notifi_bg_field)).getDrawable();
    }

    @Test
    public void customizedPushPostsNotificationWithDownloadedLayouts() {
        // The message is blank, so the text comes from wzrk_msg "Spin". The large layout is
        // enabled by "TRUE" in capitals, both backgrounds point at "/ok", the small layout gets
        // red title and white text colours, and its icon is disabled.
        push(C, "1", "wzrk_pid", "7", "nt", "Hi", "message", " ", "wzrk_msg", "Spin", "nm", "x",
                "wzrk_cid", "promo", "wzrk_bc", "4", "wzrk_bi", "1", "enable_sm_layout", "true", "enable_lg_layout", "TRUE",
                "sm_bg_remote", url + "/ok/sm", "lg_bg_remote", url + "/ok/lg", "lg_title_content", "Big",
                "sm_title_color", "#FF0000", "sm_text_color", "#FFFFFF", "sm_disable_icon", "true");

        Notification n = shadowOf(nm).getNotification(null, 7);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("promo", n.getChannelId());
        // The "promo" channel must exist after the push, under the name "General".
        assertEquals("General", nm.getNotificationChannel("promo").getName());
        assertEquals(4, n.number);
        assertEquals(1, n.getBadgeIconType());
        View sm = view(n.contentView), lg = view(n.bigContentView);
        assertEquals("Hi", text(sm, R.id.notifi_title_field));
        assertEquals("Spin", text(sm, R.id.notifi_text_field));
        assertEquals(0xFFFF0000, ((TextView) sm.findViewById(R.id.notifi_title_field)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) sm.findViewById(R.id.notifi_text_field)).getCurrentTextColor()); // white too
        assertEquals(View.GONE, sm.findViewById(R.id.notifi_icon_field).getVisibility());
        assertEquals("Big", text(lg, R.id.notifi_title_field));
        assertTrue(bg(sm) instanceof BitmapDrawable && bg(lg) instanceof BitmapDrawable);
        // Each background is fetched exactly once, small before large.
        assertEquals(List.of("/ok/sm", "/ok/lg"), hits);
        assertEquals(1, CleverTapAPI.viewedPayloads.size());
    }

    @Test
    public void titleMessageChannelBadgeAndBigPictureRules() {
        // Worked case: the blank title falls back to "Slots Era", and the blank wzrk_msg falls
        // back to nm "Legacy". With no wzrk_cid the fallback channel is used, a badge count of -2
        // ends up as 0, badge icon "x" gives BADGE_ICON_NONE, and with no layouts enabled
        // contentView stays null.
        push(C, "", "wzrk_pid", "1", "nt", " ", "wzrk_msg", " ", "nm", "Legacy", "wzrk_bc", "-2", "wzrk_bi", "x");
        Notification n = shadowOf(nm).getNotification(null, 1);
        assertEquals("Slots Era", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Legacy", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("fcm_fallback_notification_channel", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("fcm_fallback_notification_channel"));
        assertEquals(0, n.number);
        assertEquals(Notification.BADGE_ICON_NONE, n.getBadgeIconType());
        assertNull(n.contentView);

        // A wzrk_bp URL is downloaded and set as the big picture extra.
        push(C, "1", "wzrk_pid", "2", "wzrk_bp", url + "/ok/bp");
        assertNotNull(shadowOf(nm).getNotification(null, 2).extras.get(Notification.EXTRA_PICTURE));

        // Without the customization key the payload reaches CTFcmMessageHandler.rendered, and
        // viewedPayloads holds two entries after the three pushes.
        push("wzrk_pn", "true", "wzrk_pid", "3", "nt", "CT");
        assertEquals("CT", CTFcmMessageHandler.rendered.get(0).getString("nt"));
        assertEquals(2, CleverTapAPI.viewedPayloads.size());
    }

    @Test
    public void failedDownloadUsesDefaultBackgroundsAndRetriesUpToTheCount() {
        // With a retry count of 0 the failing small background is tried once. The large one is
        // then never requested, as hits shows, yet both layouts still get their default drawables.
        push(C, "1", "wzrk_pid", "1", "enable_sm_layout", "true", "enable_lg_layout", "true",
                "download_retry_count", "0", "sm_bg_remote", url + "/bad", "lg_bg_remote", url + "/ok/lg");
        assertEquals(List.of("/bad"), hits);
        Notification n = shadowOf(nm).getNotification(null, 1);
        assertEquals(R.drawable.default_push_sm_bg, shadowOf(bg(view(n.contentView))).getCreatedFromResId());
        assertEquals(R.drawable.default_push_lg_bg, shadowOf(bg(view(n.bigContentView))).getCreatedFromResId());

        // With a retry count of 2, the first "/flaky" request fails and the second succeeds, so
        // the small layout ends up with a downloaded bitmap.
        push(C, "1", "wzrk_pid", "2", "enable_sm_layout", "true",
                "download_retry_count", "2", "sm_bg_remote", url + "/flaky");
        assertEquals(List.of("/bad", "/flaky", "/flaky"), hits);
        assertTrue(bg(view(shadowOf(nm).getNotification(null, 2).contentView)) instanceof BitmapDrawable);
    }

    /**
     * Counts posted notifications that belong to the group and carry FLAG_GROUP_SUMMARY.
     */
    private int summaries(String group) {
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (group.equals(n.getGroup()) && (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) count++;
        return count;
    }

    @Test
    public void groupGetsOneSummaryOnceTwoChildrenAreUp() {
        // The group name doubles as the notification tag. One child gives no summary, a second
        // child adds exactly one, and a third does not add another. Group "h" with a single child
        // gets none.
        push(C, "1", "wzrk_pid", "1", "notificationGroup", "g");
        assertEquals("g", shadowOf(nm).getNotification("g", 1).getGroup());
        assertEquals(0, summaries("g"));
        push(C, "1", "wzrk_pid", "2", "notificationGroup", "g");
        assertEquals(1, summaries("g"));
        push(C, "1", "wzrk_pid", "3", "notificationGroup", "g");
        push(C, "1", "wzrk_pid", "4", "notificationGroup", "h");
        assertEquals(1, summaries("g"));
        assertEquals(0, summaries("h"));
    }
}
