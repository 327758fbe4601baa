/*
 * Starts the GID SDK as a host app does, through GidTestSupport.start, and checks four of its
 * jobs: getting a GID from a local GidServer and keeping it, reporting and retrying a failed
 * request, following activities through provider actions, reading MSA ids from a file, and writing
 * errors to a log file. Work runs on background threads, so tests poll with waitFor, drain the
 * main looper with idleMain, and move the device clock with ShadowSystemClock. GidRetryPolicy is a
 * shared singleton and is reset before each test.
 */
package gid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.storage.StorageKey;
import gid2.GidInfo;
import gid2.GidRequester;
import gid2.GidRetryPolicy;
import gid2.SoloEvents;
import gidserver.GidServer;
import observer.RefreshCallback;

import static gid.GidTestSupport.idleMain;
import static gid.GidTestSupport.start;
import static gid.GidTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GID SDK's four jobs, started as a host app starts it. */
@RunWith(RobolectricTestRunner.class)
public class GidJobsTest {
    /**
     * The Robolectric application, which the SDK is started with in every test.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The retry state lives in a singleton, so a previous test's failures would otherwise
        // change the states awaited here.
        GidRetryPolicy.getInstance().reset();
    }

    /** Collects what the SDK broadcasts inside the app under the given action. */
    List<Intent> receiveLocal(String action) {
        // Copy-on-write, since broadcasts may be received off the test thread while the test reads
        // the list.
        final List<Intent> received = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    String storedGid(GidManager gid) {
        // Reads the stored GID JSON and returns its id; before any GID is stored the id is null.
        return GidInfo.fromJson(gid.getStore().getValue(StorageKey.gid)).getId();
    }

    @Test
    public void obtainsGidFromServerAndKeepsIt() throws Exception {
        GidServer server = GidServer.start(0, null);
        try {
            // Network permissions are granted before start, so the SDK is allowed to make its
            // request.
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            GidManager gid = start(app, server.url(), true);
            waitFor(() -> storedGid(gid) != null);
            String first = storedGid(gid);

            // A second request keeps the stored GID and leaves its status at 2.
            GidRequester.requestGid(gid);
            GidInfo again = GidInfo.fromJson(gid.getStore().getValue(StorageKey.gid));
            assertEquals(first, again.gid);
            assertEquals(2, again.status);
            // Lets main-looper work finish before the data file is read from disk.
            idleMain();
            String saved = new String(Files.readAllBytes(gid.getDataFile().file.toPath()), "UTF-8");
            assertTrue(saved, saved.contains(first));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedRequestIsReportedAndRetried() throws Exception {
        // Started and stopped at once, so its URL points at a port nothing answers on and every
        // request fails.
        GidServer server = GidServer.start(0, null);
        server.stop();
        List<Intent> reports = receiveLocal("GID_STATICS_ACTION");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GidManager gid = start(app, server.url(), true);
        // State 1 follows the first failed request.
        waitFor(() -> GidRetryPolicy.getInstance().getState() == 1);
        // Real-time pause so the background work can schedule the retry before the clock is moved.
        Thread.sleep(300);
        // The first failure schedules a retry 1 s later (on the device clock), which fails again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        Thread.sleep(300);
        // At 999 ms the retry is not yet due, so the state stays at 1.
        assertEquals(1, GidRetryPolicy.getInstance().getState());
        // Two more ms passes the 1 s mark, so the retry runs, fails, and the state becomes 2.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2));
        waitFor(() -> GidRetryPolicy.getInstance().getState() == 2);
        GidRetryPolicy.getInstance().state = 9;
        idleMain();
        // Each failure sends a report, so two failures give at least two broadcasts.
        assertTrue(reports.size() >= 2);
        // No request succeeded, so no GID was stored.
        assertEquals(null, storedGid(gid));
    }

    @Test
    public void followsActivitiesThroughProviderActions() {
        // The URL points at a local port no test server listens on; this test only follows
        // activities.
        GidManager gid = start(app, "http://127.0.0.1:1/", true);
        final List<String> actions = new CopyOnWriteArrayList<>();
        app.getContentResolver().registerContentObserver(Uri.parse(ProviderUris.buildUri(app, "notify")), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        actions.add(uri.getQueryParameter("key"));
                    }
                });
        final List<String> callbacks = new CopyOnWriteArrayList<>();
        // Records attach and detach as the SDK reports them to its event hub listeners.
        gid.getEventHub().addListener(new RefreshCallback() {
            public void onAttach() {
                callbacks.add("attach");
            }

            public void onDetach() {
                callbacks.add("detach");
            }
        });

        // One activity through create, start, stop and destroy.
        Robolectric.buildActivity(Activity.class).create().start().stop().destroy();
        // Notifications and callbacks arrive asynchronously, so the test polls until all have
        // come.
        waitFor(() -> actions.size() >= 4 && callbacks.size() >= 2);
        // The same four keys ActivityTaskProviderTest expects, now produced by a real activity
        // lifecycle.
        assertEquals(Arrays.asList("101", "102", "103", "104"), actions);
        assertEquals(Arrays.asList("attach", "detach"), callbacks);
    }

    @Test
    public void readsMsaIdsStoresThemAndBroadcasts() throws Exception {
        // The SDK reads the three ids from this properties file in the app's files directory.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "msa_ids.properties"))) {
            w.write("oaid=OA-1\nvaid=VA-1\naaid=AA-1\n");
        }
        List<Intent> changes = receiveLocal(SoloEvents.mdidChangedEvent);
        GidManager gid = start(app, "http://127.0.0.1:1/", true);
        // Waits for the last key written, aaid; the other two are then checked directly.
        waitFor(() -> "AA-1".equals(gid.getStore().getValue(StorageKey.deviceIdAaid)));
        assertEquals("OA-1", gid.getStore().getValue(StorageKey.deviceIdOaid));
        assertEquals("VA-1", gid.getStore().getValue(StorageKey.deviceIdVaid));
        waitFor(() -> !changes.isEmpty());
        // The broadcast's extra carries the ids as JSON text under the event's name.
        assertTrue(changes.get(0).getStringExtra(SoloEvents.mdidChangedEvent).contains("\"oaid\":\"OA-1\""));
    }

    @Test
    public void logsErrorsToFileBesideBackup() throws Exception {
        // Log and backup files need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GidManager gid = start(app, "http://127.0.0.1:1/", true);
        File log = gid.getLogFile().file;
        // Log and backup files share a directory.
        assertEquals(gid.getBackupFile().file.getParentFile(), log.getParentFile());
        // Logged at info level, below what the file records, so it must not appear in the file.
        Log2.logInfo("Job", "below the file level");
        for (int i = 0; i < 20; i++) {
            Log2.logError("Job", "line " + i);
        }
        waitFor(() -> {
            try {
                // The file holds each error line with its level and tag in brackets before the
                // message.
                return new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("[6][Job] line 0");
            } catch (Exception e) {
                return false;
            }
        });
        // Read after the error lines arrived, so the info line had its chance to be written and
        // was left out.
        assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("below the file level"));
    }
}
