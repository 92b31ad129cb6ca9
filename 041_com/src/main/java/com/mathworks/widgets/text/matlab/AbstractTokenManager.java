/*
 * Pairs block-start tokens with their end tokens by walking a linked token list, relying on the
 * start, end and mid classifications that subclasses provide. The backward search hops from one
 * block-related token to the previous one, counts only tokens in this manager's context path, and
 * can record each hop in a map the caller supplies. A nesting counter skips over complete inner
 * blocks. findTokenFromAcceptableSet checks the given token first, then keeps the matched start
 * only if its numeric ID is the one requested.
 */
package com.mathworks.widgets.text.matlab;

import java.util.Map;

import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.FormatSupport;

public abstract class AbstractTokenManager implements MatlabTokenManager {

    /**
     * Use this method to find starting token for a for-if-while-end style block.
     * @param endToken   End token from which to track the starting statement
     * @return  The token that starts the statement to which the end token belongs
     */
    public TokenItem findStatementStartForEnd(TokenItem endToken) {
        return findStatementStartForEnd(endToken, null);
    }

    /**
     * Each hop lands on the previous block-related token. For example, for "if … for … end end",
     * starting from the last end: the inner end makes nesting 1, the for brings it back to 0, and
     * the if is returned. Mid tokens such as else count as neither start nor end, so they are
     * passed over. Returns null once the search passes the first token.
     */
    public TokenItem findStatementStartForEnd(TokenItem endToken, Map<TokenItem, TokenItem> lastSubBlockStartCache) {
        TokenItem t = endToken;
        int nesting = 0;
        while (true) {
            t = findStatement(t, lastSubBlockStartCache);
            if (t == null) {
                break;
            }

            if (isStatementBlockStart(t.getTokenID())) {
                if (nesting == 0) {
                    return t;
                }
                if (--nesting < 0) {
                    return null;
                }
            } else if (isStatementBlockEnd(t.getTokenID())) {
                nesting++;
            }
        }
        return null;
    }

    /**
     * @param midToken   mid block token for which starting statement should be tracked.
     * @return  The token that starts the statement block (or mid-block) to which the input token belongs.
     */
    public TokenItem findStatementStartForMid(TokenItem midToken) {
        return findStatementStartForMid(midToken, null);
    }

    /**
     * Searches forward and ignores context path. An inner start drives nesting negative, and its
     * matching end brings it back to 0; the first end found at nesting 0 is returned. For example,
     * for "if while end end", the while sets −1, the first end sets 0, and the second end is
     * returned. Mid tokens are ignored.
     */
    public TokenItem findEndForStatementStart(TokenItem stmtStart) {
        assert stmtStart != null : "Input tooken to findEndForStatementStart should not be null";
        // Skip possible inner stmt-ends/starts which balance each other
        int nesting = 0;
        for (TokenItem t = stmtStart.getNext(); t != null; t = t.getNext()) {
            if (isStatementBlockEnd(t.getTokenID())) {
                if (nesting == 0) {
                    return t;
                } else {
                    nesting++;
                }
            } else if (isStatementBlockStart(t.getTokenID())) {
                nesting--;
            }
        }
        return null;
    }

    /**
     * The cache maps the starting token to the block-related token found before it. Only hits are
     * stored, so a search that finds nothing is repeated on every call. The context path is
     * compared by reference.
     */
    private TokenItem findStatement(TokenItem token, Map<TokenItem, TokenItem> lastSubBlockStartCache) {
        assert token != null : "Input token to findStatement should not be null";
        TokenItem saved = lastSubBlockStartCache != null ? lastSubBlockStartCache.get(token) : null;
        if (saved != null) {
            return saved;
        } else {
            TokenItem t;
            // Walks backward and stops at the first start, end or mid token in this context path;
            // if it reaches the list head, t ends up null.
            for (t = token.getPrevious(); t != null; t = t.getPrevious()) {
                if (t.getTokenContextPath() == getTokenContextPath() && (isStatementBlockStart(t.getTokenID())
                        || isStatementBlockEnd(t.getTokenID()) || isMidStatementStart(t.getTokenID()))) {
                    if (lastSubBlockStartCache != null) {
                        lastSubBlockStartCache.put(token, t);
                    }

                    break;
                }
            }

            return t;
        }
    }

    public TokenItem findTokenFromAcceptableSet(TokenItem tokenForWhichParentNeeded, int parentTokenId,
                                                TokenID[] acceptableTokens, Map<TokenItem, TokenItem> lastSubBlockStartCache) {
        boolean tokenAccepted = false;
        if (tokenForWhichParentNeeded != null) {
            // The loop has an empty body: its update both tests the current acceptable ID and
            // advances the index, and the loop stops at the first match.
            for (int accTkCount = 0; accTkCount != acceptableTokens.length && !tokenAccepted; tokenAccepted =
                    FormatSupport.tokenEquals(tokenForWhichParentNeeded, acceptableTokens[accTkCount], this.getTokenContextPath()),
                    ++accTkCount) {
            }
        }

        // A null token, an empty acceptable set or no match all throw IllegalArgumentException.
        if (!tokenAccepted) {
            throw new IllegalArgumentException(
                    "Cannot accept " + tokenForWhichParentNeeded + " when searching for ID " + parentTokenId);
        } else {
            return this.findSpecialTokenID(parentTokenId, tokenForWhichParentNeeded, lastSubBlockStartCache);
        }
    }

    private TokenItem findSpecialTokenID(int specialTokenID, TokenItem tokenForWhichSpecialToken, Map<TokenItem, TokenItem> lastSubBlockStartCache) {
        TokenItem specialTokenItem = this.findStatementStartForEnd(tokenForWhichSpecialToken, lastSubBlockStartCache);
        // The matched block start is kept only if its numeric ID equals the requested one;
        // otherwise the result is null.
        specialTokenItem = specialTokenItem != null && specialTokenItem.getTokenID().getNumericID() == specialTokenID ? specialTokenItem : null;
        return specialTokenItem;
    }
}
