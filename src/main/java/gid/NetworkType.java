/*
 * A single-constant enum naming a network type, with a display name and an enabled flag that is
 * false.
 */
package gid;

public enum NetworkType {

    NETWORK("NETWORK", false);

    public String name;
    public boolean enabled;

    NetworkType(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
