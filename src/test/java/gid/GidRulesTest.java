/*
 * Checks the rules the GID jobs depend on, using a GidManager started through GidTestSupport. Each
 * test changes one input at a time: the process name, a granted permission, the stored switcher
 * JSON or a file on disk. It then checks what RefreshGuard, isEnabledFor, JsonStorage or the
 * start-up merge makes of that input. Log output is read back from ShadowLog.
 */
package gid;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import app.file.WatchedFile;
import app.storage.JsonStorage;
import app.storage.StorageKey;
import netcheck.RefreshGuard;

import static gid.GidTestSupport.idleMain;
import static gid.GidTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the GID jobs rest on: refresh guard, opt-out switches, JSON store overlay and versions. */
@RunWith(RobolectricTestRunner.class)
public class GidRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Message of the newest entry under the guard's log tag, or null when there is none, so each
     * assertion sees only the reason for the latest canRefresh call.
     */
    String lastReason() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[GidLog]-Guard");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void refreshGuardReportsFirstFailingCheck() {
        // Each step clears the cause just reported and expects the next one. This pins down the
        // order of the checks: main process, NETWORK switch, INTERNET permission, then network
        // state permission. Only with all four met does canRefresh return true.
        GidManager gid = start(app, "http://127.0.0.1:1/", true);
        // Levels are set so the guard's reasons reach ShadowLog; the finally block restores the
        // usual levels even when an assertion fails.
        Log2.setLevels(3, 6);
        try {
            // A ':remote' suffix on the process name fails the main-process check; the next step
            // restores the name so later checks are reached.
            RomUtils.ProcessNameCache.processName = app.getPackageName() + ":remote";
            assertFalse(RefreshGuard.canRefresh(gid, "Guard"));
            assertTrue(lastReason().contains("isn't main process"));
            RomUtils.ProcessNameCache.processName = app.getPackageName();

            gid.getStore().putValue(StorageKey.switcher, "{\"NETWORK\":false}");
            assertFalse(RefreshGuard.canRefresh(gid, "Guard"));
            assertTrue(lastReason().contains("switcher Off"));

            gid.getStore().putValue(StorageKey.switcher, "{\"NETWORK\":true}");
            assertFalse(RefreshGuard.canRefresh(gid, "Guard"));
            assertTrue(lastReason().contains("miss net permission"));

            shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
            assertFalse(RefreshGuard.canRefresh(gid, "Guard"));
            assertTrue(lastReason().contains("miss network"));

            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            assertTrue(RefreshGuard.canRefresh(gid, "Guard"));
        } finally {
            Log2.setLevels(7, 6);
        }
    }

    @Test
    public void optOutSwitchesFollowStoreAndDefault() {
        GidManager gid = start(app, "http://127.0.0.1:1/", false);
        // Nothing stored: NETWORK follows the builder's tracking flag.
        assertFalse(gid.isEnabledFor(NetworkType.NETWORK));
        // An OptOutStore over the same empty store but built with true allows NETWORK, so its
        // constructor flag is the fallback when no switch is stored.
        assertTrue(new OptOutStore(gid.getStore(), true).isAllowed(NetworkType.NETWORK));

        gid.getStore().putValue(StorageKey.switcher, "{\"NETWORK\":true}");
        assertTrue(gid.isEnabledFor(NetworkType.NETWORK));
        // An emptied value keeps the switches loaded before.
        gid.getStore().putValue(StorageKey.switcher, "");
        assertTrue(gid.isEnabledFor(NetworkType.NETWORK));
        gid.getStore().putValue(StorageKey.switcher, "{\"NETWORK\":false}");
        assertFalse(gid.isEnabledFor(NetworkType.NETWORK));
        // Adding NETWORK to optOutStore.names turns it back on although the stored switch still
        // says false.
        gid.optOutStore.names.add("NETWORK");
        assertTrue(gid.isEnabledFor(NetworkType.NETWORK));
    }

    @Test
    public void jsonStorageOverlaysAndCountsVersions() throws Exception {
        File file = new File(app.getFilesDir(), "store.json");
        // Non-JSON content on disk makes start() begin with an empty store at version 0 instead of
        // failing.
        Files.write(file.toPath(), "not json".getBytes());
        JsonStorage store = new JsonStorage(new WatchedFile(file)) {
        };
        store.start();
        assertEquals(0, store.getVersion());
        store.putString("A", "a").putString("B", "old");
        // Each save adds one to the version, so two saves starting from 0 write PREFS_VERSION 2.
        store.saveJson();
        store.saveJson();
        assertEquals(2, new JSONObject(new String(Files.readAllBytes(file.toPath()))).getLong("PREFS_VERSION"));

        JSONObject source = new JSONObject("{\"A\":\"  \",\"B\":\"b\",\"X\":\"x\",\"N\":\"n\",\"D_IMEI\":\"i\",\"PREFS_VERSION\":9}");
        // Both flags are false and X is excluded. The blank value for A leaves 'a', B's 'b'
        // replaces 'old' and X is skipped. The source's version 9 is not taken, so the version
        // stays 2.
        store.overlayJsonValues(source, false, false, Collections.singleton("X"));
        assertEquals("a", store.getString("A", null));
        assertEquals("b", store.getString("B", null));
        assertEquals(null, store.getString("X", null));
        assertEquals(2, store.getVersion());
        store.putString("N", "kept");
        // Both flags are true with no exclusions: the local N is kept, D_IMEI is copied and the
        // version becomes the source's 9.
        store.overlayJsonValues(source, true, true, null);
        assertEquals("kept", store.getString("N", null));
        assertEquals("i", store.getString("D_IMEI", null));
        assertEquals(9, store.getVersion());

        // Even with info logging on, a save logs none of the stored values.
        Log2.setLevels(4, 7);
        store.saveJson();
        Log2.setLevels(7, 6);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("kept")));
    }

    @Test
    public void newerBackupOverridesAllButGid() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = new File(app.getDir("gid", 0), "gid-data.json");
        // A local data file at version 1 sits beside a backup named after the app key at version
        // 5, and the backup holds a different GID and device UUID.
        Files.write(data.toPath(), "{\"GID\":\"mine\",\"D_G_UUID\":\"u1\",\"PREFS_VERSION\":1}".getBytes());
        File mo = new File(GidStorage.StoragePaths.getGidDirPath(), app.getString(res.GidStrings.APP_KEY) + ".mo");
        mo.getParentFile().mkdirs();
        Files.write(mo.toPath(), "{\"GID\":\"other\",\"D_G_UUID\":\"u2\",\"PREFS_VERSION\":5}".getBytes());

        GidManager gid = start(app, "http://127.0.0.1:1/", true);
        // The newer backup wins for the device UUID, but the local GID 'mine' is kept.
        assertEquals("mine", gid.getStore().getValue(StorageKey.gid));
        assertEquals("u2", gid.getStore().getValue(StorageKey.deviceGuid));
        // Running the idle handlers performs the save, which writes version 6 (one past the
        // backup's 5) and the same JSON to both files.
        idleMain();
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(data.toPath())));
        assertEquals(6, saved.getLong("PREFS_VERSION"));
        assertEquals(saved.toString(), new String(Files.readAllBytes(mo.toPath())));
    }
}
