package com.mathworks.widgets.spreadsheet.format;

/**
 * Each constant carries a display name, returned by toString, and a sample of the format.
 */
public enum FormatIdentifier {
    SHORT("short", "3.1416"),
    LONG("long", "3.141592653589793"),
    SHORT_E("short e", "3.1416e+00"),
    LONG_E("long e", "3.141592653589793e+00"),
    SHORT_G("short g", "3.1416"),
    LONG_G("long g", "3.14159265358979"),
    SHORT_ENG("short eng", "3.1416e+000"),
    LONG_ENG("long eng", "3.14159265358979e+000"),
    BANK("bank", "3.14"),
    PLUS("+", "+, -, blank"),
    RATIONAL("rat", "355/113");

    private final String fName;
    private final String fSample;

    FormatIdentifier(String name, String sample) {
        fName = name;
        fSample = sample;
    }

    @Deprecated
    public String getName() {
        // Same as toString: the display name.
        return toString();
    }

    public Formatter getFormatter(char decimalSeparator) {
        ComplexScalarFormatter complexFormatter = ComplexScalarFormatterFactory.getInstance(this, decimalSeparator);

        BooleanFormatter booleanFormatter;
        // Only PLUS uses the plus/blank boolean form; all others show 1 and 0.
        if (this.equals(PLUS)) {
            booleanFormatter = BooleanFormatterFactory.getPlusInstance();
        } else {
            booleanFormatter = BooleanFormatterFactory.getNumericInstance();
        }

        return new CompositeFormatter(complexFormatter, booleanFormatter);
    }

    public Formatter getFormatter() {
        return getFormatter('.');
    }

    /**
     * Get editor-friendly formatting ID.
     * 
     * For plus, bank and rational we return the {@link FormatIdentifier#LONG} for the editing format.
     * 
     * @return {@link FormatIdentifier} object for editing
     */
    public FormatIdentifier getEditorIdentifier() {
        FormatIdentifier editingID;
        // Short variants map to their long counterpart, and long variants map to themselves.
        switch (this) {
            case SHORT:
                editingID = LONG;
                break;
            case SHORT_E: 
                editingID = LONG_E;
                break;
            case SHORT_G:
                editingID = LONG_G;
                break;
            case SHORT_ENG:
                editingID = LONG_ENG;
                break;
            case LONG:
            case LONG_E:
            case LONG_G:
            case LONG_ENG:
                editingID = this;
                break;
            case BANK:
            case PLUS:
            case RATIONAL:
                editingID = LONG;
                break;
            // Unreachable for the current constants.
            default:
                editingID = null;
        }
        return editingID;
    }

    /**
     * Get default format.
     * 
     * @return Default {@link FormatIdentifier}
     */
    public static FormatIdentifier getDefaultInstance() {
        return FormatIdentifier.SHORT;
    }

    /**
     * Return the {@link FormatIdentifier} that corresponds to the given formatName.
     * 
     * @param formatName name of requested format
     * @return FormatIdentifer for that format
     */
    public static FormatIdentifier fromString(String formatName) {
        for (FormatIdentifier id : values()) {
            if (id.fName.equals(formatName)) {
                return id;
            }
        }
        // Should perhaps catch exceptions here and throw an IllegalArgumentException
        return FormatIdentifier.valueOf(formatName.replaceAll(" ", "_").toUpperCase());
    }

    /**
     * Get the name of the format suitable for user-visible displays.
     *
     * @return String
     */
    @Override
    public String toString() {
        // Returns the display name, not the constant name, so valueOf(toString()) throws.
        // fromString accepts every display name, such as "short g", "+" and "rat".
        return fName;
    }

    /**
     * Sample text illustrating the format; for most constants it is a rendering of pi.
     */
    public String getSample() {
        return fSample;
    }
}
