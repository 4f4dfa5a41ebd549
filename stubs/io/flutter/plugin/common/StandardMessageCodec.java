// Stand-in for Flutter's StandardMessageCodec: values already arrive as Map, List, String, Integer, Double, Boolean.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
