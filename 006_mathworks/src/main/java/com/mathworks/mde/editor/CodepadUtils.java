package com.mathworks.mde.editor;

/**
 * Helpers for cell mode (Codepad) shared by the actions and the panes.
 */
final class CodepadUtils {

    private CodepadUtils() {
    }

    /**
     * @param dirty true when the file must be saved before publishing
     * @return the menu label of "publish to the default format"
     */
    static String getDefaultPublishMenuItemLabel(boolean dirty) {
        return getDefaultPublishLabel(true, dirty);
    }

    /**
     * @param dirty true when the file must be saved before publishing
     * @return the tooltip of "publish to the default format"
     */
    static String getDefaultPublishToolTip(boolean dirty) {
        return getDefaultPublishLabel(false, dirty);
    }

    /**
     * HTML, XML and LaTeX append the preference's own format name, and Word and PPT a short label.
     * An unrecognised format leaves the label without a suffix.
     */
    private static String getDefaultPublishLabel(boolean menu, boolean saving) {
        String defaultLabel;
        String prefFormat = EditorOptions.getCodepadDefaultFormat();
        if (menu) {
            if (saving)
                defaultLabel = EditorApplication.intlString("menuitem.Codepad.SavePublishDefault");
            else
                defaultLabel = EditorApplication.intlString("menuitem.Codepad.PublishDefault");
        } else {
            if (saving)
                defaultLabel = EditorApplication.intlString("tooltip.Codepad.SavePublishDefault");
            else
                defaultLabel = EditorApplication.intlString("tooltip.Codepad.PublishDefault");
        }
        if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatHTML")))
            defaultLabel = defaultLabel + " " + prefFormat;
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatWord")))
            defaultLabel = defaultLabel + " " + EditorApplication.intlString("menuitem.Codepad.WordShort");
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatPPT")))
            defaultLabel = defaultLabel + " " + EditorApplication.intlString("menuitem.Codepad.PPTShort");
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatXML")))
            defaultLabel = defaultLabel + " " + prefFormat;
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatLatex")))
            defaultLabel = defaultLabel + " " + prefFormat;
        return defaultLabel;
    }
}
