/*
 * Chooses the coloring the NetBeans settings system uses for each token. Subclasses map a token
 * category to a Coloring through doGetTokenColoring, and getTokenColoring adds two overrides on
 * top of that. A printing request always gets the shared print-coloring evaluator. When syntax
 * highlighting is turned off for the given highlighting, any custom coloring is replaced by the
 * empty coloring.
 */
package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.STPPrefsManager;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

public abstract class MWTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {
    private final EditorSyntaxHighlighting fHighlighting;

    protected MWTokenColoringInitializer(final EditorSyntaxHighlighting highlighting) {
        super(highlighting.getTokenContext());
        // super must run first, so a null highlighting fails inside getTokenContext before this
        // check is reached.
        Validate.notNull(highlighting, "highlighting");
        fHighlighting = highlighting;
    }

    public final Object getTokenColoring(final TokenContextPath tokenContextPath,
                                         final TokenCategory tokenIDOrdinal,
                                         final boolean printingSet) {
        if (printingSet) {
            return STPPrefsManager.getPrintColoringEvaluator();
        }
        // The subclass is asked even when highlighting is off, because whether its answer is null
        // decides what is returned below.
        final Coloring coloring = doGetTokenColoring(tokenIDOrdinal);
        if (!EditorPreferences.isSyntaxHighlightingEnabled(fHighlighting)) {
            // We are swapping out custom token colors for SettingsDefaults.emptyColoring
            // If there wasn't a custom token color, we don't need to change that
            return coloring == null ? null : SettingsDefaults.emptyColoring;
        }
        return coloring;
    }

    protected abstract Coloring doGetTokenColoring(TokenCategory token);
}
