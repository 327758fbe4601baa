import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.storage.StorageKey;
import gid.GidManager;
import gidserver.GidServer;
import gid.ProviderUris;
import gid2.GidInfo;
import options.Storage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part: starts the GID SDK with a Storage pointing at -Dgid.url, takes one activity
 * through create, start, stop and destroy, then prints the GID, the provider's actions and the data
 * file. -Dgid.data is the data file kept between runs (copied into the app's gid dir and back).
 */
@RunWith(RobolectricTestRunner.class)
public class GidExample {
    @Test
    public void run() throws Exception {
        // Without -Dgid.url the GID server replacement is started here on loopback.
        String url = System.getProperty("gid.url", "");
        // An empty -Dgid.url means no server was named, so one is started for this run.
        if (url.isEmpty()) {
            url = GidServer.start(0, null).url();
        }
        // The default data file is gid-data.json in the temp dir. It is made absolute so the copy
        // in, the copy back and the printed path all name one file.
        File data = new File(System.getProperty("gid.data", new File(System.getProperty("java.io.tmpdir"), "gid-data.json").getPath())).getAbsoluteFile();
        Application app = RuntimeEnvironment.getApplication();
        // What the device does on install: grant the normal permissions the manifest asks for.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        File appData = new File(app.getDir("gid", 0), "gid-data.json");
        // The kept data is copied in before the manager is built. On a first run no file exists
        // and nothing is copied.
        if (data.isFile()) {
            Files.copy(data.toPath(), appData.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // onChange may run on a thread other than the polling one, so the list must take adds and
        // reads at the same time.
        final List<String> actions = new CopyOnWriteArrayList<>();
        app.getContentResolver().registerContentObserver(Uri.parse(ProviderUris.buildUri(app, "notify")), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // Each provider notification carries its action in the key query
                        // parameter.
                        actions.add(uri.getQueryParameter("key"));
                    }
                });

        GidManager gid = new GidManager.Builder(app).setStorage(new Storage(appData.getName(), url)).build();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        String id = null;
        // Polls up to 100 × 100 ms = 10 s, until a GID is read and at least two provider actions
        // were seen.
        for (int i = 0; i < 100 && (id == null || actions.size() < 2); i++) {
            Thread.sleep(100);
            // The main looper is idled every round so posted work runs before the store is read.
            idleMain();
            id = GidInfo.fromJson(gid.getStore().getValue(StorageKey.gid)).getId();
        }
        activity.stop().destroy();
        // After stop and destroy, waits up to another 50 × 100 ms = 5 s for four actions in all.
        for (int i = 0; i < 50 && actions.size() < 4; i++) {
            Thread.sleep(100);
        }
        // One last idle so work posted by stop and destroy runs before the file is copied back.
        idleMain();
        Files.copy(appData.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("GID: " + id);
        System.out.println("Provider actions: " + actions);
        System.out.println("Data file " + data + ":\n" + new String(Files.readAllBytes(data.toPath()), "UTF-8"));
    }

    /** Lets the main thread run once and go idle, as a device's does on its own; stores save then. */
    static void idleMain() {
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
