// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common): the engine side of the
// channels. A channel registers its handler under its name; the engine delivers each call from
// Dart to the handler registered for that channel (null removes it).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
