/*
 * Supplies editor token colorings from a ColorScheme. The superclass is built from the syntax
 * highlighting, and each coloring request is answered by looking up the token category in the
 * scheme given here.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.MWTokenColoringInitializer;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.TokenCategory;

public final class MatlabTokenColoringInitializer extends MWTokenColoringInitializer {
    private final ColorScheme fScheme;

    public MatlabTokenColoringInitializer(EditorSyntaxHighlighting highlighting, ColorScheme colorScheme) {
        super(highlighting);
        // A null scheme is rejected at construction, so doGetTokenColoring never has to check for
        // it.
        Validate.notNull(colorScheme, "colorScheme");

        fScheme = colorScheme;
    }

    @Override
    public Coloring doGetTokenColoring(TokenCategory tokenCategory) {
        return fScheme.getColor(tokenCategory);
    }
}
