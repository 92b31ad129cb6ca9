/*
 * Turns each VRML token id into an editor Coloring whose foreground is the current color of the
 * matching VRMLSyntaxHighlighting constant; unknown tokens, whitespace and line ends fall through
 * to an empty coloring.
 */
package com.mathworks.toolbox.sl3d.meditor;

import com.mathworks.widgets.text.MWTokenColoringInitializer;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.TokenCategory;

public class VRMLTokenColoringInitializer extends MWTokenColoringInitializer {
    public VRMLTokenColoringInitializer() {
        // Registers the VRML highlighting description with the base initializer.
        super(VRMLSyntaxHighlighting.INSTANCE);
    }

    /**
     * The color is read on every call rather than cached, so the result reflects whatever
     * getCurrentColor reports at that moment; font and background stay null.
     */
    public Coloring doGetTokenColoring(final TokenCategory token) {
        switch(token.getNumericID()) {
        case VRMLTokenContext.KEYWORD_ID:
            return new Coloring(null, VRMLSyntaxHighlighting.KEYWORD.getCurrentColor(), null);
        case VRMLTokenContext.NODE_KEYWORD_ID:
            return new Coloring(null, VRMLSyntaxHighlighting.NODE_KEYWORD.getCurrentColor(), null);
        case VRMLTokenContext.FIELD_KEYWORD_ID:
            return new Coloring(null, VRMLSyntaxHighlighting.FIELD_KEYWORD.getCurrentColor(), null);
        case VRMLTokenContext.DATA_TYPE_KEYWORD_ID:
            return new Coloring(null, VRMLSyntaxHighlighting.DATA_TYPE_KEYWORD.getCurrentColor(), null);
        case VRMLTokenContext.TERMINAL_SYMBOL_ID:
            return new Coloring(null, VRMLSyntaxHighlighting.TERMINAL_SYMBOL.getCurrentColor(), null);
        case VRMLTokenContext.COMMENT_ID:
            return new Coloring(null, VRMLSyntaxHighlighting.COMMENT.getCurrentColor(), null);
        case VRMLTokenContext.STRING_ID:
            return new Coloring(null, VRMLSyntaxHighlighting.STRING.getCurrentColor(), null);
        // Unknown-token, whitespace and end-of-line ids land here.
        default:
            return SettingsDefaults.emptyColoring;
        }
    }
}
