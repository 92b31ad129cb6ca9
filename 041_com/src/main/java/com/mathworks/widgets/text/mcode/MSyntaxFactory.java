/*
 * Builds MatlabSyntax objects for M code from the shared MTokenManager and MLexer singletons and
 * the MTokenContext path; the editor and command-line variants differ only in the lexer's starting
 * state and the editor flag.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.MatlabState;
import com.mathworks.widgets.text.matlab.MatlabSyntax;

public class MSyntaxFactory {

    public static MatlabSyntax createEditorSyntax() {
        return createSyntax(MLexer.getInstance().getInitialTokenizerState(), true);
    }

    public static MatlabSyntax createCommandLineSyntax() {
        return createSyntax(MLexer.getInstance().getCommandLineInitialTokenizerState(), false);
    }

    private static MatlabSyntax createSyntax(MatlabState state, boolean isEditor) {
        return new MatlabSyntax(MTokenManager.getInstance(), MLexer.getInstance(), MTokenContext.contextPath, state, isEditor);
    }
}
