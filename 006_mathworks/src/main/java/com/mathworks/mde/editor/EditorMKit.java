/*
 * An editor kit for M files that adds two actions on top of the base kit's: Tab-key word
 * completion and MATLAB data tips. createActions merges both into the base action list. The
 * completion action runs only when completion is enabled, nothing is selected and the caret ends a
 * word; otherwise it does the usual Tab handling. The data tip action finds the identifier near
 * the mouse with variableUnderPoint and getIdentifier, asks MATLAB to describe it through eval,
 * and shows the tidied result from a listener. If the eval fails or returns nothing, it falls back
 * to the superclass tooltip.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MSyntaxSupport;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * An M file kit extended for Editor
 * functionality (eg. double click to activate...)
 */
public class EditorMKit extends MKit {

    /**
     * Override
     */
    public String getContentType() {
        return "text/m-MATLAB";
    }

    /**
     * The editor always follows the MLint preference.
     */
    protected boolean isFollowingMLintPreference() {
        return true;
    }

    /**
     * Wraps a TabCompletionAction around a WordCompletionImpl and decides on each Tab press
     * whether to complete or to behave as a plain Tab key.
     */
    public static class WordCompletionAction extends MWKit.TabKeyAction {

        public WordCompletionAction() {
            iCompletion = new TabCompletionAction(new WordCompletionImpl());
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (shouldPerformTabCompletion(target)) {
                iCompletion.actionPerformed(evt);
            }
            else {
                super.actionPerformed(evt, target);
            }
        }

        private final MJAbstractAction iCompletion;
    }

    @Override
    protected javax.swing.Action[] createActions() {
        Action[] myActions = {
            new MBuildToolTipAction(),
            new WordCompletionAction()
        };

        // TextAction.augmentList lets an action in myActions replace a base action with the same
        // Action.NAME and appends the rest.
        return TextAction.augmentList(super.createActions(), myActions);
    }

    private static boolean shouldPerformTabCompletion(JTextComponent target) {
        // The && short-circuits, so the document is only read when completion is enabled and there
        // is no selection.
        return EditorOptions.isTabCompletionEnabled() && noSelection(target) && isAtEndOfWord(target);
    }

    private static boolean noSelection(JTextComponent target) {
        return target.getSelectionStart() == target.getSelectionEnd();
    }

    private static boolean isAtEndOfWord(JTextComponent target) {
        boolean isEndOfWord = false;

        try {
            int caretPos = target.getCaretPosition();
            int wordStart = Utilities.getWordStart(target, caretPos);
            // getWordStart returns -1 when no word is found, and caretPos must be positive because
            // getWordEnd is asked about caretPos - 1.
            if ((wordStart != -1) && (caretPos > 0)) {
                int wordEnd = Utilities.getWordEnd(target, caretPos - 1);
                String word = target.getDocument().getText(wordStart, caretPos - wordStart);
                
                // The caret must sit exactly at the word's end. Examples: "abc_1" qualifies
                // because it starts with a letter and ends with a digit; a lone "." qualifies; a
                // word ending in a quote qualifies only inside an open string.
                if (caretPos == wordEnd && word.length() > 0) {
                    char ch = word.charAt(word.length() - 1);
                    isEndOfWord = (Character.isLetter(word.charAt(0)) && (Character.isLetterOrDigit(ch) || ch == '_'))
                        || word.equals(".")
                        || (ch == '\'' && isUnterminatedString(target, caretPos));
                }
            }
        }
        catch (BadLocationException e) {
            // With assertions disabled, a bad offset just yields false.
            assert false : "BadLocationException: " + e;
        }

        return isEndOfWord;
    }

    private static boolean isUnterminatedString(JTextComponent target, int caretPos) throws BadLocationException {
        boolean isUnterminated = false;
        // Each single quote between the row start and the caret flips the flag, so an odd count
        // means the string is still open. For example, "a = 'x' + '" holds three quotes and gives
        // true.
        int rowStart = Utilities.getRowStart(target, caretPos);
        String code = target.getDocument().getText(rowStart, caretPos - rowStart);
        for (int i=0; i < code.length(); ++i) {
            if (code.charAt(i) == '\'') {
                isUnterminated = !isUnterminated;
            }
        }
        return isUnterminated;
    }

    public static class MBuildToolTipAction extends MKit.MBuildToolTipAction {

	/**
	 * The font to use for data tips.  It is re-derived from the
	 * text pane's font whenever their sizes differ.
	 */
	private Font fDataTipFont = new Font("Monospaced", Font.PLAIN, 12);
	
