package util.image;

/**
 * Six named scaling modes, as plain constants with no behaviour attached here.
 */
public enum ScaleMode {
    NONE, NONE_SAFE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
