/*
 * Contract for sending byte payloads on named channels and handling replies by id.
 */
package app.messaging;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, int timeout, long replyId);

    void onData(int id, ByteBuffer reply);
}
