/*
 * Checks that CompositeFcmService hands each new token and each FCM message to every listener
 * listed in the app's manifest meta-data, and that a listener that throws does not keep later ones
 * from running. The static recording lists on HelpshiftUnity and CTFcmMessageHandler are emptied
 * before each test because they keep their contents between tests.
 */
package com.renririo.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler;
import com.helpshift.unityproxy.HelpshiftUnity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompositeFcmServiceTest {
    private final List<String> messages = new ArrayList<>(), tokens = new ArrayList<>();

    @Before
    public void setUp() {
        HelpshiftUnity.pushes.clear();
        CTFcmMessageHandler.rendered.clear();
        CTFcmMessageHandler.tokens.clear();
    }

    @Test
    public void messagesAndTokensReachEveryListenerFromTheManifest() throws Exception {
        CompositeFcmService service = Robolectric.setupService(CompositeFcmService.class);
        // The token arrives before any callback is registered. The assertions below still expect
        // "tok1" in tokens, so the callback must receive a token that arrived earlier.
        service.onStartCommand(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok1"), 0, 1);
        PushFcmListener.setPushTokenCallback(tokens::add);
        PushFcmListener.setPushCallback(messages::add);
        assertEquals(List.of("tok1"), tokens);
        assertEquals(List.of("tok1"), CTFcmMessageHandler.tokens);

        // The first push has origin "helpshift" and the second "other"; only one push reaches
        // HelpshiftUnity.pushes, while both are forwarded as messages.
        CleverTapFcmListenerTest.push("from", "123", "collapse_key", "ck", "google.message_id", "m1",
                "origin", "helpshift", "wzrk_pn", "1", "nt", "Hello");
        CleverTapFcmListenerTest.push("origin", "other");
        assertEquals(1, HelpshiftUnity.pushes.size());
        assertEquals("Hello", CTFcmMessageHandler.rendered.get(0).getString("nt"));
        // The forwarded JSON keeps "from" and "collapse_key", renames google.message_id to
        // "message_id", and nests the data extras under "data".
        JSONObject json = new JSONObject(messages.get(0));
        assertEquals("123", json.getString("from"));
        assertEquals("ck", json.getString("collapse_key"));
        assertEquals("m1", json.getString("message_id"));
        assertEquals("helpshift", json.getJSONObject("data").getString("origin"));
        assertEquals(2, messages.size());
    }

    @Test
    public void aThrowingListenerDoesNotStopTheOthers() {
        Application app = RuntimeEnvironment.getApplication();
        // PushFcmListener first, then the CleverTap listener
        android.os.Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("com.renririo.novaplatform.FcmListener0", PushFcmListener.class.getName());
        meta.putString("com.renririo.novaplatform.FcmListener3", CleverTapFcmListener.class.getName());
        // This callback throws on every message; the CleverTap listener after it must still render
        // the push.
        PushFcmListener.setPushCallback(m -> { throw new IllegalStateException("Unity side failed"); });
        CleverTapFcmListenerTest.push("wzrk_pn", "1", "nt", "Still shown");
        assertEquals("Still shown", CTFcmMessageHandler.rendered.get(0).getString("nt"));
    }
}
