/*
 * Turns a token category into the coloring the editor draws it with. A fixed set of numeric
 * category IDs get the library's empty coloring, and any other ID is looked up in a token color
 * map.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.matlab.ColorScheme;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.TokenCategory;

public class MColorScheme implements ColorScheme
{
    private final MTokenColorMap fMap;
    
    public MColorScheme()
    {
        // One map is built per scheme and reused for every lookup.
        fMap = new MTokenColorMap();
    }
    
    @Override
    public Coloring getColor(TokenCategory category)
    {
        switch (category.getNumericID())
        {
            // categories drawn without any coloring of their own
            case 40:
            case 100:
            case 116:
            case 334:
            case 335:
            case 339:
                {
                    return SettingsDefaults.emptyColoring;
                }
            default:
                {
                    SyntaxHighlightingColor hiliteColor = fMap.getColor(category.getNumericID());
                    // Only the foreground is taken from the map, with font and background passed
                    // as null; a category the map lacks yields null.
                    return hiliteColor == null ? null
                                               : new Coloring(null,
                                                              hiliteColor.getCurrentColor(),
                                                              null);
                }
        }
    }
}
