/*
 * Describes C++ as an editor language. It reuses CLanguage's internal name, default extensions,
 * display name and description. It differs only in its MIME type and in taking the configured
 * extensions that FileUtils.isCFile rejects. createDefaultKit returns a read-only CCKit that
 * reports "text/x-c++".
 */
package com.mathworks.widgets.text.cplusplus;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.List;

public class CPlusPlusLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new CPlusPlusLanguage();
    /**
     * This is declared after INSTANCE so the instance already exists when this initializer calls
     * it. Swapping the two lines would throw a NullPointerException during class initialization.
     */
    public static final String CPLUSPLUS_MIME_TYPE = INSTANCE.getMimeType();

    @Override
    public boolean isMatchingExtension(String ext) {
        // The negated isCFile test mirrors CLanguage.isMatchingExtension, so an extension
        // configured for both languages matches at most one of them.
        return FileUtils.isMatchingExtension(ext, EditorPreferences.getFileExtensions(this))
                && !FileUtils.isCFile("." + ext);
    }

    @Override
    public String getInternalName() {
        return CLanguage.INSTANCE.getInternalName();
    }

    @Override
    public List<String> getDefaultExtensions() {
        return CLanguage.INSTANCE.getDefaultExtensions();
    }

    @Override
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.COMMON;
    }

    public String getMimeType() {
        return "text/x-c++";
    }

    public String getName() {
        return CLanguage.INSTANCE.getName();
    }

    public String getDescription() {
        return CLanguage.INSTANCE.getDescription();
    }

    public CCKit createDefaultKit() {
        // The anonymous kit reports this language's MIME type as its content type and is not
        // modifiable.
        return new CCKit() {
            public String getContentType() {
                return CPlusPlusLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
