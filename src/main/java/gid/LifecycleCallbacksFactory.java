/*
 * Supplies a new ActivityLifecycleTracker for registering with an Application.
 */
package gid;

import android.app.Application;

public class LifecycleCallbacksFactory {

    public static Application.ActivityLifecycleCallbacks create(){
        return new ActivityLifecycleTracker();
    }
}
