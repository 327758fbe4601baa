/*
 * Drives ApiClient against a PurchaseServer shared by the whole class. It checks that a 404 reply
 * and a cancelled call both end in onFailure, never in onSuccess or parseResponse. Recorder turns
 * the callbacks into a future holding the calling thread's name and the error message.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import db.BaseResponseModel;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import purchaseserver.PurchaseServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** ApiClient's failure paths against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static PurchaseServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PurchaseServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Completes with the failure and the thread it came on; success or parsing fails the test. */
    static class Recorder extends ApiCallback<BaseResponseModel> {
        /**
         * Completes with 'thread: message' on failure and exceptionally on success, so get()
         * either yields the failure text or throws.
         */
        final CompletableFuture<String> failure = new CompletableFuture<>();
        /**
         * Set if parseResponse runs; both failure cases must leave it false.
         */
        boolean parsed;

        @Override
        public void onFailure(Call call, Exception e, String traceId) {
            failure.complete(Thread.currentThread().getName() + ": " + e.getMessage());
        }

        @Override
        public void onSuccess(String url, BaseResponseModel response) {
            failure.completeExceptionally(new AssertionError("success for " + url));
        }

        @Override
        public BaseResponseModel parseResponse(Response response) {
            parsed = true;
            return new BaseResponseModel();
        }

        @Override
        public void onRawResponse(String traceId, String body) {
        }

        @Override
        public void onResult(BaseResponseModel result) {
        }
    }

    @Test
    public void nonSuccessReplyIsAFailureWithCodeAndBody() throws Exception {
        ApiClient client = new ApiClient();
        Recorder recorder = new Recorder();
        client.post(server.url() + "/v9/unknown", new Headers.Builder().build(), "{}", recorder);
        // The unknown path returns 404. The failure message carries the code and the server's
        // body, and arrives on the task-executor thread.
        String failure = recorder.failure.get(10, TimeUnit.SECONDS);
        assertTrue(failure, failure.startsWith("task-executor: ") && failure.contains("code is : 404")
                && failure.contains("not found: /v9/unknown"));
        assertFalse(recorder.parsed);
        // The server time is recorded even from a failed reply.
        assertTrue(client.lastServerTime > 0);
    }

    @Test
    public void cancelledCallIsAFailure() throws Exception {
        ApiClient client = new ApiClient();
        // Replaces the client's OkHttpClient with one whose interceptor cancels the call after the
        // response is back. So a reply from a valid path still ends as a 'Canceled' failure.
        client.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            chain.call().cancel();
            return response;
        }).build();
        Recorder recorder = new Recorder();
        client.get(server.url() + "/v1/system/time", new Headers.Builder().build(), "", recorder);
        assertEquals("task-executor: Canceled", recorder.failure.get(10, TimeUnit.SECONDS));
        assertFalse(recorder.parsed);
    }
}
