// Stand-in addition to Flutter's channels: the decoded form of a reply or an event envelope.
package io.flutter.plugin.common;

/**
 * A success carries only its result, an error only its code, message and details, and
 * not-implemented carries none of them.
 */
public final class Envelope {
    public enum Kind { SUCCESS, ERROR, NOT_IMPLEMENTED }

    public final Kind kind;
    public final Object result;
    public final String errorCode;
    public final String errorMessage;
    public final Object errorDetails;

    private Envelope(Kind kind, Object result, String code, String message, Object details) {
        this.kind = kind;
        this.result = result;
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetails = details;
    }

    public static Envelope success(Object result) { return new Envelope(Kind.SUCCESS, result, null, null, null); }

    public static Envelope error(String code, String message, Object details) {
        return new Envelope(Kind.ERROR, null, code, message, details);
    }

    public static Envelope notImplemented() { return new Envelope(Kind.NOT_IMPLEMENTED, null, null, null, null); }

    @Override
    public String toString() {
        return kind == Kind.SUCCESS ? "success(" + result + ")"
                : kind == Kind.ERROR ? "error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")"
                : kind.name().toLowerCase();
    }
}
