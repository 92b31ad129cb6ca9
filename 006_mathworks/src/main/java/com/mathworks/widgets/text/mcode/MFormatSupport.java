/*
 * Supplies the M-language rules that the NetBeans formatter uses to decide which tokens count as
 * comments, whitespace or important, and how far each line is indented. indentLine is the entry
 * point: it inspects syntax marks around the line to detect continuation lines, turns that into an
 * indent adjustment, then asks findIndent for the column of the line's first non-whitespace token
 * and applies it with changeLineIndent. findIndent works from token numeric ids: it first looks
 * for an enclosing statement start, then handles two ids directly, and otherwise walks back
 * through important tokens, counting opened and closed blocks in shift-width steps. Function
 * tokens are counted according to the formatter's function indenting type. All statement lookups
 * through MTokenUtils share one cache map for the lifetime of the instance.
 */
package com.mathworks.widgets.text.mcode;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

public class MFormatSupport extends ExtFormatSupport {

    /**
     * The comment and whitespace tests compare tokens against this path by identity; the
     * one-argument constructor uses the M context path.
     */
    private TokenContextPath tokenContextPath;

    /**
     * Passed to every statement lookup, so cached results persist for the life of this object;
     * nothing here clears the map.
     */
    private final Map<TokenItem, TokenItem> fStatementCache;

    public MFormatSupport(FormatWriter formatWriter) {
        this(formatWriter, MTokenContext.contextPath);
    }

    public MFormatSupport(FormatWriter formatWriter, TokenContextPath tokenContextPath) {
        super(formatWriter);

        this.tokenContextPath = tokenContextPath;
        fStatementCache = new HashMap<>();
    }

    public TokenContextPath getTokenContextPath() {
        return tokenContextPath;
    }

    public boolean isComment(TokenItem token, int offset) {
        TokenID id = token.getTokenID();

        return isBlockComment(token) ||
               (token.getTokenContextPath() == tokenContextPath &&
               (id == MTokenContext.LINE_COMMENT ||
                id == MTokenContext.CPAD ||
                id == MTokenContext.PRAGMA));
    }

    public boolean isInsideBlockComment(TokenItem token) {
        TokenID id = token.getTokenID();

        return (token.getTokenContextPath() == tokenContextPath &&
                 id == MTokenContext.BLKCOM);
    }

    public boolean isBlockComment(TokenItem token) {
        TokenID id = token.getTokenID();

        return isInsideBlockComment(token) ||
               (token.getTokenContextPath() == tokenContextPath &&
                (id == MTokenContext.BLKEND ||id == MTokenContext.BLKSTART));
    }

    public TokenID getWhitespaceTokenID() {
        return MTokenContext.WHITESPACE;
    }

    public TokenContextPath getWhitespaceTokenContextPath() {
        return tokenContextPath;
    }

    public boolean canModifyWhitespace(TokenItem token) {
        // Compares against the fixed M context path rather than the field, so tokens from any
        // other path always return false.
        if (token.getTokenContextPath() == MTokenContext.contextPath) {
            final int id = token.getTokenID().getNumericID();

            // numeric ids of the tokens whose surrounding whitespace may be changed
            switch (id) {
                case 100 :
                case 101 :
                case 102 :
                case 103 :
                case 106 :
                case 108 :
                case 116 :
                    return true;
                default :
                    break;
            }
        }

        return false;
    }

    private TokenItem findStatementStartForEnd(final TokenItem token) {
        return MTokenUtils.findStatementStartForEnd(token, tokenContextPath, fStatementCache);
    }

    private boolean isANestedFunction(final TokenItem token) {
        // An id 1 token is treated as nested only when MTokenUtils.isNewStyle accepts the document
        // and findFunction finds an enclosing FUNCTION or NESTED match.
        if ((token.getTokenID().getNumericID() == 1)
            && MTokenUtils.isNewStyle((BaseDocument)getFormatWriter().getDocument())) {
            if (findFunction(token) != null) {
                return true;
            }
        }
        return false;
    }


    private boolean isAMethodsFunction(TokenItem token) {
        if ((token.getTokenID().getNumericID() == 1) &&
            (findMethods(token) != null)){
            return true;
        }
        return false;
    }

