package com.heytap.msp.mobad.api.params;

/**
 * Stand-in for the Heytap ad SDK (an ad service): an error.
 */
public class NativeAdError {
    private final int code;
    private final String msg;

    public NativeAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "code=" + code + ";msg=" + msg;
    }
}
