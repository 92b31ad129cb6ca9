/*
 * Stores and reads the code-pad display preferences: whether highlighting is on, the highlight
 * color and whether code-block dividers are shown. Values go through the shared Prefs and PrefsAWT
 * stores under the key constants below, and each getter falls back to a default when no preference
 * is stored.
 */
package com.mathworks.widgets.text.mcode.codepad;

import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;

import java.awt.Color;

public final class CodepadOptions {
    public static final String CODE_DIVIDERS_PREF_KEY = "EditorCodeBlockDividers";
    public static final String CODEPAD_HIGHLIGHTING_PREF_KEY = "EditorCodepadHighVisible";
    public static final String CODEPAD_COLOR_PREF_KEY = "Editorhighlight-lines";
    public static final boolean CODEPAD_HIGHLIGHTING_DEFAULT = true;
    public static final boolean CODE_DIVIDERS_ON_DEFAULT = true;

    public static final String CODEPAD_DEFAULT_OUTPUT = "CodepadDefaultOutputFormat";

    private CodepadOptions() {
    }

    /**
     * Writes all three settings in one call, so callers cannot update only one of them here.
     */
    public static void setCodepadDisplayOptions(final boolean highlighting,
                                                final Color highlightingColor,
                                                final boolean showCodeDividers) {
        Prefs.setBooleanPref(CODEPAD_HIGHLIGHTING_PREF_KEY, highlighting);
        PrefsAWT.setColorPref(CODEPAD_COLOR_PREF_KEY, highlightingColor);
        Prefs.setBooleanPref(CODE_DIVIDERS_PREF_KEY, showCodeDividers);
    }

    public static boolean isCodeDividersOn() {
        return Prefs.getBooleanPref(CODE_DIVIDERS_PREF_KEY, CODE_DIVIDERS_ON_DEFAULT);
    }

    public static boolean isCodepadHighlightingOn() {
        return Prefs.getBooleanPref(CODEPAD_HIGHLIGHTING_PREF_KEY, CODEPAD_HIGHLIGHTING_DEFAULT);
    }

    public static Color getHighlightingColor() {
        // The default color is built on each call, so every caller that falls back to it gets a
        // separate Color instance.
        return PrefsAWT.getColorPref(CODEPAD_COLOR_PREF_KEY, getDefaultHighlightingColor());
    }

    public static Color getDefaultHighlightingColor() {
        // The RGB components are each in the 0–255 range, giving a pale color close to white.
        return new Color(252, 252, 220);
    }
}
