package analytics;

import gid.Log2;

/**
 * Records each purchase, restore and product query event in the log.
 */
public class Analytics {
    public static final String TAG = "Analytics";
    /**
     * One shared instance, created when the class loads.
     */
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String category, String action) {
        logEvent(category, action, null, null, null);
    }

    /**
     * label is usually a product or order id; extra is a message or a map of parameters.
     */
    public void logEvent(String category, String action, String label, String message, Object extra) {
        // Parts that are null print as "null".
        Log2.info(TAG, category + "/" + action + " label=" + label + " message=" + message + " extra=" + extra);
    }

    public void logStart(String category, String action) {
        logEvent(category, action);
    }

    public void logSuccess(String category, String action, String label) {
        logEvent(category, action, label, null, null);
    }

    public void logFailure(String category, String action, String label, String message) {
        logEvent(category, action, label, message, null);
    }

    public void track(String category, String action, String label, String source, String message) {
        // source goes into the extra slot, not the label.
        logEvent(category, action, label, message, source);
    }
}
