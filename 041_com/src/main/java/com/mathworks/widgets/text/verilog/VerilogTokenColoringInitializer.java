/*
 * Maps each Verilog token category to the coloring the editor paints it with, reading the current
 * colors from VerilogSyntaxHighlighting on every call. Comments, strings, keywords and operators
 * get their own foreground color; identifiers, punctuation, whitespace and line ends get the empty
 * coloring; any other category gets the error coloring.
 */
package com.mathworks.widgets.text.verilog;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWTokenColoringInitializer;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.TokenCategory;

public class VerilogTokenColoringInitializer extends MWTokenColoringInitializer {

    public VerilogTokenColoringInitializer() {
        super(VerilogSyntaxHighlighting.INSTANCE);
    }

    /**
     * The switch uses the numeric IDs declared in VerilogTokenContext, so a new token ID must be
     * added here or it is drawn with the error coloring.
     */
    public Coloring doGetTokenColoring(TokenCategory tokenCategory) {
        switch(tokenCategory.getNumericID()) {
        case VerilogTokenContext.LINE_COMMENT_ID:
        case VerilogTokenContext.BLOCK_COMMENT_ID:                              
            // A new Coloring is built on each call, so a color changed in preferences is picked up
            // the next time colorings are requested; only the foreground is given, font and
            // background are null.
            return new Coloring(null, VerilogSyntaxHighlighting.COMMENT.getCurrentColor(), null);                
        case VerilogTokenContext.STRING_LITERAL_ID:
            return new Coloring(null, VerilogSyntaxHighlighting.STRING.getCurrentColor(), null);                
        case VerilogTokenContext.KEYWORD_ID:                
            return new Coloring(null, VerilogSyntaxHighlighting.KEYWORD.getCurrentColor(), null);
        case VerilogTokenContext.OPERATOR_ID:
            return new Coloring(null, VerilogSyntaxHighlighting.OPERATOR.getCurrentColor(), null);
        case VerilogTokenContext.IDENTIFIER_ID:
        case VerilogTokenContext.VALID_CHAR_ID:
        case VerilogTokenContext.WHITE_SPACE_ID:
        case VerilogTokenContext.END_OF_LINE_ID:
            // These tokens get no coloring of their own.
            return SettingsDefaults.emptyColoring;
        default:
            return EditorPrefsAccessor.getErrorsColoring();
        }
    }
}
