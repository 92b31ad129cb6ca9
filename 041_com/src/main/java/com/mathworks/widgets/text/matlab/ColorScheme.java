package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.TokenCategory;

/**
 * Abstract color scheme corresponding to the possible colors in a MATLAB file.
 *
 */
public interface ColorScheme
{
    /**
     * Coloring used to paint tokens of the given category.
     */
    Coloring getColor(TokenCategory id);
}
