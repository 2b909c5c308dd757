/*
 * Holds one global on/off switch, off by default, that any code can read or set.
 */
package app.flags;

public abstract class FeatureFlags {
    public static boolean enabled = false;
}
