/*
 * Checks that SignChecker.GetAll returns one hash string per signing certificate of the app, in
 * the order the signatures are set.
 */
package com.renririo.signcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignCheckerTest {
    @Test
    public void hashesTheSigningCertificates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SigningInfo signing = new SigningInfo();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = signing;
        // The same SigningInfo object stays attached to the package, so changing its signatures
        // here also changes what the second GetAll sees.
        shadowOf(signing).setSignatures(new Signature[] {new Signature("010203")});
        assertArrayEquals(new String[] {"5289df737df57326fcdd22597afb1fac"}, SignChecker.GetAll(activity));
        shadowOf(signing).setSignatures(new Signature[] {new Signature("010203"), new Signature("0405")});
        // The first hash is the same as in the one-certificate case, so each hash depends only on
        // its own certificate; each is 32 hex characters.
        assertArrayEquals(new String[] {"5289df737df57326fcdd22597afb1fac", "fba282cd5faca1f7619e4b7969a27f66"},
                SignChecker.GetAll(activity));
    }
}
