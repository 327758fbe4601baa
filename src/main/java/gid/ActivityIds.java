/*
 * Maps an Activity to an ActivityId built from its hashCode, and maps a null Activity to null.
 */
package gid;

import android.app.Activity;
import model.ActivityId;

public class ActivityIds {

    public static ActivityId toActivityId(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new ActivityId(activity.hashCode());
    }
}
