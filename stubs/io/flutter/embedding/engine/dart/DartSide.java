// Stand-in addition (not part of Flutter): the Dart side of the engine. It sends method calls on a
// channel and keeps the reply, listens on event channels, records what the platform sends
// (MethodCalls from invokeMethod, Envelopes from event sinks), and creates platform views by their
// registered type.
package io.flutter.embedding.engine.dart;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.Envelope;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DartSide {
    /** A reply that Dart waits for; done once the platform has answered. */
    public static final class Reply {
        private volatile Envelope envelope;

        public boolean isDone() { return envelope != null; }

        public Envelope envelope() { return envelope; }

        /** The success value; an AssertionError for any other answer or none yet. */
        public Object result() {
            if (envelope == null || envelope.kind != Envelope.Kind.SUCCESS) throw new AssertionError("no success reply: " + envelope);
            return envelope.result;
        }
    }

    private final FlutterEngine engine;
    private final Map<String, List<Object>> received = new ConcurrentHashMap<>();
    private int nextViewId;

    public DartSide(FlutterEngine engine) {
        this.engine = engine;
        engine.getDartExecutor().dartSide = this;
    }

    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        if (!engine.getDartExecutor().dispatch(channel, new MethodCall(method, arguments), r -> reply.envelope = (Envelope) r)) {
            reply.envelope = Envelope.notImplemented();
        }
        return reply;
    }

    public Reply listen(String channel, Object arguments) { return invokeMethod(channel, "listen", arguments); }

    /** What the platform has sent on the channel, oldest first. */
    public List<Object> received(String channel) {
        return received.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>());
    }

    /** The names of the methods the platform has invoked on the channel, oldest first. */
    public List<String> invokedMethods(String channel) {
        List<String> names = new ArrayList<>();
        for (Object o : received(channel)) if (o instanceof MethodCall) names.add(((MethodCall) o).method);
        return names;
    }

    /** Creates a platform view by its registered type, placed in the attached activity's content. */
    public PlatformView createPlatformView(String viewType, Object creationArguments) {
        PlatformViewFactory factory = engine.getPlatformViewRegistry().getFactory(viewType);
        if (factory == null) throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        Activity activity = engine.getActivityControlSurface().getAttachedActivity();
        Context context = activity != null ? activity : engine.getActivityControlSurface().getApplicationContext();
        PlatformView view = factory.create(context, nextViewId++, creationArguments);
        if (activity != null && view != null && view.getView() != null && view.getView().getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
        }
        return view;
    }
}
