package com.ixtavio.mobad.ttsplash.sdk;

public final class AdKeyBuilder {
    private AdKeyBuilder() {}

    /** The key naming one CSJ code id under one ad position, e.g. "pos1:887". */
    public static String build(String posId, String codeId) {
        // A null posId or codeId appears as the text "null" in the key.
        return posId + ":" + codeId;
    }
}
