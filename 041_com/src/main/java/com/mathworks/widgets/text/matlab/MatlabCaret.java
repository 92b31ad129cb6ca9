/*
 * Extends the base caret's delimiter matching so that MATLAB keywords, as well as single
 * characters, take part in match highlighting. The start and end checks first ask the superclass
 * and then ask the token manager about the token at the given position. A BadLocationException is
 * logged and treated as no match. Mark positions cover a single character by default and are
 * widened to a whole word when the match is a keyword.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.util.Log;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.tokenmatch.TokenMatchPopup;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;

public final class MatlabCaret extends MWCaret
{
    private final MatlabTokenManager fManager;

    public MatlabCaret(MatlabTokenManager manager, Tokenizer tokenizer)
    {
        // Tokenizers are compared by identity, so M-language matching is used only for the exact
        // instance the factory returns; any other tokenizer gets plain matching.
        setDelimiterMatchingLanguage(tokenizer == TokenizerFactory.getMTokenizer() ? TokenMatchPopup.Language.M : TokenMatchPopup.Language.PLAIN);
        fManager = manager;
    }

    @Override
    protected final boolean isStartDelimiter(char c, int eolPos)
    {
        if (super.isStartDelimiter(c, eolPos)) {
            return true;
        }
        
        try {
            // The assert only runs when assertions are enabled; otherwise an out-of-range position
            // reaches the token lookup and can end in the logged BadLocationException.
            assert eolPos < component.getDocument().getLength() && eolPos >= 0 : "Position is out of range for document: " + eolPos;
            return isStatementBlockStart(eolPos);
        } catch (BadLocationException e) {
            Log.logException(e);
            return false;
        }
    }

    @Override
    protected final boolean isEndDelimiter(char c, int eolPos)
    {
        if (super.isEndDelimiter(c, eolPos)) {
            return true;
        } else {
            assert eolPos < component.getDocument().getLength() && eolPos >= 0 : "Position is out of range for document: " + eolPos;
            try {
                return isMatchingEnd(eolPos);
            } catch (BadLocationException e) {
                Log.logException(e);
                return false;
            }
        }
    }

    @Override
    protected final int[] getDelimiterMatchMarkPositions(int start, int[] markPositions)
    {
        // A mark span wider than one character means a word was matched. For example, [4,7] gives
        // 3 > 1, so word bounds are used, while [4,5] keeps the single-character span.
        return getDelimiterMatchPositions(start, markPositions[1] - markPositions[0] > 1);
    }

    @Override
    protected final int[] getDelimiterMisMatchMarkPositions(int startPos, char c)
    {
        // A letter means the unmatched delimiter is a keyword and not a bracket, so the mismatch
        // mark is widened to the whole word.
        return getDelimiterMatchPositions(startPos, Character.isLetter(c));
    }

    // --------------------------------------------------------- Private Methods --------------------------------------------------------

    private boolean isStatementBlockStart(int pos) throws BadLocationException
    {
        TokenID tokenID =  MatlabTokenUtils.getTokenID((BaseDocument)component.getDocument(), pos);
        // A function that the manager reports as having no closing end is not treated as a start,
        // because it has no end to pair with.
        return fManager.isStatementBlockStart(tokenID)
            && !fManager.isFunctionWithoutEnd(tokenID, (BaseDocument)component.getDocument());
    }

    private int[] getDelimiterMatchPositions(int start, boolean isMatchingAWord)
    {
        // Default span is the one character just before the caret, [start-1, start].
        int startPos = start - 1;
        int endPos = start;

        if (isMatchingAWord) {
            final int possibleStartOfItem = getWordStart(component, start);
            final int possibleStartAfterItem = getWordStart(component, startPos);

            // If the word found from start begins before start, the caret is inside that word;
            // otherwise use the word that contains the character before the caret.
            startPos = possibleStartOfItem < start ? possibleStartOfItem : possibleStartAfterItem;

            // Math.max keeps the offset at 0 or more when start is 0.
            final int possibleEndOfItem = getWordEnd(component, Math.max(0, endPos - 1));
            final int possibleEndOfNextItem = getWordEnd(component, endPos);

            endPos = possibleEndOfItem >= start ? possibleEndOfItem : possibleEndOfNextItem;
        }
        return new int[] {startPos, endPos};
    }

    private boolean isMatchingEnd(int pos) throws BadLocationException
    {
        TokenID tokenID =  MatlabTokenUtils.getTokenID((BaseDocument)component.getDocument(), pos);
        // Mid-statement keywords count as closing delimiters too, alongside block ends.
        return fManager.isMidStatementStart(tokenID) || fManager.isStatementBlockEnd(tokenID);
    }
}
