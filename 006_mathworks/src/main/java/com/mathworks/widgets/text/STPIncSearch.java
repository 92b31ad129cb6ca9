package com.mathworks.widgets.text;

import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.incSearch.IncSearchInterface;

import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.Utilities;

/**
 * Client that uses the callbacks provided by incremental search to
 * search the SyntaxTextPane components.
 */
public class STPIncSearch implements IncSearchInterface {
    /**
     * -1 in either field means there is no current match. Every check tests both fields, so
     * clearing one is enough to disable match-based behaviour.
     */
    private int fLastFindPos = -1;
    private int fLastFindLength = -1;
    private STPViewInterface fStp = null;
    
    private final static int UNSET = -1;
    /**
     * Holds the caret position taken in startingIncSearch. clearSearch restores it only once it
     * has been set.
     */
    private int fPosBeforeInc = UNSET;
    
    public STPIncSearch(STPViewInterface iStp) {
        fStp = iStp;
    }

    
    /**
     * Hook called just before starting the icremental search
     */
    public void startingIncSearch() {
        this.fPosBeforeInc = fStp.getCaretPosition();
    }
    
    /**
     * Method called when the user initiates an incremental search.
     * @param searchString the string to find
     * @param forward Is the find forward or backward
     * @returns the search result with the found position and length
     */
    public IncSearchData find(String searchString, boolean forward) {
        JTextComponent comp = getLastActiveComponent();

        // Do a small hack to make things work better with the MCodeTextPane
        // current selection functionality.
        if (fLastFindPos != -1 && fLastFindLength != -1) {
            // The caret is put back at the end of the last match for a forward search, or at its
            // start for a backward one. The next find then continues from that match even if the
            // caret has moved.
            if (forward && 
                comp.getCaret().getDot() !=
                    (fLastFindPos + fLastFindLength)) {
                comp.getCaret().setDot(fLastFindPos + fLastFindLength);
            } else {
                if (!forward &&
                    comp.getCaret().getDot() != fLastFindPos) {
                    comp.getCaret().setDot(fLastFindPos);
                }
            }
        }

        // The search is case sensitive only if the string contains upper case
        boolean foundMatch = 
            SyntaxTextPaneUtilities.findString(searchString,
                                        !forward, false, true, 
                                        !searchString.equals(searchString.toLowerCase()));
        // The new match is read back from the component's selection.
        fLastFindPos = comp.getSelectionStart();
        fLastFindLength = comp.getSelectionEnd() - fLastFindPos;
        
        // Return the new data to the client for background color states
        return new IncSearchData(searchString, foundMatch, fLastFindPos,
                                                    fLastFindLength, forward);
    }

    
    /**
     * Search through the components document, highlighting the search
     * string as the user types in the input field.
     *
     * The search is case sensitive only if the search string contains
     * upper case characters.
     *
     * @param searchString string we are searching for
     * @param forward is this a forward or a reverse search true=forward
     * @return the search result with the found position and length
     */
    public IncSearchData incSearch(String searchString, boolean forward) {
        // Hand off the job to the FindSupport object
        // First we need to set the FindSupport object to the desired
        // incremental search direction.
        Boolean backward = new Boolean(!forward);

        FindSupport support = FindSupport.getFindSupport();
        // The defaults are captured before the overrides and put back afterwards, so these
        // settings apply only to this call.
        Map oldProperties = support.getDefaultFindProperties();
        support.putFindProperty("find-backward-search", backward);   //NOI18N
        support.putFindProperty("find-highlight-search",    //NOI18N
                                new Boolean(false));
        support.putFindProperty("find-inc-search", new Boolean(true));   //NOI18N
        support.putFindProperty("find-what", searchString);   //NOI18N
        support.putFindProperty("find-wrap-search", new Boolean(true));   //NOI18N
        // Match case is on only when lowercasing changes the string. For example, "plot" finds
        // "Plot", but "Plot" does not find "plot".
        support.putFindProperty("find-match-case", new Boolean(!searchString.equals(searchString.toLowerCase())));   //NOI18N
        Map findProperties = support.getFindProperties();

        JTextComponent comp = getLastActiveComponent();

        int selectBegin = comp.getSelectionStart();
        int selectEnd = comp.getSelectionEnd();

        // If we have something selected set caret at start or end of selection
        // based on forward or backward search
        if (selectBegin != selectEnd) {
            // A forward search starts at the selection start and a backward one at its end. The
            // current match can then be found again as the string grows, for example from "pl" to
            // "plo".
            if (!forward) {
                comp.getCaret().setDot(selectEnd);
            } else {
                comp.getCaret().setDot(selectBegin);
            }
        }

        // Do the search
        FindSupport.IncSearchReturn result = 
            support.incSearch(findProperties, comp.getCaret().getDot());
        if (result.getFoundText()) {
            fLastFindPos = result.getPos();
            fLastFindLength = result.getLength();
        } else {
            // With no match the stored match is cleared, so find and incSearchNextWord have
            // nothing stale to extend.
            fLastFindPos = -1;
            fLastFindLength = -1;
        }
        // Set the properties back
        support.putFindProperties(oldProperties);

        // Return the new data to the client for background color states
        return new IncSearchData(searchString, result.getFoundText(),
            result.getPos(), result.getLength(), forward);
    }

    
    /*
     * Find the next word beyond the original search string
     * @param searchString the next string you want to find
     * @returns the string of the next word - which is the new search string
    */
    public String incSearchNextWord(String searchString) {
        String newSearchString = searchString;

        // We really don't want the user to be able to do this when there is
        // no current selection.
        if ((fLastFindPos == -1) || (fLastFindLength == -1)) {
            return newSearchString;
        }

        try {
            JTextComponent comp = Utilities.getLastActiveComponent();

            int lastFindPos = fLastFindPos;
            int lastFindLength = fLastFindLength;
            final boolean debug = false;
            //For the word ended by right paren, we need to call getNextWord on the left paren.
            final int end = lastFindPos + lastFindLength;
            int end2 = Utilities.getWordEnd(comp, end);
            // If the last match ends inside a word, the string grows to that word's end. Otherwise
            // it grows over the next word.
            if (end2 != end) {
                newSearchString = comp.getDocument().getText(fLastFindPos, end2 - fLastFindPos);
            } else {
                if (debug) {
                    System.out.println("Word2 (getNextWord) end offset is: " + Utilities.getNextWord(comp, end));
                }
                end2 = Utilities.getNextWord(comp, end);

                //check for braces so "(foo(x))" will be be processed all at once
                String word3 = Utilities.getIdentifier((BaseDocument)comp.getDocument(), end2);

                //if word3 == null if there was no identifier associated with the location.
                if (debug) {
                    System.out.println("Word3 (newsearchWord) end offset is: " + Utilities.getNextWord(comp, end2));
                }

                // When there is no identifier at the next word, such as at a bracket, the search
                // moves one word further so the identifier after it is taken too.
                if (word3 == null) {
                    end2 = Utilities.getNextWord(comp, end2);
                }
                end2 = Utilities.getWordEnd(comp, end2);
                // The new string always starts at the start of the last match.
                newSearchString = comp.getDocument().getText(fLastFindPos, end2 - fLastFindPos);
                if (debug) {
                    System.out.println("new searchstring: " + newSearchString);
                }
            }
            //select new Word
            comp.select(fLastFindPos, fLastFindPos + newSearchString.length());
        } catch (BadLocationException e1) {
            e1.printStackTrace();
        }

        return newSearchString;
    }

