// Stand-in for Flutter's MessageCodec: arguments pass through as Java objects, so it only names the codec.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
