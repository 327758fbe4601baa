/*
 * Watches the provider's notify URI and relays changes to a RefreshCallback registry. The registry
 * arrives when the Subject's dispatch is called, which stores it in listener; until then onChange
 * has nowhere to send events. onChange reads the key query parameter, and codes 102 and 103 run
 * the registry observer's onAttach or onDetach on TaskExecutor.
 */
package gid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;
import executor.TaskExecutor;
import observer.ObserverRegistry;
import observer.RefreshCallback;
import observer.Subject;

public class ClientInfo extends ContentObserver {

    public ObserverRegistry<RefreshCallback> listener;

    public final Subject<RefreshCallback> callbacks = new Subject<RefreshCallback>() {
        @Override
        public void dispatch(ObserverRegistry<RefreshCallback> observer) {
            listener = observer;
        }
    };

    public ClientInfo(Context context) {
        // With a null Handler, ContentObserver calls onChange directly rather than posting it to a
        // Handler.
        super(null);
        final ContentResolver contentResolver = context.getContentResolver();
        // The URI is built from GidManager's context; the constructor's argument is only used to
        // obtain the ContentResolver.
        Uri uri = Uri.parse(ProviderUris.buildUri(GidManager.getInstance().getContext(), "notify"));

        try {
            contentResolver.registerContentObserver(uri, false, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void notifyListener(final boolean attach) {
        if (listener == null) {
            return;
        }
        // An empty registry skips scheduling the task entirely.
        if (listener.size() <= 0) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (attach) {
                    listener.getObserver().onAttach();
                } else {
                    listener.getObserver().onDetach();
                }
            }
        });
    }

    public Subject<RefreshCallback> getCallbacks() {
        return callbacks;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log2.logDebugf("AppLifecycleMonitor",
                "On provider changed:%s", uri
        );
        if (uri == null) {
            return;
        }
        String key = uri.getQueryParameter("key");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // 102 attaches, 103 detaches
            int flag = Integer.parseInt(key);
            if (flag == 102) {
                notifyListener(true);
            } else if (flag == 103) {
                notifyListener(false);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
}
