package event;

import java.util.Map;

/**
 * A named statistics event with its string parameters.
 */
public class StatEvent {
    public final String name;
    /**
     * The map is kept as passed, not copied, so later changes show through here.
     */
    public final Map<String, String> params;

    public StatEvent(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
