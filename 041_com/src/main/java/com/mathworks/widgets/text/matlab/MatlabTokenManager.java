/*
 * Declares the token queries the MATLAB editor relies on. It maps numeric codes to NetBeans
 * TokenIDs and sorts tokens into block starts, block ends, mid-statement keywords, comments,
 * function and switch tokens. It also walks a token chain to match a block's start with its end or
 * to locate the enclosing function.
 */
package com.mathworks.widgets.text.matlab;

import java.util.Map;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

public interface MatlabTokenManager {
    /**
     * Maps a numeric token code to its NetBeans TokenID.
     */
    TokenID getTokenID(final int num);

    boolean isImplicitEOL(final int num);

    boolean isStatementBlockStart(final TokenID token);

    boolean isStatementBlockEnd(final TokenID token);

    boolean isMidStatementStart(final TokenID token);

    /**
     * Takes the document as well as the token, so the answer may depend on the document's contents
     * and not only on the token ID.
     */
    boolean isFunctionWithoutEnd(final TokenID token, final BaseDocument doc);

    boolean isCommentToken(final TokenID token);
    boolean isBlockCommentToken(final TokenID token);
    boolean isCodepadToken(final TokenID token);

    boolean isBlockCommentStartOrEnd(TokenID token);

    boolean canModifyWhitespace(final TokenID t);

    TokenItem findStatementStartForMid(final TokenItem tokenItem, final Map<TokenItem, TokenItem> tokenProxy);

    boolean isSwitchToken(final TokenID token);

    boolean isEndToken(final TokenID token);

    boolean isFunctionToken(final TokenID token);

    boolean isBadCharacterToken(TokenID tokenId);

    TokenItem findFunction(final TokenItem startToken, final Map<TokenItem, TokenItem> tokenProxy);

    TokenContextPath getTokenContextPath();

    TokenID[] getBracketSkipTokens();

    /**
     * Overloaded with a form that also takes a tokenProxy map, as the mid-statement finder is.
     */
    TokenItem findStatementStartForEnd(final TokenItem endToken);

    TokenItem findStatementStartForEnd(final TokenItem t, final Map<TokenItem, TokenItem> tokenProxy);

    TokenItem findStatementStartForMid(final TokenItem t);
    TokenItem findEndForStatementStart(final TokenItem startTok);

    /**
     * Walks from startTok in the given direction and returns a token whose ID is in acceptableSet;
     * how direction is encoded is left to implementations.
     */
    TokenItem findTokenFromAcceptableSet(final TokenItem startTok, final int direction, final TokenID[] acceptableSet, final Map<TokenItem, TokenItem> tokenProxy);

    TokenID getIdentifierToken();

    TokenID getWhitespaceToken();
}
