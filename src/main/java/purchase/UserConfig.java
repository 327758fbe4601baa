package purchase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's and user's settings for the purchase server, set by PurchaseApi.init; uid can be
 * changed later with setUid.
 */
public class UserConfig {
    private static final UserConfig INSTANCE = new UserConfig();

    private String appId;
    private String uid;
    private boolean mergeOrders;
    /**
     * What identifies app and user to the server: posted to /v1/users and sent as headers.
     */
    private final Map<String, Object> userParams = new LinkedHashMap<>();

    public static UserConfig getInstance() {
        return INSTANCE;
    }

    /**
     * identifierKey is not kept. userName becomes the uid. Calling init again overwrites these
     * keys and leaves other added params in place.
     */
    public void init(int env, String identifier, String identifierKey, String packageName, String appId,
                     String userName, String channel) {
        this.appId = appId;
        // The LinkedHashMap keeps this insertion order for headers and the posted body. env goes
        // in as an int.
        userParams.put("env", env);
        userParams.put("apiKey", identifier);
        userParams.put("packageName", packageName);
        userParams.put("appId", appId);
        userParams.put("channel", channel);
        // Goes through setUid so that the uid field and the "uid" param always match.
        setUid(userName);
    }

    public void setUid(String uid) {
        this.uid = uid;
        // A null uid is stored as a null value, and RequestInterceptor then leaves it out of the
        // headers.
        userParams.put("uid", uid);
    }

    /**
     * The app's own id of the user, hashed by IdObfuscator before it goes to the billing flow.
     */
    public String getAccountId() {
        return uid;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The live map: values put here (AwSdk adds the device ids) go with every request.
     */
    public Map<String, Object> getUserParams() {
        return userParams;
    }

    public boolean isMergeOrders() {
        return mergeOrders;
    }
}
