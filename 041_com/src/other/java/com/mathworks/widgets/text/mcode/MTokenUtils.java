/*
 * Static helpers that use the lexer state saved in a NetBeans BaseDocument's syntax marks,
 * together with MLexer, to find the start and end of logical M lines that span continuation rows,
 * to check whether lexing ends in the new-style state, and to test whether a range is an
 * identifier token. The methods keep no state between calls.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.matlab.MatlabStateInfo;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

public class MTokenUtils {
    /**
     * Private constructor, so the class is never instantiated and only its static methods are
     * used.
     */
    private MTokenUtils() {}

    public static boolean isNewStyle(BaseDocument document) {
        int length = document.getLength();
        if (length == 0) {
            return false;
        }
        // Without a syntax mark there is no lexer state to resume from, so the answer falls back
        // to false, as it does for an empty document.
        Utilities.MarkInfo markInfo = Utilities.getLeftSyntaxMark(document, length - 1);
        if (markInfo == null) {
            return false;
        }
        try {
            // Only the last row is re-lexed, starting from the state stored in the mark, and
            // MLexer then decides from the resulting state.
            int offset = Utilities.getRowStart(document, length - 1);
            char[] chars = document.getText(offset, length - offset).toCharArray();
            return MLexer.isNewStyle(
                MLexer.getInstance().tokenizeLines(((MatlabStateInfo) markInfo.getStateInfo()).getMatlabState(),
                    chars, 0, length - offset).getNewState());
        } catch (BadLocationException e) {
            Log.logException(e);
            return false;
        }

    }

    public static int getMLineEnd(BaseDocument document, int offset)
        throws BadLocationException {
        int line = Utilities.getLineOffset(document, offset);
        // On the last row the continuation loop is skipped and the row end at the given offset is
        // returned.
        if (line < Utilities.getRowCount(document) - 1) {
            int start = Utilities.getRowStartFromLineOffset(document, line + 1);
            assert start != -1;
            Utilities.MarkInfo mark = Utilities.getLeftSyntaxMark(document, start);
            // Each pass moves forward one row while the mark still reports a continuation, and
            // stops when no next row exists.
            while (mark != null && mark.getStateInfo() != null &&
                MLexer.getInstance().isLineContinuation(mark.getStateInfo())) {
                    offset = mark.getStartPos();
                    start = Utilities.getRowStartFromLineOffset(document, mark.getLineNum() + 1);
                    if (start == -1) {
                        break;
                    }
                    mark = Utilities.getLeftSyntaxMark(document, start);
            }
        }
        return Utilities.getRowEnd(document, offset);
    }

    public static int getMLineStart(BaseDocument document, int offset)
        throws BadLocationException {
        int start = Utilities.getRowStart(document, offset);
        assert start != -1;
        Utilities.MarkInfo mark = Utilities.getLeftSyntaxMark(document, start);
        // The mirror of getMLineEnd: it steps back one row at a time while the mark reports a
        // continuation, and stops at the first row.
        while (mark != null && mark.getStateInfo() != null &&
            MLexer.getInstance().isLineContinuation(mark.getStateInfo())) {
                int previousStart = Utilities.getRowStartFromLineOffset(document, mark.getLineNum() - 1);
                if (previousStart == -1) {
                    break;
                }
                start = previousStart;
                mark = Utilities.getLeftSyntaxMark(document, start);
        }
        return start;
    }

    public static boolean isIdentifier(BaseDocument document, int offset, int length)
        throws BadLocationException {
        TokenItem token = ((ExtSyntaxSupport) document.getSyntaxSupport()).getTokenChain(offset, length);
        // False when the range has no token chain, and otherwise true only if the first token's
        // numeric ID matches IDENTIFIER.
        return token != null && token.getTokenID().getNumericID() == MTokenContext.IDENTIFIER.getNumericID();
    }

}
