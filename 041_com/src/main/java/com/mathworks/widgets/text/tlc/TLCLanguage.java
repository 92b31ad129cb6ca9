/*
 * Describes the language to the editor through its names, default extension, MIME type, priority
 * and bundle description, and builds a read-only default kit. Its bundle is package-visible so the
 * highlighting class can take colour labels from it.
 */
package com.mathworks.widgets.text.tlc;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public class TLCLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new TLCLanguage();
    static final ResourceBundle BUNDLE = ResourceBundle.getBundle(TLCLanguage.class.getPackage().getName() + ".resources.RES_tlc");

    public TLCLanguage() {
    }

    /**
     * Checks the extension against the list stored in editor preferences for this language, so the
     * match follows that list rather than getDefaultExtensions.
     */
    public boolean isMatchingExtension(String extension) {
        return FileUtils.isMatchingExtension(extension, EditorPreferences.getFileExtensions(this));
    }

    public String getInternalName() {
        return "TLC";
    }

    public List<String> getDefaultExtensions() {
        return Arrays.asList("tlc");
    }

    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.PRODUCT;
    }

    public String getMimeType() {
        return "text/tlc-MATLAB";
    }

    public String getName() {
        return "TLC";
    }

    public String getDescription() {
        return BUNDLE.getString("description");
    }

    public TLCKit createDefaultKit() {
        // Anonymous subclass whose content type follows this language's MIME type and which
        // refuses edits.
        return new TLCKit() {
            public String getContentType() {
                return TLCLanguage.this.getMimeType();
            }

            public boolean isModifiable() {
                return false;
            }
        };
    }
}
