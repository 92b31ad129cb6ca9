/*
 * Gives the shared MATLAB formatter M-specific answers about which function keywords get indented,
 * using the M token manager and lexer.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.MatlabFormatSupport;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.FormatWriter;

public class MFormatSupport extends MatlabFormatSupport {
    public MFormatSupport(FormatWriter writer) {
        super(MTokenManager.getInstance(), MLexer.getInstance(), writer);
    }

    @Override
    protected boolean isNestedFunction(TokenItem token) {
        // True only for a function keyword in a new-style document for which the manager's
        // findFunction search finds a match.
        return getManager().isFunctionToken(token.getTokenID()) && MTokenUtils.isNewStyle((BaseDocument) getFormatWriter().getDocument()) && getManager().findFunction(token, getStatementCache()) != null;
    }

    @Override
    protected boolean isIndentableFunction(TokenItem token) {
        return isNestedFunction(token) || isMethodsFunction(token);
    }

    private boolean isMethodsFunction(TokenItem token) {
        return getManager().isFunctionToken(token.getTokenID()) && findMethods(token) != null;
    }

    private TokenItem findMethods(TokenItem token) {
        // Searches from token for a FUNCTION or NESTED token, passing 30 and the statement cache;
        // null means no such token was found.
        return getManager().findTokenFromAcceptableSet(token, 30, new TokenID[] {MTokenContext.FUNCTION, MTokenContext.NESTED}, getStatementCache());
    }
}
