/*
 * Supplies editor settings for one kit class. When NetBeans asks for the settings map of that
 * exact class, it adds token colours built from the given highlighting and colour scheme. It also
 * sets the highlighting's token context as the token context list and stores the default indenting
 * and function indenting style names. Both defaults are read from the editor preferences once,
 * when the class is loaded, so later preference changes do not alter them here. Maps for any other
 * kit class are left untouched.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.util.Map;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

/**
 * Settings Initializer used to initialize {@link MatlabEditorKit}
 * 
 */
public class MatlabSettingsInitializer extends Settings.AbstractInitializer {

    private static final IndentingStyle DEFAULT_FORMATTING_TYPE = EditorPreferences
            .getIndentingStyle(MLanguage.INSTANCE);

    private static final MatlabFunctionIndentingScheme DEFAULT_FUNCTION_INDENTING_TYPE = MatlabFunctionIndentingScheme
            .lookup(EditorPrefsAccessor.getMFunctionIndentMode());

    private final Class<?> fKitClass;

    private EditorSyntaxHighlighting fHighlighting;

    private ColorScheme fColorScheme;

    public MatlabSettingsInitializer(final String name, final Class<?> kitClass,
            final EditorSyntaxHighlighting highlighting, final ColorScheme colorscheme) {

        super(name);

        // All three arguments are required; a null fails here before any field is set.
        Validate.notNull(kitClass, "kitClass");
        Validate.notNull(highlighting, "highlighting");
        Validate.notNull(colorscheme, "colorscheme");

        fKitClass = kitClass;
        fHighlighting = highlighting;
        fColorScheme = colorscheme;
    }

    @Override
    public void updateSettingsMap(final Class kitClass, final Map map) {
        // Identity comparison: only the class given to the constructor matches, not a subclass of
        // it.
        if (kitClass == fKitClass) {

            // Update colors
            new MatlabTokenColoringInitializer(fHighlighting, fColorScheme).
                updateSettingsMap(kitClass, map);

            // Update Token Context List
            SettingsUtil.updateListSetting(map, "token-context-list",
                    new TokenContext[] { fHighlighting.getTokenContext() });

            // Update indenting defaults
            map.put("function-indenting-type", DEFAULT_FUNCTION_INDENTING_TYPE
                    .getInternalName());
            // Both values are stored as internal names, the string form the settings map holds.
            map.put("indenting-type", DEFAULT_FORMATTING_TYPE.getInternalName());

        }
    }

    protected Class<?> getKitClass() {
        return fKitClass;
    }
}
