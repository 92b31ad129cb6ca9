package com.mathworks.widgets.text;

/**
 * How the editor indents lines as they are typed. The internal names are the values of the
 * "indenting-type" setting and of the indent-mode preferences.
 */
public enum IndentingStyle {
    NONE(EditorPrefsAccessor.NO_FORMAT),
    BLOCK(EditorPrefsAccessor.BLOCK_FORMAT),
    SMART(EditorPrefsAccessor.SMART_FORMAT);

    private final String fInternalName;

    IndentingStyle(String internalName) {
        fInternalName = internalName;
    }

    public String getInternalName() {
        return fInternalName;
    }

    /**
     * The style with the given internal name; an unknown name gives SMART, the editor's default.
     */
    public static IndentingStyle lookup(String internalName) {
        for (IndentingStyle style : values()) {
            if (style.fInternalName.equals(internalName)) {
                return style;
            }
        }
        return SMART;
    }
}
