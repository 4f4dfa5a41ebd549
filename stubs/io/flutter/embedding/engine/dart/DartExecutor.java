// Stand-in for Flutter's DartExecutor: the engine's BinaryMessenger. What Dart sends reaches the
// handlers set here; what the platform sends goes to the engine's DartSide.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    DartSide dartSide;

    @Override
    public void send(String channel, Object message) {
        dartSide.received(channel).add(message);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    /** Delivers a message from Dart; false when no handler is set (Dart then sees a null reply). */
    boolean dispatch(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) return false;
        AtomicBoolean done = new AtomicBoolean();
        handler.onMessage(message, value -> {
            if (done.getAndSet(true)) throw new IllegalStateException("Reply already submitted");
            reply.reply(value);
        });
        return true;
    }
}