    /**
     * Search to the EOL; returns the search string unchanged.
     * @param searchString current string we are searching for
     * @return string searchString
     */
    public String incSearchEOL(String searchString) {
        return searchString;
    }


    /**
     * Cancel the inceremental search ...
     */
    public void endIncSearch() {
        incSearchEnded();
    }

    /**
     * Quit the incremental search and place the dot after the end of the string
     * we found.
     */
    public void endIncSearchMoveCaret() {
        JTextComponent comp = Utilities.getLastActiveComponent();
        //need to physically move the caret here
        if (comp != null && fLastFindPos != -1 && fLastFindLength != -1) {
            // The caret moves only when a match is recorded.
            comp.getCaret().setDot(fLastFindPos+fLastFindLength);
        }
        incSearchEnded();
    }

    private void incSearchEnded() {
        // This resets FindSupport, tells the view, forgets the match and repaints so the search
        // highlight is cleared.
        JTextComponent comp = getLastActiveComponent();

        FindSupport support = FindSupport.getFindSupport();
        support.incSearchReset();

        fStp.endIncSearch();
        
        fLastFindPos = -1;
        fLastFindLength = -1;

        comp.repaint();
    }

    /*
    * Return the component we used most recently.
    * @return the last JTextComponent that was active
    */
    public JTextComponent getLastActiveComponent() {
        return SyntaxTextPaneUtilities.getLastActiveComponent();
    }


    /**
     * Say yes or no to mac support here ...
     * return true if you want Mac specific behaviour
     */
    public boolean getMacSupport() {
        // Mac-specific behaviour is always off for this client.
        return false;
    }
    
    /**
     * Resets the incremental search and restores the caret position
     * from before the search started.
     */
    public void clearSearch() {
        FindSupport support = FindSupport.getFindSupport();
        support.incSearchReset();

        // Make the caret re-appear where it was still leaving behind
        // the selection.
        JTextComponent comp = getLastActiveComponent();
        if(fPosBeforeInc!=UNSET)
            comp.setCaretPosition(fPosBeforeInc);

        // Clearing only the position is enough, because every match check also tests fLastFindPos.
        fLastFindPos = -1;
    }
}
