/*
 * Exercises the GID request and reply format end to end. GidRequestBuilder builds a request, the
 * test reads its byte layout by hand, the local GidServer answers it and parseResponse reads the
 * reply back. Each builder carries its own AES key, so a reply opens only with the builder whose
 * request it answers. The GidRetryPolicy singleton is reset after each test so its state does not
 * carry over.
 */
package gid2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

import crypto.AesUtils;
import gid.GidManager;
import gid.GidTestSupport;
import gid.HexUtils;
import gid.Md5Util;
import gidserver.GidServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** GidRequestBuilder's request layout and parseResponse's checks, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GidProtocolTest {
    GidServer server;
    GidManager gid;

    @Before
    public void setUp() throws Exception {
        server = GidServer.start(0, null);
        // No network permission is granted, so the SDK itself sends nothing.
        gid = GidTestSupport.start(RuntimeEnvironment.getApplication(), server.url(), true);
    }

    @After
    public void tearDown() {
        server.stop();
        GidRetryPolicy.getInstance().reset();
    }

    /**
     * Builds a request whose current info carries only g_uuid 'uuid-1' and whose old info carries
     * only the given GID, which is null for a first request.
     */
    GidRequestBuilder builder(String oldGid) {
        GidInfo current = new GidInfo();
        current.gUuid = "uuid-1";
        GidInfo old = new GidInfo();
        old.gid = oldGid;
        return new GidRequestBuilder(gid, current, old);
    }

    @Test
    public void requestLayoutIsReadByServerWhichIssuesThenKeepsGid() throws Exception {
        GidRequestBuilder b = builder(null);
        byte[] request = b.buildRequestData();
        ByteBuffer in = ByteBuffer.wrap(request);
        // The layout read here is a 1-byte field, a 4-byte total length and a 2-byte header length
        // of 290. Then comes the header: a short, an 8-byte app key, an 8-byte timestamp, a
        // 16-byte sign and 256 further bytes. So the body starts at 7 + 290 = 297.
        assertEquals(1, in.get());
        assertEquals(request.length, in.getInt());
        assertEquals(2 + 8 + 8 + 16 + 256, in.getShort());
        assertEquals(1, in.getShort());
        byte[] appKey = new byte[8];
        in.get(appKey);
        assertArrayEquals(HexUtils.decode(gid.getAppKey()), appKey);
        long timestamp = in.getLong();
        byte[] sign = new byte[16];
        in.get(sign);
        byte[] body = Arrays.copyOfRange(request, 7 + 290, request.length);
        // The sign is the MD5 of the 8-byte timestamp followed by the body, and the body is
        // AES-encrypted UTF-8 JSON.
        assertArrayEquals(Md5Util.md5(ByteBuffer.allocate(8 + body.length).putLong(timestamp).put(body).array()), sign);
        JSONObject json = new JSONObject(new String(AesUtils.decrypt(b.aesKey, body), "UTF-8"));
        // A null old GID goes out as an empty string and an empty old_info object.
        assertEquals("", json.getString("gid"));
        assertEquals("{}", json.getJSONObject("old_info").toString());
        assertEquals("uuid-1", json.getJSONObject("current_info").getString("g_uuid"));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("uuid-1")));

        // A first request gets a new id with status 1; sending that id back as the old GID returns
        // the same id with status 2.
        GidInfo issued = b.parseResponse(server.answer(request));
        assertNotNull(issued.getId());
        assertEquals(1, issued.status);
        GidRequestBuilder again = builder(issued.getId());
        GidInfo kept = again.parseResponse(server.answer(again.buildRequestData()));
        assertEquals(issued.getId(), kept.getId());
        assertEquals(2, kept.status);

        // Flipping the last body byte makes the server throw instead of answering.
        request[request.length - 1] ^= 1;
        assertThrows(IllegalArgumentException.class, () -> server.answer(request));
    }

    @Test
    public void parseResponseRejectsBadReplies() throws Exception {
        GidRequestBuilder b = builder(null);
        byte[] reply = server.answer(b.buildRequestData());
        // Each case works on its own copy, so later cases start from the untouched reply.
        assertNotNull(b.parseResponse(reply.clone()));

        assertNull(b.parseResponse(Arrays.copyOf(reply, 7)));
        byte[] tampered = reply.clone();
        tampered[tampered.length - 1] ^= 1;
        assertNull(b.parseResponse(tampered));
        byte[] tooLong = reply.clone();
        // Overwrites the leading length field so it claims one byte more than arrived.
        ByteBuffer.wrap(tooLong).putInt(reply.length + 1);
        assertNull(b.parseResponse(tooLong));
        // Signed by the server but sealed with another request's AES key.
        assertNull(builder(null).parseResponse(reply));

        // A bare 8-byte reply (the length, then two shorts) still parses, giving no id and the
        // status from its last two bytes.
        GidInfo refused = b.parseResponse(ByteBuffer.allocate(8).putInt(8).putShort((short) 2).putShort((short) 3).array());
        assertNull(refused.getId());
        assertEquals(3, refused.status);
    }

    @Test
    public void retryDelaysGrowThenStop() {
        GidRetryPolicy policy = GidRetryPolicy.getInstance();
        // Delays for states 0 to 5 as increment() steps through them; isActive holds only while
        // the delay is non-zero, in states 1 to 4.
        int[] expected = {0, 1000, 3000, 10000, 60000, 0};
        for (int state = 0; state < expected.length; state++, policy.increment()) {
            assertEquals(expected[state], policy.getDelay());
            assertEquals(state >= 1 && state <= 4, policy.isActive());
        }

        // In 'internal_test' mode the fourth step waits 2000 ms instead of 60000; the mode is set
        // back to null afterwards.
        gid.config.mode = "internal_test";
        policy.reset();
        policy.increment();
        policy.increment();
        policy.increment();
        policy.increment();
        assertEquals(2000, policy.getDelay());
        gid.config.mode = null;
    }
}
