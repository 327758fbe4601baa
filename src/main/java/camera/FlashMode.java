/*
 * Names the four flash settings, each carrying a label string that toString returns and fromLabel
 * maps back to its constant; fromLabel returns null for any label that matches none, including
 * null.
 */
package camera;

public enum FlashMode {
    off("off"), auto("auto"), always("always"), torch("torch");

    public final String label;

    FlashMode(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public static FlashMode[] allModes() {
        return new FlashMode[]{off, auto, always, torch};
    }

    public static FlashMode fromLabel(String label) {
        for (FlashMode value : FlashMode.values()) {
            if (value.label.equals(label)) {
                return value;
            }
        }
        return null;
    }
}
