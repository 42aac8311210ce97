/*
 * Drives the OK bridge singleton the way Unity would, against a local OkTestServer, and checks
 * each reply sent to the receiver in order. The server uses the stock api responder, except that
 * any call naming uid 9 gets a 404, so one failing request sits between two good ones. Each
 * assertion reads the reply at the next index, so a missing or extra reply would shift every later
 * check.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import static com.renririo.UnityTestSupport.messages;
import static com.renririo.UnityTestSupport.unityActivity;
import static com.renririo.UnityTestSupport.until;
import static com.renririo.androidunity.odnoklassniki.OkTestServer.FRIENDS;
import static com.renririo.androidunity.odnoklassniki.OkTestServer.LOGIN;
import static com.renririo.androidunity.odnoklassniki.OkTestServer.USERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renririo.androidunity.odnoklassniki.OkTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.ok.android.sdk.Odnoklassniki;

@RunWith(RobolectricTestRunner.class)
public class RenririoUnityOKTest {
    @Test
    public void unityCallsGoToTheApiAndRepliesToTheReceiver() throws Exception {
        unityActivity();
        // A null from the answer function makes the server send 404. Calls containing "uids=9" get
        // that, and every other call gets the normal api reply.
        try (OkTestServer server = new OkTestServer(c -> c.contains("uids=9") ? null : OkTestServer.api(c))) {
            RenririoUnityOK ok = RenririoUnityOK.getInstance();
            ok.init("OkReceiver");
            assertEquals("initSuccess", messages(1).get(0));
            // A stale token makes the first API call answer error 102, so authorize must refresh
            // before LOGIN arrives. Server call 1 is that refresh.
            Odnoklassniki.accountToken = "old";
            ok.authorize();
            assertEquals(LOGIN, messages(2).get(1));
            assertTrue(server.calls.get(1).startsWith("/oauth/token.do?grant_type=refresh_token"));
            ok.requestFriends();
            assertEquals(FRIENDS, messages(3).get(2));
            ok.requestUserInfo("1");
            assertEquals(USERS, messages(4).get(3));
            ok.requestUserInfo("9"); // the API fails: nothing goes to Unity, and the next reply still comes
            ok.requestUserInfo("1");
            // Index 4 shows the failed request added nothing: this reply lands right after the
            // USERS reply at index 3.
            assertEquals(USERS, messages(5).get(4));
            ok.inviteFriends("1,2", "Join");
            // The invite sends nothing to Unity, so the test waits for the server to log the call
            // instead.
            until(() -> server.calls.stream().anyMatch(c -> c.contains("method=friends.appInvite") && c.contains("uids=1,2")));
            // Initialising again with a stored token sends "init:7" and then a fresh LOGIN, which
            // fill indices 5 and 6.
            ok.init("OkReceiver");
            assertEquals(Arrays.asList("init:7", LOGIN), messages(7).subList(5, 7));
            ok.logout();
            assertFalse(ok.authorized());
            ok.disposeInstance();
        }
    }
}