	public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
	    // No custom handling in standalone mode.
	    boolean customHandling = false;
	    // Standalone mode, a disabled action or a null target all go straight to the default
	    // tooltip.
	    if (!EditorApplication.isStandalone() && isEnabled() && target != null) {
		
		final MWToolTipSupport toolTipSupport = (MWToolTipSupport)
		    ExtUtilities.getExtEditorUI(target).getToolTipSupport();
		
		if (toolTipSupport != null) {
		    // Get the variable under/near the mouse pointer, regardless of whether the
		    // pointer is actually over any text.
		    String var = variableUnderPoint(toolTipSupport.getLastMouseEvent().getPoint(), (STPBaseInterface)target);
		    if (var != null) {
			// For var x this builds eval( 'if exist(''x'',''var''), datatipinfo(x), end', ''); the
			// doubled quotes escape inside the MATLAB literal, and the exist check keeps names
			// that aren't workspace variables from producing output.
			String evalString = "eval( 'if exist(''"+var+"'',''var''), " +
			    "datatipinfo("+var+"), end', '');";
			// Setting this before the eval skips the default call at the end, because the listener
			// now handles every fallback itself.
			customHandling = true;
			MatlabListener listener = new MatlabListener() {
				public void matlabEvent(MatlabEvent event) {
				    // Display the result string if any.
				    if ((Matlab.getExecutionStatus(event.getStatus()) == 0) &&
					event.getResult() instanceof String) {
					String result = (String) event.getResult();
					if (result.length() > 0) {
					    // Match the text component's font size.
					    if (fDataTipFont.getSize() != target.getFont().getSize()) {
						fDataTipFont = 
						    fDataTipFont.deriveFont((float)target.getFont().getSize());
					    }
					    toolTipSupport.setFont(fDataTipFont);
					    toolTipSupport.setToolTipText(prettyText(result));
					}
					else {
					    // Fall back to vanilla behavior if result string
					    // is empty.
					    MBuildToolTipAction.super.actionPerformed(evt, target);
					}
				    }
				    else {
					// Fall back to vanilla behavior if eval fails.
					MBuildToolTipAction.super.actionPerformed(evt, target);
				    }
				}
			    };
			// The tooltip is updated only when MATLAB reports back through the listener, not on
			// return from this call.
			EditorApplication.getMatlab().eval(evalString, listener);
		    }
		}
	    }
	    if (!customHandling) {
		// Default behavior.
		super.actionPerformed(evt, target);
	    }
	}
    }

    private static String variableUnderPoint(Point pt, STPBaseInterface target) {
	try {
	    int pos = target.getPosFromPoint(pt);
	    int nextPos = pos;
            // The look-ahead position is capped at length - 1 so it stays inside the document.
            if (pos < target.getLength() -1 ) {
                nextPos++;
            }
	    int start = target.getWordStartFromPos(nextPos);
	    if (start == -1) {
		start = 0;
	    }
	    int end = target.getWordEndFromPos(pos);
	    if (end == -1) {
		end = target.getLength();
	    }
	    // When the word found from nextPos starts after the word ending at pos, the pointer is
	    // between words, so the start of the word ending at end is used instead.
	    if (start > end) {
		// Use last word before pos.
		start = target.getWordStartFromPos(end);
	    }
	    if (start == -1) {
		start = 0;
	    }
	    String varStr = getIdentifier(start, end, pt, target);
	    // If the first candidate is rejected, for example because the pointer is just past a
	    // variable, the word before it is tried once.
	    if (varStr == null) {
		// We may be 1 word beyond the variable.  Go back 1 word.
		int prevStart = target.getWordStartFromPos(start);
		if (prevStart == -1) {
		    prevStart = 0;
		}
		// An equal start means there is no earlier word, so there is nothing to retry.
		if (prevStart != start) {
		    end = target.getWordEndFromPos(prevStart);
		    if (end == -1) {
			end = target.getLength();
		    }
		    varStr = getIdentifier(prevStart, end, pt, target);
		}
	    }
	    return varStr;
	}
	catch (BadLocationException e) { return null; }
    }
    private static String getIdentifier(int start, int end, Point pointToCheck, STPBaseInterface target) {
	try {
	    Point startPt = target.getPointFromPos(start);
	    Point endPt = target.getPointFromPos(end);
	    // Check if the word is within 3 pixels of pt.
	    // Otherwise, there is no variable under point.
	    final int fKindaCloseEnoughInPixels = 3;
	    // The range is rejected if it is empty or lies more than 3 pixels away from the pointer.
	    // With the pointer at x=100, a word spanning x=60..96 fails (96 < 97) but one spanning
	    // 60..97 passes.
	    if ((start >= end) ||
		(endPt.x < pointToCheck.x - fKindaCloseEnoughInPixels) ||
		(startPt.x > pointToCheck.x + fKindaCloseEnoughInPixels)) {
		return null;
	    }
	    String theWord = target.getTextStartEnd(start, end);
	    if (theWord == null || theWord.length() == 0) {
		return null;
	    }
	    boolean isKeyword = target.isMReservedKeyword(theWord);
	    boolean startsWithLetter = Character.isLetter(theWord.toCharArray()[0]);
	    // Reserved keywords, words not starting with a letter and spans that the syntax support
	    // does not call an identifier all give null.
	    if (!isKeyword && startsWithLetter && 
	    	((MSyntaxSupport)((BaseDocument)target.getDocument()).getSyntaxSupport()).isIdentifier(start,end)) {
		    return theWord;
	    }
	    return null;
	}
	catch (BadLocationException e) { return null; }
    }
    private static String prettyText(String untreatedString) {
	if (untreatedString == null) {
	    return null;
	}
	int len = untreatedString.length();
	char[] chars = untreatedString.toCharArray();
	// A CRLF becomes a space plus LF, which keeps the length unchanged, and a lone CR becomes LF.
	// For example, "a\r\nb\r" turns into "a \nb\n" and then "a \nb" after trimming.
	for (int i = 0; i < len; i++) {
	    if (untreatedString.charAt(i) == '\r') {
		if ((i < (len - 1)) &&
		    untreatedString.charAt(i + 1) == '\n') {
		    chars[i] = ' ';
		    chars[i + 1] = '\n';
		}
		else {
		    chars[i] = '\n';
		}
	    }
	}
	String prettyString = String.valueOf(chars);
	// Get rid of rogue newline chars at end.
	while (prettyString.endsWith("\n")) {
	    prettyString = prettyString.substring(0, prettyString.length() - 1);
	}
	return prettyString;
    }

    /**
     * Override
     */
    protected boolean supportsJumpNavigation() {
        return true;
    }

    public boolean activateComponent(JTextComponent c) {
        // EditorApplication gets the first chance to handle activation, and the superclass runs
        // only when it declines.
        return (EditorApplication.activateComponent(c)) ?  true : super.activateComponent(c);
    }
}
