package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.BaseKit;

/**
 * Finds the editor language of a content type or a file name among the languages the program
 * knows: the script language and those the plug-in registry lists.
 */
public final class EditorLanguageUtils {
    /** The content type of text in no known language. */
    public static final String PLAIN_MIME_TYPE = "text/plain"; //$NON-NLS-1$

    private EditorLanguageUtils() {
    }

    private static List<EditorLanguage> getLanguages() {
        List<EditorLanguage> languages = new ArrayList<EditorLanguage>();
        languages.add(MLanguage.INSTANCE);
        for (EditorLanguage language : ClasspathOSGiManager.getInstance().getImplementors(EditorLanguage.class)) {
            if (!languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }

    /** The language whose content type this is, or null. */
    public static EditorLanguage findLanguage(String mimeType) {
        for (EditorLanguage language : getLanguages()) {
            if (language.getMimeType().equals(mimeType)) {
                return language;
            }
        }
        return null;
    }

    /** Whether the language indents as the user types: its kit's formatter is a smart formatter. */
    public static boolean isSmartIndentingSupported(EditorLanguage language) {
        EditorKit kit = language.createDefaultKit();
        return kit instanceof BaseKit && ((BaseKit) kit).createFormatter() instanceof SmartFormatter;
    }

    /** The content type of the language whose extensions hold the file name's extension; plain text else. */
    public static String getMimeTypeFromFilename(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            String extension = fileName.substring(dot + 1);
            for (EditorLanguage language : getLanguages()) {
                if (language.isMatchingExtension(extension)) {
                    return language.getMimeType();
                }
            }
        }
        return PLAIN_MIME_TYPE;
    }
}
