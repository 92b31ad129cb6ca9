package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWTokenColoringInitializer;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.TokenCategory;

public class TLCTokenColoringInitializer extends MWTokenColoringInitializer {
    public TLCTokenColoringInitializer() {
        super(TLCSyntaxHighlighting.INSTANCE);
    }

    protected Coloring doGetTokenColoring(TokenCategory category) {
        // Cases are TLCTokenContext numeric IDs. 2 and 5 are command escape and command, 3 and 4
        // are comments, 1 and 6 are white space and C code left uncoloured, 7 and 11 are token
        // expansions, and 8 and 9 are strings. 10, the end of line, and any unknown ID get error
        // colouring.
        switch(category.getNumericID()) {
        case 2:
        case 5:
            return new Coloring(null, TLCSyntaxHighlighting.COMMAND.getCurrentColor(), null);
        case 3:
        case 4:
            return new Coloring(null, TLCSyntaxHighlighting.COMMENT.getCurrentColor(), null);
        case 1:
        case 6:
            return SettingsDefaults.emptyColoring;
        case 7:
        case 11:
            return new Coloring(null, TLCSyntaxHighlighting.TOKEN_EXPANSION.getCurrentColor(), null);
        case 8:
        case 9:
            return new Coloring(null, TLCSyntaxHighlighting.STRING.getCurrentColor(), null);
        case 10:
        default:
            return EditorPrefsAccessor.getErrorsColoring();
        }
    }
}
