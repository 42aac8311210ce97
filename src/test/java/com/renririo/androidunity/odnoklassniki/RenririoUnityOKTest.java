/*
 * Exercises the OK bridge singleton against OkTestServer's default responder. The first test walks
 * through init, login with an expired token, friends, user info, invite, a second init with a
 * stored token, and logout, reading replies by position. The second test checks what
 * processErrorCodes returns for several codes, and the failed and canceled login replies it leads
 * to.
 */
package com.renririo.androidunity.odnoklassniki;

import static com.renririo.UnityTestSupport.messages;
import static com.renririo.UnityTestSupport.unityActivity;
import static com.renririo.UnityTestSupport.until;
import static com.renririo.androidunity.odnoklassniki.OkTestServer.FRIENDS;
import static com.renririo.androidunity.odnoklassniki.OkTestServer.LOGIN;
import static com.renririo.androidunity.odnoklassniki.OkTestServer.USERS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import ru.ok.android.sdk.Odnoklassniki;

@RunWith(RobolectricTestRunner.class)
public class RenririoUnityOKTest {
    @Test
    public void unityCallsGoToTheApiAndRepliesToTheReceiver() throws Exception {
        unityActivity();
        try (OkTestServer server = new OkTestServer(OkTestServer::api)) {
            RenririoUnityOK ok = RenririoUnityOK.getInstance();
            ok.init("OkReceiver");
            // Each Unity message is a receiver, method and payload triple. init's reply goes to
            // the receiver named in init, through ReceiverFromIOS.
            assertArrayEquals(new String[] {"OkReceiver", "ReceiverFromIOS", "initSuccess"}, UnityPlayer.sentMessages.get(0));
            Odnoklassniki.accountToken = "old"; // expires at once: error 102, refresh, retry
            ok.authorize();
            assertEquals(LOGIN, messages(2).get(1));
            // The first server call carries the application key the SDK is set up with.
            assertTrue(server.calls.get(0).contains("application_key=YOUR_APP_KEY"));
            // Call 1 is the refresh. It falls between the rejected first call and its retry.
            assertTrue(server.calls.get(1).startsWith("/oauth/token.do?grant_type=refresh_token&refresh_token=old"));
            ok.requestFriends();
            assertEquals(FRIENDS, messages(3).get(2));
            ok.requestUserInfo("1");
            assertEquals(USERS, messages(4).get(3));
            ok.inviteFriends("1,2", "Join");
            // The invite sends nothing to Unity, so the test waits until the server has seen the
            // call with the ids and the text.
            until(() -> server.calls.stream().anyMatch(c -> c.contains("method=friends.appInvite") && c.contains("uids=1,2") && c.contains("text=Join")));
            ok.init("OkReceiver"); // a token is stored now
            // Indices 4 and 5 hold init's "init:7" and a LOGIN, which shows the invite added no
            // reply.
            assertEquals(Arrays.asList("init:7", LOGIN), messages(6).subList(4, 6));
            ok.logout();
            assertFalse(ok.authorized());
            ok.disposeInstance();
            // the tokens ("old", then "new" from the refresh) are never written to the log
            assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("old") || l.msg.contains("new")));
        }
    }

    @Test
    public void errorCodesCancelAndFailedRefresh() throws Exception {
        unityActivity();
        try (OkTestServer server = new OkTestServer(OkTestServer::api)) {
            RenririoUnityOK ok = RenririoUnityOK.getInstance();
            ok.init("R");
            // processErrorCodes returns false for code 100 and true both for a non-numeric code
            // and for 102.
            assertFalse(ok.processErrorCodes(new JSONObject("{\"error_code\":100}"), ""));
            assertTrue(ok.processErrorCodes(new JSONObject("{\"error_code\":\"x\"}"), ""));
            assertTrue(ok.processErrorCodes(new JSONObject("{\"error_code\":102}"), "")); // no refresh token
            // With nothing to refresh, code 102 sends Unity a failed login that is not marked
            // canceled, as the second message after init.
            assertEquals("{replyOn:login, success:false, canceled:false}", messages(2).get(1));
            Odnoklassniki.accountToken = null;
            ok.authorize();
            // Authorizing with no token yields a login reply marked canceled.
            assertEquals("{replyOn:login, success:false, canceled:true}", messages(3).get(2));
            ok.disposeInstance();
        }
    }
}
