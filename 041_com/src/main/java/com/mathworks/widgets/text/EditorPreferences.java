package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.services.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's per-language preferences: file extensions, syntax highlighting on or off and the
 * indenting style, kept in the preferences under "Editor.Language.&lt;internal name&gt;.*".
 */
public final class EditorPreferences {
    private static final String LANGUAGE_PREFIX = "Editor.Language.";

    private EditorPreferences() {
    }

    public static String generateFileExtensionsPrefKey(EditorLanguage language) {
        return LANGUAGE_PREFIX + language.getInternalName() + ".FileExtensions";
    }

    /**
     * The language's file extensions: the stored ";"-separated list, else its default extensions.
     */
    public static List<String> getFileExtensions(EditorLanguage language) {
        String value = Prefs.getStringPref(generateFileExtensionsPrefKey(language), null);
        if (value == null) {
            return new ArrayList<String>(language.getDefaultExtensions());
        }
        List<String> extensions = new ArrayList<String>();
        for (String extension : Arrays.asList(value.split(";"))) {
            if (extension.length() > 0) {
                extensions.add(extension);
            }
        }
        return extensions;
    }

    public static void setFileExtensions(EditorLanguage language, List<String> extensions) {
        StringBuilder value = new StringBuilder();
        for (String extension : extensions) {
            if (value.length() > 0) {
                value.append(';');
            }
            value.append(extension);
        }
        Prefs.setStringPref(generateFileExtensionsPrefKey(language), value.toString());
    }

    public static boolean isSyntaxHighlightingEnabled(EditorSyntaxHighlighting highlighting) {
        return Prefs.getBooleanPref(syntaxHighlightingKey(highlighting), true);
    }

    public static void setSyntaxHighlightingEnabled(EditorSyntaxHighlighting highlighting, boolean enabled) {
        Prefs.setBooleanPref(syntaxHighlightingKey(highlighting), enabled);
    }

    public static IndentingStyle getIndentingStyle(EditorLanguage language) {
        return IndentingStyle.lookup(Prefs.getStringPref(indentingKey(language),
                IndentingStyle.SMART.getInternalName()));
    }

    public static void setIndentingStyle(EditorLanguage language, IndentingStyle style) {
        Prefs.setStringPref(indentingKey(language), style.getInternalName());
    }

    /** Tabs typed in the editor become spaces (the editor's tab-to-spaces preference). */
    public static void setTabChangedToSpaces(boolean tabToSpaces) {
        Prefs.setBooleanPref("Editor" + EditorPrefsAccessor.TAB_TO_SPACE, tabToSpaces);
    }

    private static String syntaxHighlightingKey(EditorSyntaxHighlighting highlighting) {
        return LANGUAGE_PREFIX + highlighting.getLanguage().getInternalName() + ".SyntaxHighlighting";
    }

    private static String indentingKey(EditorLanguage language) {
        return LANGUAGE_PREFIX + language.getInternalName() + ".IndentingStyle";
    }
}
