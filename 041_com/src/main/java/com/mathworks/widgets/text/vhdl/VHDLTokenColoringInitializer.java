/*
 * Chooses the editor coloring for each VHDL token category by its numeric id, which
 * VHDLTokenContext defines, and passes VHDLSyntaxHighlighting to the base initializer as the
 * source of the color settings.
 */
package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWTokenColoringInitializer;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.TokenCategory;

/** 
 * Token coloring initializer for VHDL kit.
 */
public class VHDLTokenColoringInitializer extends MWTokenColoringInitializer
{
    public VHDLTokenColoringInitializer()
    {
        super(VHDLSyntaxHighlighting.INSTANCE);
    }
    
    public Coloring doGetTokenColoring(TokenCategory tokenCategory)
    {
        Coloring ret;
        // The id is compared against the VHDLTokenContext constants; identifiers, valid chars,
        // white space and line ends share the empty coloring, so they keep the default text look.
        final int tokenIndex = tokenCategory.getNumericID();

        switch (tokenIndex) {
            case VHDLTokenContext.IDENTIFIER_ID:
            case VHDLTokenContext.VALID_CHAR_ID:
            case VHDLTokenContext.WHITE_SPACE_ID:
            case VHDLTokenContext.END_OF_LINE_ID:
                ret = SettingsDefaults.emptyColoring;
                break;
            case VHDLTokenContext.KEYWORD_ID:
                // Only the foreground is set, read from the color current at the time of the call,
                // so a changed preference shows up the next time a coloring is built.
                ret = new Coloring(null, VHDLSyntaxHighlighting.KEYWORD.getCurrentColor(), null);
                break;
            case VHDLTokenContext.LINE_COMMENT_ID:
                ret = new Coloring(null, VHDLSyntaxHighlighting.COMMENT.getCurrentColor(), null);
                break;
            case VHDLTokenContext.STRING_LITERAL_ID:
                ret = new Coloring(null, VHDLSyntaxHighlighting.STRING.getCurrentColor(), null);
                break;
            case VHDLTokenContext.OPERATOR_ID:
                ret = new Coloring(null, VHDLSyntaxHighlighting.OPERATOR.getCurrentColor(), null);
                break;
            // Any id not listed gets the errors coloring.
            default: {
                ret = EditorPrefsAccessor.getErrorsColoring();
            }
        }

        return ret;
    }    
}
