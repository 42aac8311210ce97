/*
 * Checks that the installed-app probe answers with an array of booleans, one per queried package
 * and in the order given, once Play services is present in the package manager.
 */
package com.renririo.android.core;

import static com.renririo.UnityTestSupport.installPlayServices;
import static com.renririo.UnityTestSupport.unityActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstalledApplicationsCheckerTest {
    @Test
    public void reportsEachPackageInOrder() {
        installPlayServices(unityActivity());
        assertEquals("[true,false]", InstalledApplicationsChecker.NativeCheckAppListInstalled(
                new String[] {"com.google.android.gms", "com.example.missing"}));
        assertEquals("[true]", InstalledApplicationsChecker.NativeCheckAppInstalled("com.renririo.slotsera"));
        // An empty package array yields null, not "[]".
        assertNull(InstalledApplicationsChecker.NativeCheckAppListInstalled(new String[0]));
    }
}
