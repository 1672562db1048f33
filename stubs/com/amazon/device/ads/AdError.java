// Stand-in for the Amazon ads SDK's com.amazon.device.ads.AdError (the SDK is not available here):
// why a load failed, a code and a message. Only the members and codes this app uses.
package com.amazon.device.ads;

public final class AdError {

    public enum ErrorCode {
        INTERNAL_ERROR, NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL, REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
