package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.mwswing.text.DocumentSearch;
import com.mathworks.mwswing.text.StrikeThroughPainter;
import com.mathworks.mwswing.text.UnderlinePainter;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.Assert;
import com.mathworks.widgets.tokenmatch.TokenMatchPopup;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * A delimiter matcher for the command window.
 *
 */
public class
TokenMatcher implements KeyListener, MouseListener, PropertyChangeListener {
    /**
     * Token match action when a token is typed by the user ("while typing").
     */
    public static final int ENTRY = 1;

    /**
     * Token match action when the user pushes through a token with the arrow keys.
     * ("while mousing")
     */
    public static final int ARROW = 2;

    /**
     * Default token matcher options.
     */
    protected static Options sDefaultMatcherOptions = new Options();

    /**
     * Match action values.
     */
    public static final int[] sMatchActions = {3, 1, 2};

    /**
     * Mismatch action values.
     */
    public static final int[] sMismatchActions = {6, 5, 4};

    /**
     * Return value if no match is found.
     */
    public static final int NOMATCH = -1;

    /**
     * Return value if no mark is to be made (comment block or inactive position).
     */
    public static final int NOMARK = -2;

    // Class data.

    /**
     * The current options.
     */
    protected Options fOptions;

    /**
     * Whether delimiter matching is enabled.
     * When this flag is true, it does *NOT* guarantee that there is code
     * to be parsed in 'fComponent'.
     */
    protected boolean fEnabled;

    /**
     * The set of open delimiters.
     */
    protected char[] fOpenChars;

    /**
     * The set of close delimiters. The elements of this array correspond
     * in order to the elements of fOpenChars.
     */
    protected char[] fCloseChars;

    /**
     * The JTextComponent we're listening to.
     */
    protected JTextComponent fComponent;

    /**
     * The JTextComponent's document.
     */
    protected Document fDocument;

    /**
     * The DocumentReader we're using.
     */
    protected DocumentReader fReader;

    /**
     * The DocumentSearch we're using.
     */
    protected DocumentSearch fSearch;

    /**
     * Utility class for the KeyPressed event.
     */
    protected SearchData fKeyPressedData;

    /**
     * Utility class for the KeyTyped event.
     */
    protected SearchData fKeyTypedData;

    /**
     * The key of the token highlight
     */
    protected Object fTokenHighlightKey;

    /**
     * The key of the mate highlight
     */
    protected Object fMateHighlightKey;

    /**
     * The document for this component.
     */
    private CmdWinDocument fDoc;

    /**
     * The painters; static to enable sharing among users.
     */
    protected static Highlighter.HighlightPainter sUnderlinePainter = new UnderlinePainter();
    protected static Highlighter.HighlightPainter sStrikePainter = new StrikeThroughPainter();
    /**
     * The background color is read once, when the class loads, and shared by every matcher.
     */
    protected static Highlighter.HighlightPainter sHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(TokenMatchPopup.getInstance().getHighlightBackgroundColor());

    public TokenMatcher(JTextComponent component, CmdWinDocument doc) {
        fReader = new DocumentReader();
        fSearch = new DocumentSearch();
        fKeyPressedData = new SearchData();
        fKeyTypedData = new SearchData();
        // Options reads the current prefs on construction; the listener below keeps them in step
        // afterwards.
        fOptions = new Options();
        
        // Reload the options whenever the delimiter matching prefs change
        KeyboardPrefs.registerForDelimMatchingPrefs(new PrefListener() {
            public void prefChanged(PrefEvent event) {
                if (KeyboardPrefs.didDelimMatchingPrefChange(event)) {
                    fOptions.setOptionsFromPrefs();
                }
            }
        });

        fDoc = doc;
        attachTo(component);
        
        // Must stay in this order; parallel arrays.
        fOpenChars = new char[] {'(', '[', '{'};
        fCloseChars = new char[] {')', ']', '}'};
    }

    /**
     * Enable or disable the delimiter matcher.
     */
    public void setEnabled(boolean isEnabled) {
        fEnabled = isEnabled;
    }

    /**
     * Attach this actor to a component.
     */
    public void attachTo(JTextComponent component) {
        // Moves the listeners off the previous component first, so no event is delivered twice.
        if (fComponent != null)
            detachFrom(fComponent);

        fComponent = component;
        fDocument = fComponent.getDocument();
        fReader.setDocument(fDocument);
        fSearch.setDocument(fDocument);
        fComponent.addKeyListener(this);
        fComponent.addMouseListener(this);
        fComponent.addPropertyChangeListener(this);
    }

    /**
     * Detach this actor from a component.
     */
    public void detachFrom(JTextComponent component) {
        // A component other than the current one is ignored. Only the listeners are removed;
        // fDocument, fReader and fSearch keep the old document.
        if (fComponent != component)
            return;
        fComponent.removeKeyListener(this);
        fComponent.removeMouseListener(this);
        fComponent.removePropertyChangeListener(this);
        fComponent = null;
    }

    /**
     * Returns the component this actor is watching.
     */
    public JTextComponent getComponent() {
        return fComponent;
    }

    /**
     * Returns the options for this matcher.
     */
    public Options getOptions() {
        return fOptions;
    }

    /*
     * Interface: KeyListener
     */

    /**
     * This keyTyped listener finds the mate for the entered token
     * if matching while typing is turned on.
     * @param event The KeyEvent.
     */
    public void keyTyped(KeyEvent event) {
        if (!fOptions.fMatchOnEntry)
            return;
        
        if (!fEnabled)
            return;

        // Get the token. Does it have a mate?
        fKeyTypedData = new SearchData();
        fKeyTypedData.reset();
        // keyTyped runs before the character is inserted, so marking is deferred until it is in
        // the document. The selection start taken now is where the character will land. The deferred
        // run keeps the data block that is current when it is created.
        fKeyTypedData.token = event.getKeyChar(); 
        fKeyTypedData.chooseMate();
        if (fKeyTypedData.mate != '\0') {
             SwingUtilities.invokeLater(new DeferredMarker(ENTRY, fComponent.getSelectionStart()));
        }
    }
    
    class DeferredMarker implements Runnable {
        private int fTrigger;
        private int fTokenPos;
        private SearchData fData = fKeyTypedData;
        public DeferredMarker(int trigger, int tokenPos) {
            fTrigger = trigger; 
            fTokenPos = tokenPos;
        } 
        public void run() {  
            mark(fTrigger, fTokenPos, fData);
        }
    }   

    /**
     * This keyPressed listener finds the mate for the token just
     * keyed in by using the arrow keys if matching while moving
     * is turned on.
     * @param event The KeyEvent.
     */
    public void keyPressed(KeyEvent event) {
        // Clean out any existing delimiter marks.
        clearHighlights();
                
        // Is the arrow key processing turned on and the key pressed either
        // the right or left arrow key?
        int key = event.getKeyCode();
        // Marks were already cleared above, so every key press removes them, even when matching is
        // off or disabled.
        if (!fOptions.fMatchOnArrow || !fEnabled ||
            (key != KeyEvent.VK_RIGHT && key != KeyEvent.VK_LEFT))
            return;
    
        int pos = fComponent.getCaretPosition();
        int len = fDocument.getLength();
        // dir is the offset of the character the caret passes over. With the caret at 5, RIGHT
        // reads offset 5 and LEFT reads offset 4. RIGHT at the end or LEFT at the start leaves -1,
        // and nothing is marked.
        int dir = -1;
    
        // Position of the character being passed over.
        if (key == KeyEvent.VK_RIGHT && pos < len)
            dir = pos;
        else if (key == KeyEvent.VK_LEFT && pos > 0)
            dir = pos - 1;
    
        if (dir == -1)
            return;
        
        // Get the token. Does it have a mate?
        fKeyPressedData.reset();
        fReader.setPosition(dir);
    
        try {
            // A character with no delimiter mate leaves mate at '\0', and nothing is marked.
            fKeyPressedData.token = (char)fReader.read();
        } catch (IOException e) {
            return;
        }
       
        fKeyPressedData.chooseMate();
        if (fKeyPressedData.mate != '\0')
            mark(ARROW, dir, fKeyPressedData);
    }
    
    /** 
     * Unused. 
     */
    public void keyReleased(KeyEvent event) {
    }

    /*
     * Interface: MouseListener
     */

    /**
     * Sets a selection if the user double-clicked on one of the delimiters.
     */
    public void mouseClicked(MouseEvent event) {
        // Only double-clicks are handled.
        if (event.getClickCount() != 2)
            return;
        
        if (!fEnabled)
            return;

        // Convert the mouse position to a model (char) location
        int pos = fComponent.viewToModel(event.getPoint());
        // Got the token.  Make sure it has a mate.

        SearchData data = new SearchData();
        fReader.setPosition(pos);
        try {
            data.token = (char)fReader.read();
        } catch(IOException e) {return;}
        data.chooseMate();
        
        if (data.mate == '\0')
            return;

        // Get the match.
        try {
            int findMate = findMate(pos, data);
            if (findMate != NOMATCH && findMate != NOMARK) {
                // Select the text between the clicked token and its mate,
                // excluding both delimiters.
    
                // Selected token at front.
                if (findMate > pos) {
                    // The selection excludes both delimiters. For "(abc)" clicked at 0 with the
                    // mate at 4, offsets 1 to 4 select "abc".
                    fComponent.setSelectionStart(pos+1);
                    fComponent.setSelectionEnd(findMate);
                }
                // Selected token at back.
                else {
                    fComponent.setSelectionStart(findMate+1);
                    fComponent.setSelectionEnd(pos);
                }
            }
        } catch(BadLocationException e) {}
    }

    /** Unused. */
    public void mousePressed(MouseEvent e) {}
    /** Unused. */
    public void mouseReleased(MouseEvent e) {}
    /** Unused. */
    public void mouseEntered(MouseEvent e) {}
    /** Unused. */
    public void mouseExited(MouseEvent e) {}

    // Other methods.

    /**
     * Put a mark on the code (called for typed tokens and arrow key moves).
     */
    private void mark(int trigger, int tokenPos, SearchData tokenData) {
        try {
            // findMate runs before the old marks are cleared. A BadLocationException from it still
            // clears them in the catch.
            int findMate = findMate(tokenPos, tokenData);
        
            // Clear away the old marks.
            clearHighlights();
    
            Highlighter highlighter = fComponent.getHighlighter();
            Highlighter.HighlightPainter tokenHighlight = null;
            Highlighter.HighlightPainter mateHighlight = null;
            
            // Valid match.
            if (findMate != NOMATCH && findMate != NOMARK) {
                int cue = 6;
                int matchAction;
                
                if (trigger == ENTRY) {
                    matchAction = fOptions.fEntryMatchAction;
                }
                else {
                    matchAction = fOptions.fArrowMatchAction;
                }
                // The popup is started for every valid match, whatever the action code. It is only
                // told whether the action is underline (1).
                TokenMatchPopup.getInstance().startTimerAndShowPopupIfNecessary(
                        fComponent, new int[] {findMate, findMate+1}, matchAction == 1, -1, new CmdWindowTokenMatchListener(findMate) , TokenMatchPopup.Language.M );
                // Codes 1 to 3 are those in sMatchActions; any other value paints nothing.
                switch (matchAction) {
                    case 1: // Underline.
                        tokenHighlight = sUnderlinePainter;
                        mateHighlight = sUnderlinePainter;
                        break;
    
                    case 2: // Highlight token and mate.
                        mateHighlight = sHighlightPainter;
                        tokenHighlight = sHighlightPainter;

                        break;
    
                    case 3: // Highlight mate only.
                        mateHighlight = sHighlightPainter;

                        break;
                }
            }
    
            // Invalid match.
            else if (findMate != NOMARK && (tokenData.direction <= 0 || trigger != ENTRY)) {
                int cue = 6;
                int mismatchAction; 
    
                if (trigger == ENTRY) {
                    mismatchAction = fOptions.fEntryMismatchAction;
                }
                else {
                    mismatchAction = fOptions.fArrowMismatchAction;
                }
    
                // Code 4 beeps and code 5 strikes through the token. Code 6, the remaining value
                // in sMismatchActions, does nothing.
                switch (mismatchAction) {
                    case 4:
                        Toolkit.getDefaultToolkit().beep();
                        break;

                    case 5:
                        tokenHighlight = sStrikePainter;
                        TokenMatchPopup.getInstance().startTimer(fComponent, new CmdWindowTokenMatchListener(tokenPos));
                        break;
                    default:
                        break;
                }
            }
            if (tokenHighlight != null) {
                // The keys are kept so that clearHighlights removes exactly these marks.
                fTokenHighlightKey = highlighter.addHighlight(tokenPos, tokenPos+1, tokenHighlight);
            }
            if (mateHighlight != null) {
                fMateHighlightKey = highlighter.addHighlight(findMate, findMate+1, mateHighlight);
            }
        }  catch (BadLocationException e) {
            // Removes any mark added before the failure.
            clearHighlights();
            return;
        }
    }
    
    /**
     * Keys are nulled after removal, so calling this again is harmless.
     */
    private void clearHighlights() {
        Highlighter highlighter = fComponent.getHighlighter();
        if (fTokenHighlightKey != null) {
            highlighter.removeHighlight(fTokenHighlightKey);
            fTokenHighlightKey = null;
        }
        if (fMateHighlightKey != null) {
            highlighter.removeHighlight(fMateHighlightKey);
            fMateHighlightKey = null;
        }
    }

    
    /**
     * Listener for the match popup. It holds the mate's offset for a match, or the token's own
     * offset for a mismatch.
     */
    private class CmdWindowTokenMatchListener implements TokenMatchPopup.TokenMatchListener {
        private int iMatePos;
        
        CmdWindowTokenMatchListener(int matePos) {
            iMatePos = matePos;
        }
        public void clearMatchIndications(Rectangle rectangle) {
            clearHighlights();
        }
        public void userClickedOnPopup() {
            // Selects the single delimiter character. The cast requires the component to be an
            // XCmdWndView.
            fComponent.select(iMatePos, iMatePos+1);
            ((XCmdWndView)fComponent).scrollToOffset(iMatePos);
        }
    }

    /**
     * Watch for document changes.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Only the reader and search follow a new document. fDoc, used for styles and the prompt
        // offset, is set only in the constructor.
        if (event.getPropertyName().equals("document")) {
            fDocument = fComponent.getDocument();
            fReader.setDocument(fDocument);
            fSearch.setDocument(fDocument);
        }
    }
    
    /**
     * Get the style for a given position.
     * @param offset the offset into the document
     */
    protected int getStyle(int offset) {
        // Returns NOMARK (-2) for a non-leaf element, or inside a token whose name contains
        // category 1, 2 or 3 of ColorPrefs.M_CATEGORIES. Otherwise it returns the name's hash, or
        // 0 if no token covers the offset. Callers only compare results for equality.
        Element rootElement = fDoc.getDefaultRootElement();
        Assert._assert(rootElement != null);
        Element child = rootElement.getElement( rootElement.getElementIndex(offset) );
        int index = offset - child.getStartOffset();
        int style = 0;
        
        if ( child instanceof AbstractDocument.LeafElement ) {
            AbstractDocument.LeafElement le = (AbstractDocument.LeafElement) child;
            // Holds the token start offsets, relative to the element, and the parallel token
            // names.
            Object[] syntaxTokenInfo = (Object[]) le.getAttribute("SyntaxTokens");
            int[] positions = null;
            String[] syntaxTokens = null;
            String token = null;
            
            // get the token being matched
            if ( syntaxTokenInfo != null ) {
                positions = (int[]) syntaxTokenInfo[0];
                syntaxTokens = (String[]) syntaxTokenInfo[1];
                
                // The last token starting at or before index wins: with positions {0, 4} and index
                // 5, the second name is taken. Positions are assumed ascending.
                for ( int i = 0; i < positions.length && positions[i] <= index; i++ ) {
                    token = syntaxTokens[i];
                }
            }
            
            // see if the token is part of a comment/string/etc
            if(token != null && ((token.indexOf(ColorPrefs.M_CATEGORIES[1]) != -1) ||
                          (token.indexOf(ColorPrefs.M_CATEGORIES[2]) != -1) ||
                          (token.indexOf(ColorPrefs.M_CATEGORIES[3]) != -1))) {
                style = -2; // NOMARK
            }
            else {
                style = (token == null ? 0 : token.hashCode());
            }
        }
        else {
            style = -2; //NOMARK
        }
        
        return style;
    }

    /**
     * Find the mate.
     *
     * @return	Position of the mate in the current document,
     *			or NOMATCH if no mate, or NOMARK if in a comment block.
     * @param  iToken	Position of the token we want the mate for.  
     * @param  tokenData	The searchdata block for the token we want a mate for.
     */
    protected int
    findMate(int iToken, SearchData tokenData) throws BadLocationException {
        
        // This code checks for bounds problems on both iToken and iMate,
        // to java standards where the end of the block is document.length - 1.
        
        if (tokenData.direction > 0) {
            int len = fDocument.getLength();
            // A token in the last position has nothing after it. With length 10, an opening
            // delimiter at 9 returns NOMATCH at once.
            if (iToken >= len - 1)
                return NOMATCH;
            tokenData.start = iToken + 1;
            tokenData.end = len;
        }
    
        else {
            // A closing delimiter at offset 0 has nothing before it.
            if (iToken < 1)
                return NOMATCH;
            tokenData.start = iToken - 1;
            tokenData.end = 0;
        }

        int iMate = NOMATCH;
        
        tokenData.style = getStyle(iToken);
        
        // Search for the end of the environment. We are looking for
        // either the mate of token, or occurrences of any other delimiter
        // character.
        int Nestings = 1;

        // start is never negative after the checks above, so the loop runs at least once. A token
        // style of NOMARK returns on the first pass.
        for (int iPos = tokenData.start; iPos >= 0; iPos += tokenData.direction) { 
            // If we are inside a block comment or disabled or a string, just return!
            if (tokenData.style == -2)
                return NOMARK;

            // Only the token and its own mate are searched for; other delimiter kinds are never
            // seen. Delimiters whose style differs from the token's, such as those in comments or
            // strings, are passed over. After a continue, the loop step moves past the character
            // just found.
            iPos = fSearch.findAnyOf(tokenData.pair, iPos, tokenData.end);
            
            // findAnyOf returns -1 if the match was not found
            if (iPos == -1)
                break;  // Mate not found

            // Only consider delimiters with the same style as the token
            if (getStyle(iPos) != tokenData.style)
                continue;
                try {
                    fReader.setPosition(iPos);
                    char test = (char)fReader.read();

                    if (test == tokenData.mate) // It's a mate
                        Nestings--;
                    else // It's not a mate
                        Nestings++;
                    // Each same-kind delimiter adds a level and each mate removes one. For
                    // "(a(b)c)" from offset 0, offset 2 gives 2, offset 4 gives 1, and offset 6
                    // gives 0, so the mate is 6.
                    if (Nestings == 0) { // Looked like a match was found
                       iMate = iPos;
                       break;
                    }
                } catch (IOException e) {
                    // -1 equals NOMATCH.
                    iMate = -1;
                    break;
                }
        }
        
        // A token after the prompt may not pair with text before it, so the current command never
        // matches into earlier output. This does not apply while a continuation is awaited.
        if (iMate != NOMATCH && iMate != NOMARK && iToken > fDoc.getPromptOffset() &&
            iMate < fDoc.getPromptOffset() && !CmdWinMLIF.isWaitingForContinuation())
            iMate = NOMATCH;
        return iMate;
    }

    /**
     * Utility class.
     */
    protected class SearchData {
        char token;
        char mate;
        char pair[] = new char[2];
        int direction;
        int start;
        int end;
        int style;
    
        /**
         * direction is not reset, and chooseMate leaves it unchanged for a non-delimiter. Callers
         * therefore test mate, not direction.
         */
        void reset() {
            this.mate = '\0';
            this.token = '\0';
            this.end = NOMATCH;
            this.start = NOMATCH;
            this.style = 0;
        }
        
        void chooseMate() {
            // Index i pairs fOpenChars[i] with fCloseChars[i].
            for (int i = 0; i < fOpenChars.length; i++) {
                if (token == fOpenChars[i]) {
                    mate = fCloseChars[i];
                    direction = 1;
                    break;
                }
                else if (token == fCloseChars[i]) {
                    mate = fOpenChars[i];
                    direction = -1;
                    break;
                }
            }
            // pair holds the two characters findMate searches for. pair[1] is '\0' when the token
            // has no mate.
            pair[0] = token;
            pair[1] = mate;
        }
    }
    
    /**
     * A test method for spoofing regressions without requiring direct gui
     * keyboard interaction.
     */
    private int testFindMate(char token, int iToken) throws BadLocationException {
        // Overwrites fKeyTypedData, the same block a pending DeferredMarker reads.
        fKeyTypedData.reset();
        fKeyTypedData.token = token;
        fKeyTypedData.chooseMate();
        return findMate(iToken, fKeyTypedData);
    }

    /**
     * The options that can be used to customize the matcher.
     *
     */
    public static class Options {

        /**
         * Are we matching entries?
         */
        public boolean fMatchOnEntry;

        /**
         * The match action while typing.
         */
        public int fEntryMatchAction;

        /**
         * The mismatch action while typing.
         */
        public int fEntryMismatchAction;

        /**
         * Are we matching arrows?
         */
        public boolean fMatchOnArrow;

        /**
         * The match action for a mouse swipe.
         */
        public int fArrowMatchAction;

        /**
         * The mismatch action for a mouse swipe.
         */
        public int fArrowMismatchAction;

        public Options() {
            setOptionsFromPrefs();
        }

        /**
         * Call this method when you want this Options object to take on the current prefs settings.
         */
        public void setOptionsFromPrefs() {
            // Action codes come straight from the prefs. mark gives meaning only to 1 to 3 for
            // matches and 4 to 5 for mismatches.
            fArrowMatchAction = KeyboardPrefs.getDelimMatchTypeWhileMousing();
            fArrowMismatchAction = KeyboardPrefs.getDelimMismatchTypeWhileMousing();
            fEntryMatchAction = KeyboardPrefs.getDelimMatchTypeWhileTyping();
            fEntryMismatchAction = KeyboardPrefs.getDelimMismatchTypeWhileTyping();
            fMatchOnArrow = KeyboardPrefs.isDelimMatchingWhileMousing();
            fMatchOnEntry = KeyboardPrefs.isDelimMatchingWhileTyping();
        }
    }
}
