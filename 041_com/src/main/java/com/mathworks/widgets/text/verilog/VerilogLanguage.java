/*
 * Describes Verilog as an editor language: its display and internal names, the default "v"
 * extension, MIME type, priority and a localized description read from a resource bundle. The
 * shared INSTANCE is what VerilogSyntaxHighlighting reports as its language. createDefaultKit
 * builds a read-only VerilogKit whose content type follows this language's MIME type.
 */
package com.mathworks.widgets.text.verilog;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * EditorLanguage for Verilog
 */
public class VerilogLanguage implements EditorLanguage {
    // --------------------------------------------------------------------------
    public static final EditorLanguage INSTANCE = new VerilogLanguage();

    /**
     * Loaded during class initialization from the resources subpackage. If the bundle cannot be
     * found, loading VerilogLanguage fails with a MissingResourceException inside the initializer
     * error.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(VerilogLanguage.class.getPackage().getName() + ".resources.RES_verilog"); //$NON-NLS-1$

    @Override
    public boolean isMatchingExtension(final String extension) {
        // Matches against the extension list stored in editor preferences for this language, not
        // against the fixed list from getDefaultExtensions.
        return FileUtils.isMatchingExtension(extension, EditorPreferences.getFileExtensions(this));
    }

    // --------------------------------------------------------------------------
    @Override
    public String getInternalName() {
        return "Verilog";
    }

    @Override
    public List<String> getDefaultExtensions() {
        return Arrays.asList("v");
    }

    @Override
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.COMMON;
    }

    @Override
    public String getMimeType() {
        return "text/verilog-MATLAB";
    }

    @Override
    public String getName() {
        return "Verilog";
    }

    @Override
    public String getDescription() {
        return BUNDLE.getString("description");
    }

    @Override
    public VerilogKit createDefaultKit()
    {
        // Anonymous subclass that supplies the content type VerilogKit leaves open, taken from
        // getMimeType. It reports itself as not modifiable.
        return new VerilogKit()
        {
            @Override
            public String getContentType()
            {
                return VerilogLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable()
            {
                return false;
            }
        };
    }


}
