// Stand-in for the ad SDK's error-message table (com.ixtavio.mobad.ad).
package com.ixtavio.mobad.ad;

public final class ErrorMessages {
    private ErrorMessages() {}

    public static String getMessage(int code) {
        return code == -1 ? "ad not available" : "ad error " + code;
    }
}
