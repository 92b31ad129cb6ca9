/*
 * Describes plain C source as an editor language. It shares its default extension list with
 * CPlusPlusLanguage, and the FileUtils.isCFile check decides which of the two languages takes each
 * extension. Its description comes from the RES_cplusplus resource bundle, which is loaded once
 * when the class initializes. createDefaultKit yields a read-only CKit that reports this
 * language's MIME type.
 */
package com.mathworks.widgets.text.cplusplus;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public class CLanguage implements EditorLanguage {

    public static final EditorLanguage INSTANCE = new CLanguage();
    static final ResourceBundle BUNDLE;

    static {
        final String pkgName = CPlusPlusLanguage.class.getPackage().getName();
        // The package name comes from CPlusPlusLanguage, which is in this same package, so the
        // bundle resolves under com.mathworks.widgets.text.cplusplus.resources.
        BUNDLE = ResourceBundle.getBundle(pkgName + "." + "resources.RES_cplusplus");
    }
    
    @Override
    public boolean isMatchingExtension(String ext) {
        // Both tests must pass. The extension must be configured for this language, and its dotted
        // form, such as ".c" for "c", must pass FileUtils.isCFile.
        return FileUtils.isMatchingExtension(ext, EditorPreferences.getFileExtensions(this))
                && FileUtils.isCFile("." + ext);
    }

    @Override
    public String getInternalName() {
        return "C";
    }

    @Override
    public List<String> getDefaultExtensions() {
        return Arrays.asList("c", "cpp", "h", "hpp");
    }

    @Override
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.COMMON;
    }

    public String getMimeType() {
        return "text/x-c";
    }

    public String getName() {
        return "C/C++";
    }

    public String getDescription() {
        return BUNDLE.getString("description");
    }

    public CKit createDefaultKit() {
        // The anonymous kit reports "text/x-c" as its content type and is not modifiable.
        return new CKit() {

            public String getContentType() {
                return CLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
