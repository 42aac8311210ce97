/*
 * Exercises GoogleSignInManager against a stubbed Identity API under Robolectric. It covers One
 * Tap sign-in falling back to sign-up, the cooldown after a cancel, and the API-level gate. The
 * proxy records a success as "token" plus the id token, and an error as its code plus the message
 * cut off at the first '(' or ','.
 */
package com.renririo.googlesignin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInManagerTest {
    private final List<String> got = new ArrayList<>();
    private final SignInProxy proxy = new SignInProxy() {
        public void OnSuccess(SignInUserData data) { got.add("token " + data.getGoogleIdToken()); }
        // Splitting on '(' or ',' and trimming keeps only the message's leading phrase, so the
        // assertions need not match detail that follows.
        public void OnError(int code, String error) { got.add(code + " " + error.split("[(,]")[0].trim()); }
    };
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Installs the activity as current, then idles the main looper so that work the constructor
     * queued there finishes before the test goes on.
     */
    private GoogleSignInManager manager(int cooldownMillis, boolean onlyAuthorizedAccounts) {
        UnityPlayer.currentActivity = activity;
        GoogleSignInManager manager = new GoogleSignInManager("web-client", cooldownMillis, false, onlyAuthorizedAccounts);
        ShadowLooper.idleMainLooper();
        return manager;
    }

    /**
     * Issues the same One Tap request directly to the stub. With the filter on, it succeeds only
     * once the account counts as authorized.
     */
    private Task<BeginSignInResult> oneTap(boolean onlyAuthorizedAccounts) {
        return Identity.getSignInClient(activity).beginSignIn(BeginSignInRequest.builder().setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder().setSupported(true).setServerClientId("web-client")
                        .setFilterByAuthorizedAccounts(onlyAuthorizedAccounts).build()).build());
    }

    @Test
    public void signInFallsBackToSignUpAndReturnsTheIdToken() {
        // The only account is not yet authorized. With the filter on, sign-in finds nothing and
        // falls back to sign-up, which oneTap(false) reproduces below.
        Identity.addAccount(activity, "ann@example.com", "Ann");
        GoogleSignInManager manager = manager(0, true);
        manager.signIn(proxy);
        ShadowLooper.idleMainLooper();
        // the user picks the account the One Tap PendingIntent offers; the picker answers the fragment
        Intent picked = shadowOf(oneTap(false).getResult().getPendingIntent()).getSavedIntent();
        GoogleSignInFragment fragment =
                (GoogleSignInFragment) activity.getFragmentManager().findFragmentByTag("gpg.GoogleSignInFragment");
        // 240 is the request code the manager's results use throughout these tests.
        fragment.onActivityResult(240, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();
        assertEquals(asList("token " + picked.getStringExtra("google_id_token")), got);
        // Picking the account authorizes it; after signOut the filtered request must fail again.
        assertTrue(oneTap(true).isSuccessful());
        manager.signOut();
        assertFalse(oneTap(true).isSuccessful());
    }

    @Test
    public void cancelStartsTheCooldownOtherResultsDoNot() throws Exception {
        // Trace of got: "No Google account" from the sign-in, and "result 1" from
        // RESULT_FIRST_USER. A NETWORK_ERROR status gives code 2, and an OK result with no data
        // gives code 0. Request code 1 is ignored, and the next sign-in gives "No Google account"
        // again. The CANCELED result gives "result 0" and starts the cooldown. The sign-in
        // straight after is refused with code 3 without idling the looper.
        GoogleSignInManager manager = manager(300, true); // no account: a signIn that runs fails with "No Google account"
        manager.signIn(proxy);
        ShadowLooper.idleMainLooper();
        manager.onActivityResult(240, Activity.RESULT_FIRST_USER, null);
        manager.onActivityResult(240, Activity.RESULT_OK, new Intent().putExtra("status", CommonStatusCodes.NETWORK_ERROR));
        manager.onActivityResult(240, Activity.RESULT_OK, null);
        manager.onActivityResult(1, Activity.RESULT_CANCELED, null);
        manager.signIn(proxy);
        ShadowLooper.idleMainLooper();
        manager.onActivityResult(240, Activity.RESULT_CANCELED, null);
        manager.signIn(proxy);
        // Sleeping the full 300 ms ends the cooldown, so the next sign-in runs and fails with "No
        // Google account". The CANCELED status then gives code 1 and starts the cooldown again,
        // and the final sign-in gets code 3.
        Thread.sleep(300);
        manager.signIn(proxy);
        ShadowLooper.idleMainLooper();
        manager.onActivityResult(240, Activity.RESULT_OK, new Intent().putExtra("status", CommonStatusCodes.CANCELED));
        manager.signIn(proxy);
        ShadowLooper.idleMainLooper();
        assertEquals(asList("0 No Google account found", "0 Activity with requestCode 240 returned result 1",
                "2 Network error.", "0 Couldn't get credential from result.", "0 No Google account found",
                "0 Activity with requestCode 240 returned result 0", "3 User has canceled previous OneTap flow",
                "0 No Google account found", "1 Closed by user.", "3 User has canceled previous OneTap flow"), got);
    }

    @Test
    public void olderSdkIsUnavailable() {
        Identity.addAccount(activity, "ann@example.com", "Ann");
        GoogleSignInManager manager = manager(0, false);
        assertTrue(manager.isAvailable());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 by reflection and restored in finally, so other tests see the
        // real level even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertFalse(manager.isAvailable());
            manager.signIn(proxy);
            ShadowLooper.idleMainLooper();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Code 4 is the only entry: the sign-in at API 23 never reaches the account stub.
        assertEquals(asList("4 This plugin is not supported on API 23"), got);
    }
}
