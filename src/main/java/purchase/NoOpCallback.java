package purchase;

import network.NetworkCallback;

/**
 * 默认的空实现
 */
public class NoOpCallback implements NetworkCallback {
}
