/*
 * Checks that DebugConfigStorage reports itself unavailable and throws IllegalStateException from
 * every operation in two setups. In the first, nothing provides the authority. In the second, a
 * provider for it is installed in another package through the shadow package manager, with a
 * signature set on that package.
 */
package com.renririo.debugconfigstorage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.renririo.debugconfigstorage.nativeapi.NativeQueryRequest;
import com.renririo.debugconfigstorage.nativeapi.NativeRemoveRequest;
import com.renririo.debugconfigstorage.nativeapi.NativeSetRequest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class DebugConfigStorageTest {
    /**
     * The authority the installed provider declares; resolveContentProvider must find it under
     * this exact string for the second half of the test to mean anything.
     */
    private static final String AUTHORITY = "com.renririo.debugconfig";

    /**
     * Shared refusal check: isAvailable must be false, and clear, query, set and remove must each
     * throw IllegalStateException. The query callback fails the test if a result is ever
     * delivered, so a query that returned data instead of throwing would still be caught.
     */
    private static void assertRefusesAll(DebugConfigStorage storage) {
        assertFalse(storage.isAvailable());
        DebugConfigItem item = new DebugConfigItem("k", new DebugConfigIntValue(1));
        assertThrows(IllegalStateException.class, storage::clear);
        assertThrows(IllegalStateException.class, () -> storage.query(new NativeQueryRequest(new String[] {"k"}), r -> fail()));
        assertThrows(IllegalStateException.class, () -> storage.set(new NativeSetRequest(new DebugConfigItem[] {item})));
        assertThrows(IllegalStateException.class, () -> storage.remove(new NativeRemoveRequest(new String[] {"k"})));
    }

    @Test
    public void refusesWithoutATrustedProvider() {
        // The activity becomes UnityPlayer.currentActivity before any storage is built, and its
        // package manager is the one the second setup installs into.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertRefusesAll(new DebugConfigStorage());

        // a provider of the authority in an app signed with another key is not trusted either
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = "org.example.debugconfig";
        provider.name = "org.example.debugconfig.Provider";
        PackageInfo app = new PackageInfo();
        app.packageName = provider.packageName;
        app.providers = new ProviderInfo[] {provider};
        // SigningInfo is created through Shadow.newInstanceOf so that its shadow can be given a
        // signature list on the next line.
        app.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(app.signingInfo).setSignatures(new Signature[] {new Signature("30820101")});
        shadowOf(pm).installPackage(app);
        // Proves the provider really resolves, so the refusal that follows cannot come from the
        // authority simply being absent.
        assertNotNull(pm.resolveContentProvider(AUTHORITY, 0));
        assertRefusesAll(new DebugConfigStorage());
    }
}
