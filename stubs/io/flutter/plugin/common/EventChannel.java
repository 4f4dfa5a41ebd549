// Stand-in for Flutter's EventChannel: Dart's "listen" call reaches the StreamHandler, and the sink
// sends Envelopes to the Dart side.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) { messenger.send(name, Envelope.success(event)); }

                    @Override
                    public void error(String code, String message, Object details) {
                        messenger.send(name, Envelope.error(code, message, details));
                    }
                });
                reply.reply(Envelope.success(null));
            } else {
                // Dart's "cancel" also lands here, so onCancel is never called, unlike Flutter,
                // which calls it and replies success.
                reply.reply(Envelope.notImplemented());
            }
        });
    }
}
