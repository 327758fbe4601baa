/*
 * Forwards Activity lifecycle callbacks to an ActivityTaskDispatcher as numeric action codes:
 * created is 1, started 2, stopped 3 and destroyed 4. Each forwarded callback first converts the
 * Activity to an ActivityId, so a null Activity yields a null id. Paused, resumed and
 * save-instance-state callbacks are ignored.
 */
package gid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import model.ActivityId;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Each tracker has its own dispatcher, which wraps each event in a task and hands it to
     * TaskExecutor.
     */
    public ActivityTaskDispatcher dispatcher = new ActivityTaskDispatcher();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ActivityId id = ActivityIds.toActivityId(activity);
        dispatcher.dispatch(id, 1);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityId id = ActivityIds.toActivityId(activity);
        dispatcher.dispatch(id, 4);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityId id = ActivityIds.toActivityId(activity);
        dispatcher.dispatch(id, 2);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityId id = ActivityIds.toActivityId(activity);
        dispatcher.dispatch(id, 3);
    }
}
