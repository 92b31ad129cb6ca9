/*
 * Finds and marks the partner of a bracket delimiter in a text component. When the user types a
 * delimiter, or moves the caret over one with the left or right arrow key, findMate searches for
 * the mate and skips nested pairs. mark then paints the token and/or the mate as the options say,
 * or beeps or strikes through the token when no mate is found. Marks are tracked by two highlight
 * keys and are cleared by a one-shot timer, by any key press, or on detach. The search compares
 * syntax-token styles from CmdWinDocument and respects the command prompt boundary.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.mwswing.text.DocumentSearch;
import com.mathworks.mwswing.text.StrikeThroughPainter;
import com.mathworks.mwswing.text.TokenMatchPopup;
import com.mathworks.mwswing.text.UnderlinePainter;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Assert;

import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * A JTextComponent listener which implements matched-token
 * highlighting (also known as parenthesis matching).
 */
public class TokenMatcher
    implements KeyListener, MouseListener, ActionListener, PropertyChangeListener
{

    // Possible triggers for marking the search start point
    public static final int ENTRY =  1;
    /**
     * ENTRY makes mark use the typing options, and any other trigger uses the arrow options; ENTRY
     * also suppresses the mismatch action for opening delimiters.
     */
    public static final int ARROW =  2;

    protected static Options sDefaultMatcherOptions = new Options();

    /**
     * Option settings for TokenMatcher.
     * Match actions: 1 = underline both, 2 = highlight both, 3 = highlight the mate.
     * Mismatch actions: 4 = beep, 5 = strike through the token.
     */
    public static class Options
    {
        public Options()
        {
        }

        /**
         * These defaults are overwritten in the TokenMatcher constructor by setOptionsFromPrefs;
         * keyTyped reads this flag together with fEnabled.
         */
        public boolean fMatchOnEntry = true;

        /**
         * Action codes follow the class comment; mark reads the Entry pair only when the trigger
         * is ENTRY.
         */
        public int fEntryMatchAction = 3;

        public int fEntryMismatchAction = 4;

        public boolean fMatchOnArrow = true;

        /**
         * The Arrow pair is used for arrow-key marks and for any trigger other than ENTRY.
         */
        public int fArrowMatchAction = 1;

        public int fArrowMismatchAction = 5;
    }

    protected Options fOptions = new Options();

    /**
     * This defaults to false, so nothing is marked until setEnabled(true); keyPressed still clears
     * marks while it is disabled.
     */
    protected boolean fEnabled;

    /**
     * Parallel to fCloseChars: the entry at index i opens the pair closed by the entry at the same
     * index, and chooseMate relies on equal length and order.
     */
    protected char[]  fOpenChars;

    protected char[]  fCloseChars;

    protected JTextComponent  fComponent;

    protected Document fDocument;

    protected DocumentReader fReader = new DocumentReader();

    protected DocumentSearch fSearch = new DocumentSearch();

    /**
     * Reused for every arrow press, because mark runs synchronously inside keyPressed.
     */
    protected SearchData fKeyPressedData = new SearchData();

    /**
     * Replaced with a new object on each keystroke, because a pending DeferredMarker keeps the
     * instance it captured.
     */
    protected SearchData fKeyTypedData = new SearchData();

    /**
     * One-shot timer whose firing calls actionPerformed, which clears the current marks.
     */
    protected Timer fTimer;

    /**
     * Key returned by Highlighter.addHighlight; null means no token mark is showing.
     */
    protected Object fTokenHighlightKey;

    protected Object fMateHighlightKey;

    /**
     * Supplies the per-line syntax token attributes and the prompt offset; unlike fDocument, it is
     * not updated when the component's document property changes.
     */
    private CmdWinDocument fDoc;

    protected static Highlighter.HighlightPainter sUnderlinePainter = new UnderlinePainter();

    protected static Highlighter.HighlightPainter sStrikePainter = new StrikeThroughPainter();

    protected static Highlighter.HighlightPainter sHighlightPainter =
        new DefaultHighlighter.DefaultHighlightPainter(SystemColor.textHighlight);

    /**
     * Create a new TokenMatcher being driven from a JTextComponent.
     */
    public TokenMatcher(JTextComponent component, CmdWinDocument doc)
    {
        fOptions = new Options();
        // Preferences replace the defaults before the matcher is attached.
        setOptionsFromPrefs();
        // The listener re-reads all six options whenever the delimiter preference key changes.
        Prefs.addListener(new CWPrefsListener(), "GeneralDelimiterOptions");
        fDoc = doc;
        initTimer();
        attachTo(component);
        // The pairs are round, square and curly brackets, matched by index, e.g. '[' at 1 pairs
        // with ']' at 1.
        fOpenChars  = new char[]{'(', '[', '{'};
        fCloseChars = new char[]{')', ']', '}'};
    }

    /**
     * Init the fTimer field.
     */
    private void initTimer()
    {
        // Marks therefore disappear 500 ms after the most recent mark.
        int period = MARK_PERIOD;
        fTimer = new Timer(period, this);
        fTimer.setRepeats(false);
    }

    /**
     * Enable/disable the matcher.
     */
    public void setEnabled(boolean enabled)
    {
        fEnabled = enabled;
    }

    /**
     * Attach a GUI control to this matcher.
     */
    public void attachTo(JTextComponent component)
    {
        // Re-attaching first removes listeners and marks from the old component, so only one
        // component drives this matcher.
        if (fComponent != null)
            detachFrom(fComponent);
        
        fComponent = component;

        fDocument = fComponent.getDocument();
        // The reader and the search share the component's document, so offsets found by fSearch
        // can be read back with fReader.
        fReader.setDocument(fDocument);
        fSearch.setDocument(fDocument);
        
        fComponent.addKeyListener(this);
        fComponent.addMouseListener(this);
        fComponent.addPropertyChangeListener(this);
    }

    /**
     * Detach this matcher from its GUI control.
     */
    public void detachFrom(JTextComponent component)
    {
        // A call for a component other than the attached one is ignored.
        if (fComponent != component)
            return;
            
        // Stopping the timer and clearing marks must happen before fComponent is nulled, because
        // clearHighlights dereferences fComponent.
        fTimer.stop();
        clearHighlights();
        fComponent.removeKeyListener(this);
        fComponent.removeMouseListener(this);
        fComponent.removePropertyChangeListener(this);
        fComponent = null;
    }

    /**
     * Returns the GUI control this matcher is attached to.
     */
    public JTextComponent getComponent()
    {
        return fComponent;
    }

    /**
     * Sets the behavior controlling variables to user preferences.
     * Called when configuration options have changed.
     */
    public void setOptionsFromPrefs()
    {
        // The "while mousing" preferences feed the arrow-trigger options, and the "while typing"
        // preferences feed the entry-trigger options.
        fOptions.fArrowMatchAction = KeyboardPrefs.getDelimMatchTypeWhileMousing();
        fOptions.fArrowMismatchAction = KeyboardPrefs.getDelimMismatchTypeWhileMousing();
        fOptions.fEntryMatchAction = KeyboardPrefs.getDelimMatchTypeWhileTyping();
        fOptions.fEntryMismatchAction = KeyboardPrefs.getDelimMismatchTypeWhileTyping();
        fOptions.fMatchOnArrow = KeyboardPrefs.isDelimMatchingWhileMousing();
        fOptions.fMatchOnEntry = KeyboardPrefs.isDelimMatchingWhileTyping();
    }

    /**
     * @return  TokenMatcher behavior options.
     */
    public Options getOptions()
    {
        return fOptions;
    }

    /**
     * Implement KeyListener.keyTyped.
     */
    public void keyTyped(KeyEvent e)
    {
        if (fOptions.fMatchOnEntry && fEnabled)
        {
            // Mark in a deferred runnable, so that the typed character is
            // already in the document when the match is searched. Each keystroke gets its own data,
            // which the runnable keeps; the character lands at the selection start.
            fKeyTypedData = new SearchData();
            // reset sets mate to 0, so a non-delimiter key leaves mate at 0 and schedules nothing.
            fKeyTypedData.reset();
            fKeyTypedData.token = e.getKeyChar();
            fKeyTypedData.chooseMate();
            // Example: typing ')' with selection start 5 gives mate '(' and direction -1, and the
            // deferred mark searches backward from offset 4.
            if (fKeyTypedData.mate != 0)
                SwingUtilities.invokeLater(new DeferredMarker(ENTRY, fComponent.getSelectionStart()));
        }
    }
    
    /**
     * The fData initializer captures fKeyTypedData as it is when the marker is constructed, so
     * later keystrokes that replace that field do not change this search.
     */
    class DeferredMarker implements Runnable
    {
        private int fTrigger;
        private int fTokenPos;
        private SearchData fData = fKeyTypedData;
    
        public DeferredMarker(int trigger, int tokenPos)
        {
            fTrigger = trigger;
            fTokenPos = tokenPos;
        }
    
        public void run()
        {
            // Runs on the event thread after the key event has been processed, so the typed
            // character is in the document.
            mark(fTrigger, fTokenPos, fData);
        }
    }

    /**
     * Implement KeyListener.keyPressed.
     */
    public void keyPressed(KeyEvent e)
    {
        // Any key press removes existing marks before a new arrow mark may be placed.
        clearHighlights();
        int keyCode = e.getKeyCode();
        if (fOptions.fMatchOnArrow && fEnabled &&
            (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT))
        {
            int pos = fComponent.getCaretPosition();
            int length = fDocument.getLength();
            
            int offset = -1;
            // Example: caret 3 and right arrow read the character at 3, after the caret; left
            // arrow reads offset 2. At either end of the document offset stays -1 and nothing is
            // marked.
            if (keyCode == KeyEvent.VK_RIGHT && pos < length)
                offset = pos;
            else if (keyCode == KeyEvent.VK_LEFT && pos > 0)
                offset = pos - 1;
            if (offset == -1)
                return;

            fKeyPressedData.reset(); 
            fReader.setPosition(offset);
            try
            {
                // On IOException the token stays 0 from reset, so chooseMate finds no mate.
                fKeyPressedData.token = (char)fReader.read();
            }
            catch (IOException ie)
            {
            }
            fKeyPressedData.chooseMate();
            if (fKeyPressedData.mate != 0)
                mark(ARROW, offset, fKeyPressedData);
        }        
    }
    
    /**
     * Implement KeyListener.keyReleased.
     */
    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Implement MouseListener.mouseClicked.
     * Double-clicking on a delimiter will select all the text between the delimiters.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() != 2 || !fEnabled)
            return;

        // Maps the click point to a document offset; the character at that offset is the candidate
        // delimiter.
        int offset = fComponent.viewToModel(e.getPoint());
        SearchData sData = new SearchData();
        fReader.setPosition(offset);
        try
        {
            // A fresh SearchData has token and mate 0, so a failed read leads to no selection.
            sData.token = (char)fReader.read();
        }
        catch (IOException ie)
        {
        }
        sData.chooseMate();
        if (sData.mate != 0)
        {
            try
            {
                int mateOffset = findMate(offset, sData);
                if (mateOffset != NOMATCH && mateOffset != NOMARK)
                {
                    // Example: '(' at 4 and ')' at 10 select offsets 5 to 10, the text between
                    // them. Clicking the ')' finds mate 4 and gives the same selection.
                    if (mateOffset > offset)
                    {
                        fComponent.setSelectionStart(offset + 1);
                        fComponent.setSelectionEnd(mateOffset);
                    }
                    else
                    {
                        fComponent.setSelectionStart(mateOffset + 1);
                        fComponent.setSelectionEnd(offset);
                    }
                }
            }
            catch (BadLocationException ble)
            {
            }
        }
    }

    /**
     * Implement MouseListener.mousePressed.
     */
    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * Implement MouseListener.mouseReleased.
     */
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Implement MouseListener.mouseEntered.
     */
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * Implement MouseListener.mouseExited.
     */
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Implementation of the ActionListener interface.
     */
    public void actionPerformed(ActionEvent e)
    {
        clearHighlights();
    }

    /**
     * Attempt to mark a matched token pair.
     * tokenTrigger The cause of the marking.
     * offset       The offset of the token, not the mate offset.
     * sData        The search parameters for the token.
     */
    private void mark(int tokenTrigger, int offset, SearchData sData)
    {
        try
        {
            // The mate is found before the old marks are cleared; a BadLocationException skips
            // straight to clearing.
            int mateOffset = findMate(offset, sData);

            clearHighlights();
            Highlighter  highlighter = fComponent.getHighlighter();
            Highlighter.HighlightPainter tokenPainter  = null;
            Highlighter.HighlightPainter matePainter  = null;

            if (mateOffset == NOMATCH || mateOffset == NOMARK)
            {
                // NOMARK never triggers an action. NOMATCH triggers one unless an opening
                // delimiter was just typed, since its closer may not exist yet.
                if (mateOffset != NOMARK && (sData.direction <= 0 || tokenTrigger != ENTRY))
                {
                    int mismatchType;
                    if (tokenTrigger == ENTRY)
                        mismatchType = fOptions.fEntryMismatchAction;
                    else
                        mismatchType = fOptions.fArrowMismatchAction;

                    // Codes other than 5 and 4, such as 6 from sMismatchActions, do nothing.
                    switch (mismatchType)
                    {
                        case 5:
                            tokenPainter = sStrikePainter;
                            break;

                        case 4:
                            Toolkit.getDefaultToolkit().beep();
                            break;
                    }
                }
            }
            else
            {
                int matchType;
                if (tokenTrigger == ENTRY)
                    matchType = fOptions.fEntryMatchAction;
                else
                    matchType = fOptions.fArrowMatchAction;

                // The popup receives the mate offset and whether the action is underline (code 1).
                TokenMatchPopup.getInstance().showIfNecessary(fComponent, mateOffset, matchType == 1);
                switch (matchType)
                {
                    case 1:
                        tokenPainter = sUnderlinePainter;
                        matePainter = sUnderlinePainter;
                        break;

                    case 2:
                        tokenPainter = sHighlightPainter;
                        matePainter = sHighlightPainter;
                        break;
                    // Code 3 highlights only the mate, leaving the token unmarked.
                    case 3:
                        matePainter = sHighlightPainter;
                        break;
                }
            }
            if (tokenPainter != null)
            {
                fTokenHighlightKey = highlighter.addHighlight(offset, offset + 1,
                                                              tokenPainter);
            }
            if (matePainter != null)
            {
                fMateHighlightKey = highlighter.addHighlight(mateOffset, mateOffset + 1,
                                                             matePainter);
            }
            // The timer runs only when something was painted; restart gives the new marks the full
            // period.
            if (fTokenHighlightKey != null || fMateHighlightKey != null)
            {
                // (Re)start the timer that clears the marks.
                if (fTimer.isRunning())
                    fTimer.restart();
                else
                    fTimer.start();
            }
        }
        catch (BadLocationException e)
        {
            // Removes any mark that was added before the failure.
            clearHighlights();
        }
    }

    /**
     * Clear previous token marks if they exist.
     */
    private void clearHighlights()
    {
        Highlighter highlighter = fComponent.getHighlighter();

        if (fTokenHighlightKey != null)
        {
            highlighter.removeHighlight(fTokenHighlightKey);
            fTokenHighlightKey = null;
        }
        if (fMateHighlightKey != null)
        {
            highlighter.removeHighlight(fMateHighlightKey);
            fMateHighlightKey = null;
        }
    }

    /**
     * Implements PropertyChangeListener.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        // Listen for when the document changes so we can update if it does.
        if (e.getPropertyName().equals("document"))
        {
            // The reader and the search follow the new document; fDoc is left unchanged.
            fDocument = fComponent.getDocument();
            fReader.setDocument(fDocument);
            fSearch.setDocument(fDocument);
        }
    }

    /**
     * @return the "style" of the character at the given offset, or
     * NOMARK if it lies in one of the excluded token categories or
     * cannot be determined.
     */
    protected int getStyle(int offset)
    {
        Element root = fDoc.getDefaultRootElement();
        Assert._assert(root != null);
        // Each child of the root is treated as a line; the offset is then made relative to that
        // line's start to compare with token offsets.
        int index = root.getElementIndex(offset);
        Element lineElem = root.getElement(index);
        offset -= lineElem.getStartOffset();
        // Only leaf line elements are examined; any other element yields NOMARK.
        if (lineElem instanceof AbstractDocument.LeafElement)
        {
            String result = null;
            AbstractDocument.LeafElement child =
                (AbstractDocument.LeafElement)lineElem;
            Object[] tokens =
                (Object[])child.getAttribute("SyntaxTokens");
            if (tokens != null)
            {
                // tokens[0] holds start offsets and tokens[1] the type names, and the loop keeps
                // the last type that starts at or before the offset. Example: offsets {0,4,9} and
                // relative offset 6 give the type at index 1.
                int[] tokenOffsets = (int[])tokens[0];
                String[] tokenTypes = (String[]) tokens[1];
                for (int i = 0; i < tokenOffsets.length; i++)
                {
                    if (tokenOffsets[i] > offset)
                        break;
                    result = tokenTypes[i];
                }
            }
            // Type names containing M_CATEGORIES entries 1, 2 or 3 exclude the character from
            // matching.
            if (result != null && 
                (result.indexOf(ColorPrefs.M_CATEGORIES[1]) != -1 ||
                 result.indexOf(ColorPrefs.M_CATEGORIES[2]) != -1 ||
                 result.indexOf(ColorPrefs.M_CATEGORIES[3]) != -1))
               return NOMARK; 
            // The type string's hash serves as the style value that findMate compares; no token
            // data gives 0.
            return (result == null) ? 0 : result.hashCode();
        }
        return NOMARK;
    }

    /**
     * Find the matching offset for a given token at a given offset.
     * Enclosed matching pairs are skipped over.
     * @return The offset of the matching token, NOMATCH if there is none,
     * or NOMARK if the token lies in an excluded context.
     */
    protected int findMate(int offset, SearchData sData)
        throws BadLocationException
    {
        int mateOffset = -1;
        // Opening tokens search forward from the next character to the document end. A token in
        // the last position, at docLength-1, has nothing after it and returns NOMATCH.
        if (sData.direction > 0)
        {
            int docLength = fDocument.getLength();
            if (offset >= docLength-1)
                return NOMATCH;
            sData.start = offset + 1;
            sData.end = docLength;
        }
        else
        {
            // Closing tokens search backward from the previous character down to 0; a token at
            // offset 0 returns NOMATCH.
            if (offset < 1)
                return NOMATCH;
            sData.start = offset - 1;
            sData.end = 0;
        }

        // Only candidates with this same style can pair with the token.
        sData.style = getStyle(offset);
        
        mateOffset = sData.start;
        
        // count starts at 1 for the token itself: each same-style copy of the token adds one and
        // each mate subtracts one. Example: "(a(b)c)" from 0 goes to 2 at offset 2, 1 at 4, and 0
        // at 6, which is returned.
        int count = 1;
        if (sData.style == NOMARK)
        {
            // The token lies in an excluded context, so it is not marked.
            mateOffset = NOMARK;
        }
        else  
        {
            // A backward step below 0 leaves mateOffset at -1, which equals NOMATCH.
            while (mateOffset >= 0)
            {
                // Finds the next offset holding either character of pair, searching from
                // mateOffset toward sData.end.
                mateOffset = fSearch.findAnyOf(sData.pair, mateOffset, sData.end);
                if (mateOffset == NOMATCH)
                    break;
                // Delimiters in a different style context are passed over without changing count.
                if (getStyle(mateOffset) == sData.style)
                {
                    char tok;
                    fReader.setPosition(mateOffset);
                    try
                    {
                        tok = (char)fReader.read();
                    }
                    catch (IOException ie)
                    {
                        mateOffset = NOMATCH;
                        break;
                    }
                    if (tok == sData.mate)
                        --count;
                    else
                        ++count;
                    if (count == 0)
                        break;
                }
                // Steps past the character just examined, in the search direction.
                mateOffset += sData.direction;
            }
        }
        
        // A token after the prompt does not match a mate before it,
        // unless a continuation line is awaited.
        if (mateOffset != NOMATCH &&
            mateOffset != NOMARK &&
            offset > fDoc.getPromptOffset() &&
            mateOffset < fDoc.getPromptOffset() &&
            !CmdWinMLIF.isWaitingForContinuation())
        {
            mateOffset = NOMATCH;
        }
        return mateOffset;
    }

    /**
     * Lifetime of marks in milliseconds, used as the timer delay.
     */
    private static final int MARK_PERIOD = 500;

    public static final int  sMatchActions[] =
    {
        3,
        1,
        2
    };

    /**
     * Includes code 6, which mark's switch treats as no action.
     */
    public static final int  sMismatchActions[] =
    {
        6,
        5,
        4
    };

    /**
     * Parameters for finding matches.
     */
    protected class SearchData
    {
        char token;
        char mate;
        char[] pair = new char[2];
        /**
         * +1 for opening tokens, which search forward; -1 for closing tokens, which search
         * backward.
         */
        int direction;
        int start;
        int end;
        /**
         * Style value of the token from getStyle, or NOMARK when it is excluded.
         */
        int style;
        
        SearchData()
        {
        }

        /**
         * direction and pair are not cleared here; chooseMate rewrites pair, and direction is only
         * used once mate is nonzero.
         */
        void reset()
        {
            mate = 0;
            token = 0;
            end = -1;
            start = -1;
            style = 0;
        }

        /**
         * Example: token '{' matches index 2, giving mate '}' and direction 1. A non-delimiter
         * leaves mate 0 and pair {token, 0}.
         */
        void chooseMate()
        {
            for (int i = 0; i < fOpenChars.length; i++)
            {
                if (token == fOpenChars[i])
                {
                    mate = fCloseChars[i];
                    direction = 1;
                    break;
                }
                else if (token == fCloseChars[i])
                {
                    mate = fOpenChars[i];
                    direction = -1;
                    break;
                }
            }
            pair[0] = token;
            pair[1] = mate;
        }
    }

    /**
     * Both codes are negative, so they can never collide with a real document offset.
     */
    public static final int NOMATCH = -1;
    public static final int NOMARK  = -2;

    private class CWPrefsListener
        implements PrefListener
    {
        CWPrefsListener()
        {
        }
    
        public void prefChanged(PrefEvent e)
        {
            // Other preference keys are ignored.
            if (e.getPrefKey().equals("GeneralDelimiterOptions"))
                setOptionsFromPrefs();
        }
    }
    
    /**
     * Runs findMate synchronously for a given character at an offset, through fKeyTypedData,
     * without painting any marks.
     */
    private int testFindMate(char c, int offset) throws BadLocationException
    {
        fKeyTypedData.reset(); 
        fKeyTypedData.token = c; 
        fKeyTypedData.chooseMate();
        return findMate(offset, fKeyTypedData);
    }
}