    private boolean isInsideNestedOrMethods(TokenItem token) {
        // True when the enclosing function token is itself nested or satisfies isAMethodsFunction.
        TokenItem containingFunction = findFunction(token);
        if ((containingFunction != null) && (isANestedFunction(containingFunction) ||
            isAMethodsFunction(containingFunction))) {
            return true;
        }
        return false;
    }

    private TokenItem findFunction(final TokenItem token) {
        // The search is delegated to MTokenUtils with id 1 and FUNCTION and NESTED as the accepted
        // token set.
        return findTokenFromAcceptableSet(token,
                                          1,
                                          new TokenID[]{MTokenContext.FUNCTION, MTokenContext.NESTED});

    }

    private TokenItem findMethods(final TokenItem token) {
        return findTokenFromAcceptableSet(token,
                                          30,
                                          new TokenID[]{MTokenContext.FUNCTION, MTokenContext.NESTED});
    }

    private TokenItem findTokenFromAcceptableSet(final TokenItem token,
                                                 final int tokenID,
                                                 final TokenID[] validTokenList) {

        return MTokenUtils.findTokenFromAcceptableSet(token, tokenID, validTokenList, tokenContextPath, fStatementCache);
    }

    private int getTokenIndent(final TokenItem token) {
        // Measures the visual column of the first non-whitespace token on the token's line, and
        // falls back to the token itself when none is found.
        FormatTokenPosition tokenPos = getPosition(token, 0);
        FormatTokenPosition firstNonWhitespace = findLineFirstNonWhitespace(tokenPos);

        if (firstNonWhitespace != null) {
            tokenPos = firstNonWhitespace;
        }

        return getVisualColumnOffset(tokenPos);
    }

    private int getIndentLevelBasedOnPos(final TokenItem token) {
        // A token that begins its line uses its own column; otherwise the indent is computed for
        // it as if it started a line, with no change added.
        FormatTokenPosition tokenPos = findLineFirstNonWhitespace(getPosition(token, 0));

        if (tokenPos.getToken() == token) {
            return getTokenIndent(token);
        } else {
            return findIndent(token, 0);
        }
    }

