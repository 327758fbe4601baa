/*
 * Loads the tester properties file into a new HashMap. An existing but empty file yields an empty
 * map, not null.
 */
package options;

import gid.GidStorage;
import gid.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A tester's config: gid_test_config.properties in the external GID folder. Null when absent or
 * unreadable.
 */
public final class TestConfig {

    public static Map<String, String> getValues() {
        String dir = GidStorage.StoragePaths.getGidDirPath();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, "gid_test_config.properties");
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(in);
            Map<String, String> values = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
            return values;
        } catch (Exception e) {
            return null;
        } finally {
            // in is still null when opening the file failed, and closeQuietly skips it.
            IoUtils.closeQuietly(in);
        }
    }
}
