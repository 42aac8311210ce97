/*
 * Checks that the App Set ID lookup calls back once, on the main thread, with scope 1 and a
 * 36-character id, and that log level 2 writes exactly one line under the [AppSetId] tag.
 */
package com.renririo.appsetid;

import static com.renririo.UnityTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppSetIdReceiverTest {
    @Test
    public void idAndScopeArriveOnTheMainThread() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // Records whether each callback ran on the main looper, so the thread becomes part of the
        // matched string.
        IResultCallback callback = (scope, id) -> got.add((Looper.myLooper() == Looper.getMainLooper()) + " " + scope + " " + id);
        AppSetIdReceiver.setLogsEnabled(2);
        AppSetIdReceiver.getAppSetId(RuntimeEnvironment.getApplication(), callback);
        until(() -> got.size() == 1);
        assertTrue(got.get(0).matches("true 1 [0-9a-f-]{36}"));
        assertEquals(1, ShadowLog.getLogsForTag("[AppSetId]").size());
        // The log level is static, so it is switched off again for later tests.
        AppSetIdReceiver.setLogsEnabled(0);
    }
}
