/*
 * Reads session settings from the app's manifest meta-data once, in the constructor. Each getter
 * returns null when its key is absent, so callers can tell an unset value from a set false or
 * zero. refresh does no work and finishes at once through the shared default.
 */
package sessions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.time.Duration;
import kotlin.time.DurationUnit;

public final class ManifestSessionConfigs implements SessionConfigSource {
    public static final Companion Companion = new Companion(null);
    public final Bundle bundle;

    public ManifestSessionConfigs(Context context) {
        try {
            Bundle bundle = Bundle.EMPTY;
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA asks for the meta-data bundle. Without it, metaData would stay null and
            // every getter would return null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app without meta-data falls back to Bundle.EMPTY, so the getters never see a null
            // bundle.
            bundle = applicationInfo.metaData != null ? applicationInfo.metaData : bundle;
            this.bundle = bundle;
        } catch (Throwable thrown) {
            // Failures such as the checked PackageManager.NameNotFoundException leave the
            // constructor unchanged.
            throw rethrow(thrown);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public Object refresh(Continuation<? super Unit> continuation) {
        return SessionConfigSource.SessionConfigSourceDefaults.refresh(this, continuation);
    }

    @Override
    public Boolean getSessionEnabled() {
        if (this.bundle.containsKey("firebase_sessions_enabled")) {
            return Boolean.valueOf(this.bundle.getBoolean("firebase_sessions_enabled"));
        }
        return null;
    }

    @Override
    public Double getSessionSamplingRate() {
        if (this.bundle.containsKey("firebase_sessions_sampling_rate")) {
            // If the key holds a value that is not a double, getDouble returns 0.0 instead of
            // null.
            return Double.valueOf(this.bundle.getDouble("firebase_sessions_sampling_rate"));
        }
        return null;
    }

    @Override
    public Duration getSessionRestartTimeout() {
        if (this.bundle.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The stored integer is passed with DurationUnit.SECONDS, so 1800 stands for 30
            // minutes.
            return Durations.boxDuration(this.bundle.getInt("firebase_sessions_sessions_restart_timeout"), DurationUnit.SECONDS);
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is; the RuntimeException
        // return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
