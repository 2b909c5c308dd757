package com.ixtavio.mobad.ttsplash;

/**
 * Maps a CSJ interaction type to the ad SDK's click type: 1 opens a web page (CSJ 2 browser, 3 landing page),
 * 2 downloads an app (CSJ 4), 3 dials (CSJ 5), 0 is anything else.
 */
final class InteractionTypeMapper {
    private InteractionTypeMapper() {}

    static int map(int interactionType) {
        // Unknown types, including 0 and 1, give 0; for example, 3 gives 1 and 5 gives 3.
        switch (interactionType) {
            case 2:
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                return 0;
        }
    }
}
