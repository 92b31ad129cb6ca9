/*
 * Describes the plain-text editor language as one shared instance. It accepts every file
 * extension, lists no default extensions and has default priority. It reads its display name and
 * description from a resource bundle and creates a non-modifiable kit bound to its MIME type.
 */
package com.mathworks.widgets.text.plain;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Implementation of the standard MATLAB plain-text editor language capability.
 */
public class PlainLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new PlainLanguage();
    /**
     * Static fields initialize in order, so INSTANCE already exists here. getMimeType does not
     * touch BUNDLE, which is still null at this point.
     */
    public static final String PLAIN_MIME_TYPE = INSTANCE.getMimeType();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
        PlainLanguage.class.getPackage().getName() + ".resources.RES_plain");
    
    public boolean isMatchingExtension(final String arg0) {
        return true;
    }

    public String getInternalName() {
        return "Plain";
    }

    public List<String> getDefaultExtensions() {
        return Collections.emptyList();
    }

    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.DEFAULT;
    }

    public String getMimeType() {
        return "text/txt-MATLAB";
    }

    public String getName() {
        return BUNDLE.getString("name");
    }

    public String getDescription() {
        return BUNDLE.getString("description");
    }
    
    public PlainKit createDefaultKit() {
        // Each call returns a new anonymous kit.
        return new PlainKit() {
            @Override
            public String getContentType() {
                return PlainLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