    /*
    * Computes the indentation for the line whose first token is given.
    * When the indent has to be derived from the preceding tokens,
    * indentChange is added to the result.
    */
    private int findIndent(TokenItem finalRelevantToken, int indentChange) {
        // The value -1 means not yet determined, and it triggers the backward scan below.
        int res = -1;
        if (finalRelevantToken != null) {
            // When an enclosing statement start is found, the line is indented relative to that
            // start.
            TokenItem iToken = MTokenUtils.findStatementStartForMid(finalRelevantToken, tokenContextPath, fStatementCache);
            if (iToken != null) {
                res = getIndentLevelBasedOnPos(iToken);
                // A start token with id 4 adds one shift width; for example, a start at column 4
                // with a shift width of 4 gives 8.
                if (iToken.getTokenID().getNumericID() == 4) {
                    res += getShiftWidth();
                }
            } else {
                int startToken = finalRelevantToken.getTokenID().getNumericID();
                switch (startToken) {
                    // A nested function indents one level past its enclosing function, and with
                    // AllFunctionIndent it aligns with that function; otherwise res stays -1 and
                    // the scan decides.
                    case 1:
                        if (isANestedFunction(finalRelevantToken)) {
                            iToken = findFunction(finalRelevantToken);
                            if (iToken != null) {
                                res = getIndentLevelBasedOnPos(iToken);
                                res += getShiftWidth();
                            }
                        } else if (getFunctionIndentingType().equals("AllFunctionIndent")) {
                            iToken = findFunction(finalRelevantToken);
                            if (iToken != null) {
                                res = getIndentLevelBasedOnPos(iToken);
                            }
                        }
                        break;
                    case 8:
                        // An id 8 token aligns with the statement start that
                        // findStatementStartForEnd pairs it with.
                        TokenItem startingToken = findStatementStartForEnd(finalRelevantToken);
                        if (startingToken != null) {
                            res = getIndentLevelBasedOnPos(startingToken);
                        }
                        break;
                }
            }
        }
        if (res < 0) {
            TokenItem tempToken = finalRelevantToken;
            // The scan begins at the nearest earlier important token; indentChange is added only
            // in this branch, so continuation adjustments never apply to the direct cases above.
            finalRelevantToken = findImportantToken(finalRelevantToken, null, true);
            if (tempToken == null) {
                getLastToken();
            }
            if (finalRelevantToken != null) {
                FormatTokenPosition relevantTokenPos = findLineFirstNonWhitespace(getPosition(finalRelevantToken, 0));
                int iCount = 0;
                // A block end that begins its own line gives the new line the same indent; under
                // Mixed or Classic indenting, closing a nested function removes one shift width
                // (under Mixed only when that function is not inside a nested or methods
                // function).
                if (MTokenUtils.isStatementBlockEnd(finalRelevantToken.getTokenID().getNumericID()) &&
                    finalRelevantToken == relevantTokenPos.getToken()) {
                    res = getTokenIndent(finalRelevantToken);
                    String funcIndentType = getFunctionIndentingType();
                    if (funcIndentType.equals("MixedFunctionIndent") ||
                        funcIndentType.equals("ClassicFunctionIndent")) {
                        TokenItem startingToken = findStatementStartForEnd(relevantTokenPos.getToken());
                        if (startingToken != null && isANestedFunction(startingToken) &&
                            (funcIndentType.equals("ClassicFunctionIndent") ||
                             !isInsideNestedOrMethods(startingToken))) {
                            res -= getShiftWidth();
                        }
                    }
                } else if (relevantTokenPos != null) {
                    // Walks important tokens backward on that line, bounded by its first
                    // non-whitespace token, keeping opened minus closed blocks in iCount; for
                    // example, a line at column 4 with one unclosed start and a shift width of 4
                    // gives 8.
                    TokenItem tokenQueue = finalRelevantToken;
                    while (tokenQueue != null) {
                        finalRelevantToken = tokenQueue;
                        if (isIndentBlockStart(finalRelevantToken.getTokenID().getNumericID())){
                            // Function starts are skipped unless AllFunctionIndent is set, or
                            // unless they are nested or methods functions under a non-Classic
                            // setting.
                            if (finalRelevantToken.getTokenID().getNumericID() == 1 &&
                                !getFunctionIndentingType().equals("AllFunctionIndent") &&
                                ((!isANestedFunction(finalRelevantToken) && !isAMethodsFunction(finalRelevantToken)) ||
                                 getFunctionIndentingType().equals("ClassicFunctionIndent"))) {
                                // don't add a function that we don't want to care about.
                            } else if (finalRelevantToken == relevantTokenPos.getToken()) {
                                // Any indent block start counts when it opens the line; elsewhere
                                // on the line only statement block starts count, so mid-statement
                                // starts are ignored there.
                                iCount++;
                            } else if (MTokenUtils.isStatementBlockStart(finalRelevantToken.getTokenID(). getNumericID())) {
                                iCount++;
                            }
                        } else if (MTokenUtils.isStatementBlockEnd(finalRelevantToken.getTokenID().getNumericID()) && finalRelevantToken != relevantTokenPos.getToken()) {
                            iCount--;
                            if (getFunctionIndentingType().equals("MixedFunctionIndent")) {
                                TokenItem startingToken = findStatementStartForEnd(finalRelevantToken);
                                if (startingToken != null && isANestedFunction(startingToken) && !isInsideNestedOrMethods(startingToken)) {
                                    iCount--;
                                }
                            }
                        }
                        tokenQueue = findImportantToken(finalRelevantToken, relevantTokenPos.getToken(), true);
                    }
                    res = getTokenIndent(finalRelevantToken) + (iCount * getShiftWidth());
                }
            }
            res += indentChange;
        }
        // Negative results clamp to 0, for example when a minus-one-shift continuation adjustment
        // is applied at column 0.
        if (res < 0) {
            res = 0;
        }
        return res;
    }

