/*
 * Points PurchaseApi at a local PurchaseServer through the purchase.server system property. It
 * then calls fetchServerTime and fetchUserInfo and waits up to 10 s for each callback through a
 * CompletableFuture. onFailure completes the future exceptionally, so a failed call throws from
 * get().
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordadex.purchases.net.data.AWRemoteTimeInfo;
import com.nordadex.purchases.net.data.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import purchaseserver.PurchaseServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The public server calls without a caller in the project, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseApiTest {
    private static PurchaseServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PurchaseServer.start(0);
        // Set once for the class, before the test calls PurchaseApi.init.
        System.setProperty("purchase.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void fetchServerTimeAndUserInfoReturnWhatTheServerSends() throws Exception {
        PurchaseApi.init(Environment.DEV.ordinal(), "key", "secret", "com.example", "7", "user-7", "google");
        // Taken before the request, so the returned time can be bounded on both sides by the local
        // clock.
        long before = System.currentTimeMillis();
        CompletableFuture<AWRemoteTimeInfo> time = new CompletableFuture<>();
        PurchaseApi.fetchServerTime(new OrderCallback<AWRemoteTimeInfo>() {
            @Override
            public void onSuccess(AWRemoteTimeInfo data) {
                time.complete(data);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                time.completeExceptionally(new AssertionError(message));
            }
        });
        long remote = time.get(10, TimeUnit.SECONDS).remoteTime;
        assertTrue(remote >= before && remote <= System.currentTimeMillis());

        CompletableFuture<UserInfo> user = new CompletableFuture<>();
        PurchaseApi.fetchUserInfo(new OrderCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                user.complete(data);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                user.completeExceptionally(new AssertionError(message));
            }
        });
        UserInfo info = user.get(10, TimeUnit.SECONDS);
        // The user id given to init comes back, and the server field matches the URL set in the
        // property.
        assertEquals("user-7", info.appUserId);
        assertEquals(server.url(), info.server);
    }
}
