// Stand-in for Flutter's MethodChannel, dispatching in-process through the BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Sends without a reply callback; Flutter's invokeMethod overload that takes a Result is
     * absent.
     */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Result result = new Result() {
                @Override
                public void success(Object value) { reply.reply(Envelope.success(value)); }

                @Override
                public void error(String code, String message, Object details) {
                    reply.reply(Envelope.error(code, message, details));
                }

                @Override
                public void notImplemented() { reply.reply(Envelope.notImplemented()); }
            };
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (RuntimeException e) {
                // As Flutter does: a handler that throws answers an "error" reply.
                android.util.Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                result.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
            }
        });
    }
}
