/*
 * Describes VHDL to the editor: its name, MIME type, default extensions vhd and vhdl, priority and
 * a localized description read from a resource bundle. Extension matching checks the extension
 * list that EditorPreferences holds for this language, not the default list directly.
 * createDefaultKit gives a read-only VHDLKit whose content type follows this language's MIME type.
 */
package com.mathworks.widgets.text.vhdl;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public class VHDLLanguage implements EditorLanguage {

    /**
     * Shared instance; VHDLSyntaxHighlighting reads its internal name and returns it as its
     * language.
     */
    public static final EditorLanguage INSTANCE = new VHDLLanguage();
    
    /**
     * Loaded when the class is initialized; if the bundle cannot be found,
     * ResourceBundle.getBundle throws MissingResourceException and the class fails to load.
     */
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle(VHDLLanguage.class.getPackage().getName() + ".resources.RES_vhdl"); //NOI18N         
    
    public VHDLLanguage() {
    }

    public boolean isMatchingExtension(String extension) {
        // Passes this language so the preference lookup returns the extensions configured for
        // VHDL.
        return FileUtils.isMatchingExtension(extension, EditorPreferences.getFileExtensions(this));
    }

    public String getInternalName() {
        // VHDLSyntaxHighlighting passes this value to each of its colors.
        return "VHDL";                                     //NOI18N
    }

    public List<String> getDefaultExtensions() {
        return Arrays.asList("vhd", "vhdl");               //NOI18N
    }

    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.COMMON;
    }

    public String getMimeType() {
        return "text/vhdl-MATLAB";                         //NOI18N
    }

    public String getName() {
        return "VHDL";                                     //NOI18N
    }

    public String getDescription() {
        // ResourceBundle.getString throws MissingResourceException if the key is absent.
        return BUNDLE.getString("description");             //NOI18N
    }

    /**
     * Creates a read-only VHDLKit whose content type is this language's MIME type.
     *
     * @return a default VHDLKit object
     */
    public VHDLKit createDefaultKit() {
        return new VHDLKit() {
            @Override
            public String getContentType() {
                // Delegates to the outer language so the kit's content type always matches
                // getMimeType.
                return VHDLLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
