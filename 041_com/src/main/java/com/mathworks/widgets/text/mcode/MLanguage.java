/*
 * Describes the MATLAB editor language: its name, MIME type, priority, description and file
 * extensions, and it builds a read-only default kit. Extension checks read the user's stored
 * extension preference. When the MLX feature is on, they first run a one-time migration that adds
 * mlx to that stored preference.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.services.Prefs;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.IOCase;

public class MLanguage implements EditorLanguage {

    /**
     * A public static member for convenience, allowing utility methods
     * access to the mime-type and name from the {@link MLanguage} instance.
     */
    public static final EditorLanguage INSTANCE = new MLanguage();
    
    /**
     * A public static member for convenience to allow external utility classes access to the
     * mime-type (from the {@link MLanguage} instance) for MATLAB.
     */
    public static final String M_MIME_TYPE = INSTANCE.getMimeType();

    /**
     * Only getDescription reads this bundle; getMimeType does not, so M_MIME_TYPE, which is set
     * before this field, does not depend on it.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MLanguage.class.getPackage().getName() + ".resources.RES_mcode");
    private static final String MLX_FILE_EXTENSION = "mlx";
    /**
     * Preference flag that records that the mlx migration has already been attempted.
     */
    public static final String HAS_APPENDED_MLX_TO_FILE_EXTENSIONS_KEY = "HasAppendedMlxToFileExtensionsKey";

    /**
     * mlx is added to the list whenever it is missing, whatever the feature check returns, so an
     * mlx extension always matches. Comparison ignores case, so M matches m.
     */
    public boolean isMatchingExtension(final String ext) {

        if (MlxFileUtils.isMlxEnabled()) {
            appendMlxFileExtensionToPreferences();
        }

        List<String> extensions = new ArrayList<String>();
        extensions.addAll(EditorPreferences.getFileExtensions(this));
        if (!extensions.contains(MLX_FILE_EXTENSION)) {
            extensions.add(MLX_FILE_EXTENSION);
        }

        for (String oneExt : extensions) {
            if (IOCase.INSENSITIVE.checkEquals(ext, oneExt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is set even when no extension preference is stored or mlx is already present, so
     * the migration is attempted only once. The stored value is a semicolon-separated list: m;mat
     * becomes m, mat, mlx.
     */
    private static void appendMlxFileExtensionToPreferences() {

        assert MlxFileUtils.isMlxEnabled() : "appendMlxFileExtensionToPreferences should only be called when the MLX feature is on.";

        // Only attempt once to append MLX file extension to the preferences.
        if (Prefs.getBooleanPref(HAS_APPENDED_MLX_TO_FILE_EXTENSIONS_KEY, false)) {
            return;
        }

        // Read the File Extensions preference value directly from the preferences.
        final String key = EditorPreferences.generateFileExtensionsPrefKey(MLanguage.INSTANCE);
        final String val = Prefs.getStringPref(key, null);
        if (val != null) {
            List<String> extensions = Arrays.asList(val.split(";"));
            if (!extensions.contains(MLX_FILE_EXTENSION)) {
                List<String> newExtensions = new ArrayList<String>(extensions);
                newExtensions.add(MLX_FILE_EXTENSION);

                EditorPreferences.setFileExtensions(MLanguage.INSTANCE, newExtensions);
            }
        }
        Prefs.setBooleanPref(HAS_APPENDED_MLX_TO_FILE_EXTENSIONS_KEY, true);
    }

    public String getInternalName() {
        return "MATLAB";
    }

    /**
     * The defaults are m, plus mlx only when the feature is on.
     */
    public List<String> getDefaultExtensions() {
        List<String> exts = new ArrayList<String>();
        exts.add("m");
        if (MlxFileUtils.isMlxEnabled()) {
            exts.add(MLX_FILE_EXTENSION);
        }
        return exts;
    }

    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.PREFERRED;
    }

    public String getMimeType() {
        return "text/m-MATLAB";
    }

    public String getName() {
        return "MATLAB";
    }

    public String getDescription() {
        return BUNDLE.getString("description");
    }

    /**
     * Anonymous MKit that reports this language's MIME type and is not modifiable.
     */
    public MKit createDefaultKit() {
        return new MKit() {
            @Override
            public String getContentType() {
                return MLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
