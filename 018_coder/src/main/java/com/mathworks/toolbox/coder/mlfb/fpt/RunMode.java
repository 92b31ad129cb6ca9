package com.mathworks.toolbox.coder.mlfb.fpt;

/**
 * Set of run modes supported by the FPT.
 */
public enum RunMode {

    /**
     * Doubles-override.
     */
    DOUBLES_OVERRIDE(true, true, false),

    /**
     * Test with specified types.
     */
    SPECIFIED_TYPES(false, false, true),

    /**
     * Dual run mode.
     */
    DUAL(true, true, true),

    /**
     * Default enum for unsupported run modes.
     */
    UNSUPPORTED(false, false, false)
    ;

    /**
     * Per-mode capability flags. DUAL sets all three, and UNSUPPORTED clears all three.
     */
    private final boolean fConvertible;
    private final boolean fOriginalVariant;
    private final boolean fConvertedVariant;

    /**
     * The arguments must follow the order convertible, original variant, converted variant.
     */
    RunMode(boolean convertible, boolean originalVariant, boolean convertedVariant) {
        fConvertible = convertible;
        fOriginalVariant = originalVariant;
        fConvertedVariant = convertedVariant;
    }

    public boolean isConvertible() {
        return fConvertible;
    }

    public boolean isOriginalVariant() {
        return fOriginalVariant;
    }

    public boolean isConvertedVariant() {
        return fConvertedVariant;
    }
}
