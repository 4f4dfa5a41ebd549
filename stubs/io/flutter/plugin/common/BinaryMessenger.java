// Stand-in for Flutter's BinaryMessenger: messages pass in-process as Java objects (a MethodCall
// or an Envelope) instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    /** Platform to Dart. */
    void send(String channel, Object message);

    /** Handler for what Dart sends on the channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
