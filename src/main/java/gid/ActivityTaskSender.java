/*
 * Delivers lifecycle events to a content provider in the app's own package. Each event name
 * becomes the path of a content URI built by ProviderUris. sendToProvider inserts an empty
 * ContentValues at that URI, with a key query parameter identifying the process and the activity.
 * A failed insert is logged, not thrown.
 */
package gid;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import event.ActivityEventSink;
import observer.Callback;
import model.ActivityId;

public final class ActivityTaskSender implements ActivityEventSink<Callback<ActivityId>> {

    @Override
    public void onCreate(Callback<ActivityId> id) {
        sendToProvider(ProviderUris.buildUri(GidManager.getInstance().getContext(), "create"), id);
    }

    @Override
    public void onStart(Callback<ActivityId> id) {
        sendToProvider(ProviderUris.buildUri(GidManager.getInstance().getContext(), "start"), id);
    }

    @Override
    public void onStop(Callback<ActivityId> id) {
        sendToProvider(ProviderUris.buildUri(GidManager.getInstance().getContext(), "stop"), id);
    }

    @Override
    public void onDestroy(Callback<ActivityId> id) {
        sendToProvider(ProviderUris.buildUri(GidManager.getInstance().getContext(), "destroy"), id);
    }

    public final void sendToProvider(String url, Callback<ActivityId> id) {
        String key = buildKey(id);
        Uri uri = Uri.parse(url);
        // The key lets the provider tell events apart by process and activity; e.g. pid 1234 and
        // activity hash 5678 give key=1234:5678.
        uri = uri.buildUpon().appendQueryParameter("key", key).build();
        ContentValues contentValues = new ContentValues();
        ContentResolver resolver = GidManager.getInstance().getContext().getContentResolver();
        Uri result = null;
        try {
            result = resolver.insert(uri, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null result covers both a thrown exception and a provider that returns null from
        // insert.
        if (result == null) {
            Log2.logError("ActivityTask", "OptionTask failed:" + url);
        }
    }

    public final String buildKey(Callback<ActivityId> id) {
        return android.os.Process.myPid() + ":" + id.value.hash;
    }
}
