/*
 * Computes MATLAB indentation for the format writer. indentLine first works out an extra shift
 * from line-continuation ("...") syntax marks and then asks findIndent for the column. findIndent
 * aligns a token with its opening statement for mid keywords and ends, or with a parent function.
 * Otherwise it counts the block starts and ends on the nearest important line above.
 * fStatementCache is handed to every token-manager lookup. Subclasses decide which functions are
 * nested or indentable, and the function indenting scheme is read from the MatlabFormatter on each
 * use.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.util.Log;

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

public abstract class MatlabFormatSupport extends ExtFormatSupport
{
    private final MatlabTokenManager fManager;
    /**
     * Passed to every findFunction and findStatementStart* call and never cleared here, so entries
     * last as long as this support object.
     */
    private final Map<TokenItem, TokenItem> fStatementCache;
    private final MatlabLexer fLexer;

    public MatlabFormatSupport(MatlabTokenManager manager, MatlabLexer lexer, FormatWriter formatWriter)
    {
        super(formatWriter);
        fManager = manager;
        fLexer = lexer;
        fStatementCache = new HashMap<TokenItem, TokenItem>();
    }

    public final boolean isComment(TokenItem item, int spaceCount)
    {
        // Only tokens in this language's context path count, so tokens from another embedded
        // context are not comments here; spaceCount is not used.
        return item != null
            && item.getTokenID() != null
            && item.getTokenContextPath() == getTokenContextPath()
            && fManager.isCommentToken(item.getTokenID());
    }

    protected abstract boolean isNestedFunction(TokenItem firstCommand);

    protected abstract boolean isIndentableFunction(TokenItem command);

    public final boolean canModifyWhitespace(TokenItem token)
    {
        return token.getTokenContextPath() == fManager.getTokenContextPath() && fManager.canModifyWhitespace(token.getTokenID());
    }

    public final TokenContextPath getWhitespaceTokenContextPath()
    {
        return getTokenContextPath();
    }

    public final boolean isInsideBlockComment(TokenItem token)
    {
        return token.getTokenContextPath() == getTokenContextPath() && fManager.isBlockCommentToken(token.getTokenID());
    }

    public final boolean isImportant(TokenItem token, int spaceCount)
    {
        assert token != null : "Token passed in cannot be null";
        // Whitespace is unimportant unless the manager marks it as a codepad token.
        if (isWhitespace(token, spaceCount) && !fManager.isCodepadToken(token.getTokenID())) {
            return false;
        }

        if (isBlockComment(token)) {
            return false;
        }

        // A comment matters only when it is the first non-whitespace token on its line. A trailing
        // comment such as "x = 1; % note" is skipped.
        if (isComment(token, spaceCount)) {
            FormatTokenPosition pos = findLineFirstNonWhitespace(getPosition(token, spaceCount));
            if (pos.getToken() != token) {
                return false;
            }
        }

        return true;
    }

    private boolean isInsideIndentableFunction(TokenItem token)
    {
        TokenItem function = getManager().findFunction(token, getStatementCache());
        return function != null && isIndentableFunction(function);
    }

    private TokenItem findStatementStartForEnd(TokenItem token)
    {
        return fManager.findStatementStartForEnd(token, fStatementCache);
    }

    /**
     * Mid-statement keywords open an indent level as well as true block starts.
     */
    protected final boolean isIndentBlockStart(TokenID tokenID)
    {
        return fManager.isStatementBlockStart(tokenID) || fManager.isMidStatementStart(tokenID);
    }

    protected final MatlabTokenManager getManager()
    {
        return fManager;
    }

    protected final Map<TokenItem, TokenItem> getStatementCache()
    {
        return fStatementCache;
    }

    /**
     * If the construct begins its own line, its line indent is used directly. Otherwise, for
     * example an if after other code on the same line, the indent is worked out as if that token
     * began a line.
     */
    protected final int getIndentLevelBasedOnPos(TokenItem directConstruct)
    {
        FormatTokenPosition currentPos = getPosition(directConstruct, 0);
        FormatTokenPosition lineStart = findLineFirstNonWhitespace(currentPos);
        if (lineStart.getToken() == directConstruct) {
            return getTokenIndent(directConstruct);
        }
        return findIndent(directConstruct, 0);
    }

    private boolean isBlockComment(TokenItem token)
    {
        final TokenID tokenID = token.getTokenID();
        // Treats the block-comment start and end markers like the text inside them.
        return isInsideBlockComment(token) || (token.getTokenContextPath() == getTokenContextPath() && fManager.isBlockCommentStartOrEnd(tokenID));
    }

    public final FormatTokenPosition indentLine(FormatTokenPosition startPos, int shift)
    {
        BaseDocument doc = (BaseDocument)getFormatWriter().getDocument();
        // A shift of -1 means no offset was given, and continuation analysis is skipped.
        Utilities.MarkInfo leftSyntaxMark = (shift != -1) ? Utilities.getLeftSyntaxMark(doc, shift) : null;

        int indent = 0;

        // The lexer state at the nearest syntax mark shows whether that mark sits on a
        // continuation.
        if (leftSyntaxMark != null && fLexer.isLineContinuation(leftSyntaxMark.getStateInfo())) {
            // leftSyntaxMark is the beginning of the '...' we just typed in,
            // and continuationLeft is the beginning of the '...' before it
            Utilities.MarkInfo continuationLeft = null;
            if (leftSyntaxMark.getStartPos() > 0) {
                continuationLeft = Utilities.getLeftSyntaxMark(doc, leftSyntaxMark.getStartPos() - 1);
            }
            // Only the first line of a run of continuations gets one extra shiftwidth. If the mark
            // before is also a continuation, the extra indent stays 0, so later continued lines
            // keep the same indent.
            boolean singleContinuation = true;
            if (continuationLeft != null
                    && continuationLeft.getLineNum() - 1 >= 0
                    && fLexer.isLineContinuation(continuationLeft.getStateInfo())) {
                singleContinuation = false;
            }
            if (singleContinuation) {
                indent = getShiftWidth();
            }
        } else if (leftSyntaxMark != null && leftSyntaxMark.getStateInfo() != null
                && !fLexer.isLineContinuation(leftSyntaxMark.getStateInfo())) {
            // If there was not a '...' we typed in, but there are one or more immediately before
            // we should indent the line correctly.
            // move up to find the matching start token
            boolean done = false;
            Utilities.MarkInfo continuationLeft = leftSyntaxMark;
            try {
                while (!done) {
                    // The walk upward goes on only across white rows, and stops at the first
                    // non-white row or the top of the document.
                    boolean previousLineWhite = Utilities.isRowWhite(doc, Utilities.getRowStartFromLineOffset(doc, continuationLeft
                            .getLineNum() - 1));
                    int markStart = continuationLeft.getStartPos();
                    continuationLeft = null;
                    if (markStart > 0) {
                        continuationLeft = Utilities.getLeftSyntaxMark(doc, markStart - 1);
                    }
                    if (continuationLeft != null && continuationLeft.getStateInfo() != null
                            && fLexer.isLineContinuation(continuationLeft.getStateInfo())) {
                        // The line follows a finished continuation, so a negative shift cancels
                        // the continuation indent and returns to the statement's indent.
                        indent = (-1) * getShiftWidth();
                        done = true;
                    } else if (!previousLineWhite || continuationLeft == null) {
                        // found the start of the block, or gone through all the
                        // lines above that.
                        done = true;
                    }
                }
            } catch (BadLocationException ble) {
                Log.logException(ble);
            }
        }

        // For a row with no non-whitespace token, the indent is computed from the token at
        // startPos.
        FormatTokenPosition lineStart = findLineFirstNonWhitespace(startPos);
        if (lineStart != null) {
            return changeLineIndent(startPos, findIndent(lineStart.getToken(), indent));
        } else {
            return changeLineIndent(startPos, findIndent(startPos.getToken(), indent));
        }
    }

    final public TokenID getWhitespaceTokenID()
    {
        return fManager.getWhitespaceToken();
    }

    /**
     * Based on the token passed in, find the recommended indent.
     *
     * @param token
     *            in document being reindented
     * @param shift
     *            to apply
     * @return recommended indent for the token.
     */
    private int findIndent(TokenItem token, int shift)
    {
        // -1 means not yet found; any value still below 0 after the lookups below falls back to
        // scanning the previous important line.
        int indentLevel = -1;

        if (token != null) {

            TokenItem statementStart;
            // Mid keywords such as else or case align with their opening statement.
            statementStart = getManager().findStatementStartForMid(token, getStatementCache());
            if (statementStart != null) {
                indentLevel = getIndentLevelBasedOnPos(statementStart);
                // Inside a switch, mid tokens sit one shiftwidth deeper. With the switch at column
                // 0 and a shiftwidth of 4, each case goes at column 4.
                if (getManager().isSwitchToken(statementStart.getTokenID())) {
                    indentLevel = indentLevel + getShiftWidth();
                }
            } else {
                // An end aligns with the statement it closes; if no start is found, the fallback
                // below is used.
                if (getManager().isEndToken(token.getTokenID())) {
                    statementStart = findStatementStartForEnd(token);
                    if (statementStart != null) {
                        indentLevel = getIndentLevelBasedOnPos(statementStart);
                    }
                } else if (getManager().isFunctionToken(token.getTokenID())) {
                    // A nested function is placed one shiftwidth deeper than the function that
                    // encloses it.
                    if (isNestedFunction(token)) {
                        TokenItem parentFunction = getManager().findFunction(token, getStatementCache());
                        if (parentFunction != null) {
                            indentLevel = getIndentLevelBasedOnPos(parentFunction);
                            indentLevel = indentLevel + getShiftWidth();
                        }
                    } else {
                        // Only the ALL scheme aligns a non-nested function with an enclosing
                        // function; other schemes leave it to the fallback.
                        if (getFunctionIndentingType() == MatlabFunctionIndentingScheme.ALL) {
                            TokenItem parentFunction = getManager().findFunction(token, getStatementCache());
                            if (parentFunction != null) {
                                indentLevel = getIndentLevelBasedOnPos(parentFunction);
                            }
                        }
                    }
                }
            }
        }

        if (indentLevel < 0) {
            // find the important token just before this token
            TokenItem startItem = findImportantToken(token, null, true);
            if (startItem != null) {
                FormatTokenPosition startPos = findLineFirstNonWhitespace(getPosition(startItem, 0));

                // A block end that is the first token on its line gives the indent directly.
                if (getManager().isStatementBlockEnd(startItem.getTokenID()) && startItem == startPos.getToken()) {
                    // The end's own line indent is the baseline for the next line.
                    indentLevel = getTokenIndent(startItem);

                    MatlabFunctionIndentingScheme functionIndentingType = getFunctionIndentingType();

                    // In mixed/classic mode we must remove a shiftwidth past any nested function that is NOT indented.
                    if (functionIndentingType == MatlabFunctionIndentingScheme.MIXED
                            || functionIndentingType == MatlabFunctionIndentingScheme.CLASSIC) {
                        // CLASSIC always removes a shiftwidth after the end of a nested function;
                        // MIXED removes it only when that function is not inside an indentable
                        // function.
                        TokenItem functionStart = findStatementStartForEnd(startPos.getToken());
                        if (functionStart != null && isNestedFunction(functionStart) &&
                                (functionIndentingType == MatlabFunctionIndentingScheme.CLASSIC || !
                                        isInsideIndentableFunction(functionStart))) {
                            indentLevel -= getShiftWidth();
                        }
                    }
                } else if (startPos != null) {
                    // Net number of blocks opened on the previous important line, found by walking
                    // its important tokens from last to first.
                    int indentCount = 0;
                    MatlabFunctionIndentingScheme functionIndentingType = getFunctionIndentingType();
                    // search from startItem back to the start of its line, counting blocks
                    // that are started and ended there
                    for (TokenItem item = startItem; item != null;
                            item = findImportantToken(startItem, startPos.getToken(), true)) {
                        // When the loop ends, startItem holds the earliest important token on that
                        // line, and its line indent is used below.
                        startItem = item;
                        final TokenID startTokenID = startItem.getTokenID();
                        if (isIndentBlockStart(startTokenID)) {
                            // Function keywords are skipped unless the scheme is ALL, or the
                            // scheme is MIXED and the function is indentable.
                            if (getManager().isFunctionToken(startTokenID)
                                && functionIndentingType != MatlabFunctionIndentingScheme.ALL
                                && (!isIndentableFunction(startItem) ||
                                    functionIndentingType != MatlabFunctionIndentingScheme.MIXED)) {
                                continue;
                            }
                            // The token that begins the line counts for both block and mid starts;
                            // further into the line only true block starts count, so an inline
                            // else adds nothing.
                            if (startItem == startPos.getToken()) {
                                indentCount++;
                            } else if (getManager().isStatementBlockStart(startTokenID)) {
                                indentCount++;
                            }
                        } else {
                            if (getManager().isStatementBlockEnd(startItem.getTokenID())) {
                                // found end, check to see if it is at start of a line
                                if (startItem != startPos.getToken()) {
                                    // An end in the middle of a line cancels a start on the same
                                    // line. For example, "if a, b = 1; end" gives +1 - 1 = 0, so
                                    // the next line keeps the same indent.
                                    indentCount--;
                                    if (getFunctionIndentingType() == MatlabFunctionIndentingScheme.MIXED) {
                                        TokenItem blockStart = findStatementStartForEnd(startItem);
                                        if (blockStart != null && isNestedFunction(blockStart) && !isInsideIndentableFunction(blockStart)) {
                                            // Under MIXED, closing a nested function that is not
                                            // inside an indentable function removes one more
                                            // level.
                                            indentCount = indentCount - 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // For example, a previous line "if x" at column 4 with a shiftwidth of 4 gives
                    // 4 + 1 * 4 = 8.
                    indentLevel = getTokenIndent(startItem) + indentCount * getShiftWidth();
                }
            }

            // We might be between matlab-ignored pairs of line continuation signs. If so, nudge the indent level
            // over one:
            indentLevel += shift;
        }

        // Clamps negative results, for example a -4 continuation shift applied at column 0, to
        // column 0.
        if (indentLevel < 0) {
            indentLevel = 0;
        }
        return indentLevel;
    }

    private MatlabFunctionIndentingScheme getFunctionIndentingType()
    {
        final FormatWriter writer = getFormatWriter();
        // Assumes the writer's formatter is a MatlabFormatter; any other formatter raises
        // ClassCastException.
        final MatlabFormatter formatter = (MatlabFormatter)writer.getFormatter();
        MatlabFunctionIndentingScheme functionIndentingType = formatter.getFunctionIndentingType();
        assert functionIndentingType != null : "Should always return an indenting scheme";
        return functionIndentingType;
    }

    private TokenContextPath getTokenContextPath()
    {
        return fManager.getTokenContextPath();
    }

    private int getTokenIndent(TokenItem tokenItem)
    {
        FormatTokenPosition pos = getPosition(tokenItem, 0);
        FormatTokenPosition lineStart = findLineFirstNonWhitespace(pos);
        if (lineStart != null) {
            pos = lineStart;
        }
        // Uses the visual column, so tabs before the token count by their displayed width.
        return getVisualColumnOffset(pos);
    }
}
