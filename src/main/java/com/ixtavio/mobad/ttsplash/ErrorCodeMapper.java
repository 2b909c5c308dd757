package com.ixtavio.mobad.ttsplash;

/**
 * Maps a CSJ error code to the ad SDK's: no fill (20001) is an empty answer (10004); any other is -1.
 */
final class ErrorCodeMapper {
    private ErrorCodeMapper() {}

    static int map(int sdkCode) {
        // Example: 20001 gives 10004, and 40001 gives -1.
        return sdkCode == 20001 ? 10004 : -1;
    }
}
