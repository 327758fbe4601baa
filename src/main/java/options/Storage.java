package options;

/**
 * Handed in by the host app: the name of the GID data file and the URL the GID is refreshed from.
 */
public class Storage {
    /**
     * Both values are kept as given and neither is checked here.
     */
    public final String name;
    public final String url;

    public Storage(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
