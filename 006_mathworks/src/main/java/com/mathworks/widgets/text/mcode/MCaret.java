package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.tokenmatch.TokenMatchPopup;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

/**
 * Caret for M code that treats statement keywords, not only single characters, as matchable
 * delimiters.
 */
public class MCaret extends MWCaret {
    public MCaret() {
        // Delimiter matching follows M language rules.
        setDelimiterMatchingLanguage(TokenMatchPopup.Language.M);
    }

    /**
     * Only return true if the given character is at the start of a
     * statement block. This includes any statements that require or allow an
     * <code>end</code>, except for functions without an end.
     */
    @Override
    protected boolean isStartDelimiter(char character, int offset) {
        // This includes characters explicitly specified in the settings
        if (super.isStartDelimiter(character, offset)) {
            // Delimiters from the settings are checked first and always count.
            return true;
        }
        try {
            // Checked only with assertions enabled. The offset must lie inside the document.
            assert offset < component.getDocument().getLength();
            // A function without an end has nothing to match, so it is not treated as a start.
            int tokenID = MTokenUtils.getTokenID((BaseDocument)component.getDocument(), offset);
            // Start token, but not a function without an end
            return MTokenUtils.isStatementBlockStart(tokenID) && !MTokenUtils.isFunctionWithoutEnd(tokenID, (BaseDocument)component.getDocument());
        } catch (BadLocationException ble) {
            Log.logException(ble);
            return false;
        }
    }

    /**
     * This returns true not just for tokens that end a statement
     * block, but also for mid-statement tokens such as <code>else</code>,
     * <code>elseif</code> and <code>case</code>, because they are end
     * points for the previous block, although they also are start
     * delimiters of the next block.
     */
    @Override
    protected boolean isEndDelimiter(char character, int offset) {
        // This includes characters explicitly specified in the settings
        if (super.isEndDelimiter(character, offset)) {
            return true;
        }

        assert offset < component.getDocument().getLength();

        try {
            int tokenID = MTokenUtils.getTokenID((BaseDocument)component.getDocument(), offset);

            // else, elseif and case close the previous block while opening the next.
            return MTokenUtils.isMidStatementStart(tokenID) ||
                 MTokenUtils.isStatementBlockEnd(tokenID);
        } catch (BadLocationException ble) {
            Log.logException(ble);
            return false;
        }
    }

    /**
     * Highlight the whole word if the matched delimiter is longer than
     * one character.
     */
    @Override
    protected int[] getDelimiterMatchMarkPositions(int posn, int[] nestedPos) {
        // nestedPos holds the start and end of the match. A span over one character is a keyword
        // such as "end", so the whole word is marked.
        return getDelimiterMatchPositions(posn, nestedPos[1] - nestedPos[0] > 1);
    }

    /**
     * Highlight the whole word if the unmatched delimiter is a letter,
     * otherwise just the single character.
     */
    @Override
    protected int[] getDelimiterMisMatchMarkPositions(int previousDot, char unmatched) {
        // A letter means a keyword, so the whole word is marked. Otherwise only the bracket itself
        // is marked.
        return getDelimiterMatchPositions(previousDot, Character.isLetter(unmatched));
    }

    /**
     * Return a range containing either just the anchor point, or the whole
     * word.
     */
    private int[] getDelimiterMatchPositions(int anchor, boolean wordMode) {
        // The single character just before the anchor. Anchor 10 gives {9, 10}.
        int start = anchor - 1;
        int end = anchor;

        // In word mode, extend the range to the word around the anchor
        if (wordMode) {
            // Grows the range to the word boundaries around that character.
            start = getWordStart(component, start);
            end = getWordEnd(component, end);
        }

        return new int[] { start, end };

    }
}