    /**
     * Indents a line based on the preceding lines, adjusting the indent
     * for continuation lines.
     */
    public FormatTokenPosition indentLine(FormatTokenPosition startToken, int startLine) {
        int changeIndent = 0;
        BaseDocument doc = (BaseDocument) getFormatWriter().getDocument();
        Utilities.MarkInfo leftMark = null;
        // A startLine of -1 means no line offset is known, which skips both continuation checks.
        if (startLine != -1) {
            leftMark = Utilities.getLeftSyntaxMark(doc, startLine);
        }
        Utilities.MarkInfo prevContinBlock = null;
        // Only the first line of a continuation block gets one extra shift width; later
        // continuation lines keep changeIndent at 0 and inherit that indent from the line above.
        if ((leftMark != null) && MLexer.isContinLine(((MSyntax.MStateInfo) leftMark.getStateInfo()).getStateInfo())) {
            boolean isFirstLineContin = true;
            if (leftMark.getStartPos() > 0) {
                prevContinBlock = Utilities.getLeftSyntaxMark(doc,
                    leftMark.getStartPos() - 1);
            }
            if ((prevContinBlock != null)
                && (prevContinBlock.getLineNum() - 1) >= 0) {
                if (MLexer.isContinLine(((MSyntax.MStateInfo) prevContinBlock.getStateInfo()).getStateInfo())) {
                    leftMark = prevContinBlock;
                    isFirstLineContin = false;
                }
            }
            if ((leftMark != null) && isFirstLineContin) {
                changeIndent = getShiftWidth();
            }
        } else if ((leftMark != null)
            && (leftMark.getStateInfo() != null)
            && !MLexer.isContinLine(((MSyntax.MStateInfo) leftMark.getStateInfo()).getStateInfo())) {
            try {
                boolean doneSearching = false;
                // non continuation line: walk back over blank lines to see
                // whether the previous statement ends in a continuation
                while (!doneSearching) {
                    int lineStart = Utilities.getRowStartFromLineOffset(doc,
                        leftMark.getLineNum() - 1);
                    boolean isLineWhite = Utilities.isRowWhite(doc, lineStart);
                    int startPos = leftMark.getStartPos();
                    // The search stops at the document start, at a continuation mark, or after a
                    // non-blank line.
                    leftMark = null;
                    if (startPos > 0) {
                        leftMark = Utilities.getLeftSyntaxMark(doc,
                            startPos - 1);
                    }
                    if (leftMark != null && leftMark.getStateInfo() != null
                        && MLexer.isContinLine(((MSyntax.MStateInfo) leftMark.getStateInfo()).getStateInfo())) {
                        changeIndent = -getShiftWidth();
                        doneSearching = true;
                    } else if (!isLineWhite || leftMark == null) {
                        doneSearching = true;
                    }
                }
            } catch (BadLocationException ex) {
                // The stack trace is printed only when the netbeans.debug.exceptions system
                // property is set; the adjustment found so far is kept.
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    ex.printStackTrace();
                }
            }
        }

        // A blank line has no first non-whitespace token, so the start token itself is used.
        FormatTokenPosition tPos = findLineFirstNonWhitespace(startToken);
        int currentIndent = 0;
        if (tPos != null) {
            currentIndent = findIndent(tPos.getToken(), changeIndent);
        } else {
            currentIndent = findIndent(startToken.getToken(), changeIndent);
        }
        FormatTokenPosition currPos = changeLineIndent(startToken, currentIndent);
        return currPos;
    }

    private boolean isIndentBlockStart(int startToken) {
        return (MTokenUtils.isStatementBlockStart(startToken) ||
                 MTokenUtils.isMidStatementStart(startToken));
    }



    @Override
    public boolean isImportant(TokenItem token, int pos) {

        // Whitespace and block comments are never important, and a line comment counts only when
        // it begins its line, so trailing comments do not affect indenting.
        if (isWhitespace(token, pos)) {
            return false;
        }
        if (isBlockComment(token)) {
            return false;
        }
        if (isComment(token, pos)) {
            FormatTokenPosition tPos = findLineFirstNonWhitespace(
                getPosition(token, pos));
            if (tPos.getToken() != token) {
                return false;
            }
        }

        return true;
    }

    private String getFunctionIndentingType() {
        // The formatter must be an MFormatter; the returned name selects one of the function
        // indenting modes compared in findIndent.
        return ((MFormatter)getFormatWriter().getFormatter()).getFunctionIndentingType();
    }

}
