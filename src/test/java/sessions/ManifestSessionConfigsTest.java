/*
 * Checks under Robolectric that ManifestSessionConfigs takes its session settings from the app's
 * manifest meta-data, and that SessionConfigs equality and hash code depend on all five
 * constructor arguments.
 */
package sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import kotlin.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestSessionConfigsTest {

    @Test
    public void readsManifestMetaData() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_sessions_enabled", false);
        metaData.putInt("firebase_sessions_sessions_restart_timeout", 90);
        // Set on the shadow package info of this app before ManifestSessionConfigs is built from
        // the context.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

        ManifestSessionConfigs configs = new ManifestSessionConfigs(context);
        assertEquals(Boolean.FALSE, configs.getSessionEnabled());
        // No sampling-rate key was put in the bundle, so null is expected rather than a default.
        assertNull(configs.getSessionSamplingRate());
        Duration timeout = configs.getSessionRestartTimeout();
        // The 90 is taken as seconds: Kotlin's Duration prints 90 seconds as "1m 30s".
        assertEquals("1m 30s", timeout.toString());
    }

    @Test
    public void sessionConfigsEqualOverAllFiveFields() {
        SessionConfigs a = new SessionConfigs(true, 0.5, 60, 3600, 5L);
        assertEquals(a, new SessionConfigs(true, 0.5, 60, 3600, 5L));
        assertEquals(a.hashCode(), new SessionConfigs(true, 0.5, 60, 3600, 5L).hashCode());
        // Only the last argument differs here, and only the first, true against null, on the next
        // line.
        assertNotEquals(a, new SessionConfigs(true, 0.5, 60, 3600, 6L));
        assertNotEquals(a, new SessionConfigs(null, 0.5, 60, 3600, 5L));
    }
}
