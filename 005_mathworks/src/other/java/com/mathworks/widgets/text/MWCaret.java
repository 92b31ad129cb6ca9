package com.mathworks.widgets.text;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.text.TokenMatchPopup;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.InvalidMarkException;
import org.netbeans.editor.MarkFactory;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtCaret;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/**
 * Caret for the text editor. It extends the caret functionality
 * of ExtCaret with out-of-focus selection coloring, brace matching
 * and text drag-and-drop.
 */
public class MWCaret extends ExtCaret {
    public static final int UNDERLINE = 1;
    public static final int HIGHLIGHT = 2;
    public static final int BALANCE = 3;
    public static final int BEEP = 4;
    public static final int STRIKETHRU = 5;
    public static final int NONE = 6;

    /**
     * Name of the brace matching layer.
     */
    public static final String MW_BRACE_LAYER_NAME = "m-brace-layer";

    /**
     * Visibility of the brace matching layer.
     */
    public static final int MW_BRACE_LAYER_VISIBILITY = 11001;

    /**
     * Milliseconds before removing match highlighting.
     */
    private static final int TIMER_DELAY = 1000;

    /**
     * Brace matching "on key" and "on arrow" options.
     */
    private static boolean sMatchBraceOnKeyOption,
            sMatchBraceOnArrowOption;

    /**
     * Match coloring when keyboard triggered.
     */
    private static Coloring sColoringMatchOnKeyPressed;

    /**
     * Mismatch coloring when keyboard triggered.
     */
    private static Coloring sColoringMismatchOnKeyPressed;

    /**
     * Match coloring when mouse triggered (arrow keys also count).
     */
    private static Coloring sColoringMatchOnMouse;

    /**
     * Mismatch coloring when mouse triggered (arrow keys also count).
     */
    private static Coloring sColoringMismatchOnMouse;

    /**
     * Whether to "beep" on a mismatch (keyboard triggered).
     */
    private static boolean sBeepOnMismatchKey;

    /**
     * Whether to "beep" on a mismatch (mouse/arrow triggered).
     */
	private static boolean sBeepOnMismatchMouse;

    /**
     * When keyboard triggered, whether matches are balanced.
     */
    private static boolean sBalanceWhileTyping;

    private boolean fSimpleMatchBrace;
    private Coloring fCurrentColoring;
    private boolean fBraceMarksValid = false;
    private MarkPair fMarkBrace;
    private MarkPair fMarkCaret;
	private HighlightBraceLayer fHighlightBraceLayer;
    private MyActionListener fTimerListener;
    private boolean fInFocus;
    private boolean fFocusOverride = false;

    /**
     * A timer used to remove brace highlights.
     */
	private static Timer sTimer;

    private static Coloring sBlankColoring = new Coloring();
    private TextDragAndDrop fDnd;
    private AppearanceFocusDispatcher fAppearanceFocusDispatcher;
    
    public MWCaret() {
        super();
        width = 1;
        height = 1;
    }

    /**
     * This method is overridden to initialize additional properties
     * of the caret.
     * 
     * @param c The text component the caret is installed into.
     */
    public void install(JTextComponent c)    {
        EditorUI editorUI = Utilities.getEditorUI(c);
        Class kitClass = Utilities.getKitClass(c);
        
        // Initialize our custom layer
        fHighlightBraceLayer = this.new HighlightBraceLayer();
        
        updateSettings(kitClass, editorUI);
        fCurrentColoring = null;

        fTimerListener = new MyActionListener();
        // The first caret to install creates the shared timer with its own listener. It fires once
        // per restart, and coalescing merges queued events into one.
        if    (sTimer == null) {
            sTimer = new Timer(TIMER_DELAY, fTimerListener);
            sTimer.setCoalesce(true);
            sTimer.setRepeats(false);
        }
        
        super.install(c);
        
        // Replace the default caret layer with our own
        editorUI.removeLayer("caret-layer");
        // The brace layer uses visibility 11001, above the 10000 given to this caret layer.
        editorUI.addLayer(new MWDrawLayerFactory.MCaretLayer(), 10000);

        // Create the drag-and-drop handler, or re-register the existing one
        if (fDnd == null) {
            fDnd = new TextDragAndDrop(c);
        } else {
            fDnd.changeDragRecognizerRegistration(true);
        }
        
        AppearanceFocusListener mAppearanceFocusListener = new AppearanceFocusListener() {
            public void appearanceFocusGained(AppearanceFocusEvent e) {
                fInFocus = true;
                addTimerListener(fTimerListener);
                // Repaint selections if in focus
                if (isSelection() && !fFocusOverride) {
                    try {
                        Utilities.getEditorUI(component).repaintBlock(getDot(), getMark());
                    } 
                    catch (BadLocationException exc) {
                        if (System.getProperty("netbeans.debug.exceptions") != null)
                            exc.printStackTrace();
                    }
                }
            }
            
            public void appearanceFocusLost(AppearanceFocusEvent e) {
                fInFocus = false;
                unHighlight();
                // Stops the pending clear and detaches this caret's listener. Highlights were
                // already cleared just above, and a later tick must not reach a caret that lost
                // focus.
                sTimer.stop();
                sTimer.removeActionListener(fTimerListener);
                if (isSelection() && !fFocusOverride) {
                    Coloring outofFocusColoring = SettingsUtil.getColoring(
                        MWKit.class, 
                            "mw-selection-outof-focus", false);
                    Color selColor = MJUtilities.getSecondarySelectionForeground(component);
                    Color highlightColor = MJUtilities.getSecondarySelectionBackground(component);
                    // The setting is written only when the component's secondary selection colors
                    // differ from the stored coloring. Otherwise every focus loss would raise a
                    // settings change.
                    if (!selColor.equals(outofFocusColoring.getForeColor()) ||
                        !highlightColor.equals(outofFocusColoring.getBackColor())) 
                    {
                        Coloring col = 
                            Coloring.changeForeColor(
                                Coloring.changeBackColor(
                                    outofFocusColoring, highlightColor), 
                                        selColor);
                        SettingsAdapter.setColoring(
                            this, MWKit.class, 
                            "mw-selection-outof-focus", 
                            col);                        
                    }
                    try {
                        Utilities.getEditorUI(component).repaintBlock(getDot(), getMark());
                    } 
                    catch (BadLocationException exc) {
                        if (System.getProperty("netbeans.debug.exceptions") != null)
                            exc.printStackTrace();
                    }
                }
            }
        };
        fAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
        fAppearanceFocusDispatcher.addAppearanceFocusListener(mAppearanceFocusListener);
        c.addFocusListener(fAppearanceFocusDispatcher);
        // A component that already has focus sends no focus-gained event, so the initial state is
        // read directly.
        fInFocus = c.hasFocus();
    }

    /**
     * This method is overridden to remove the brace highlighting layer
     * from the EditorUI and to release the listeners.
     * 
     * @param c The text component the caret is removed from.
     */
    public void deinstall(JTextComponent c)    {
        EditorUI editorUI = Utilities.getEditorUI(c);
        editorUI.removeLayer(MW_BRACE_LAYER_NAME);

        if (fAppearanceFocusDispatcher != null) {
            c.removeFocusListener(fAppearanceFocusDispatcher);
            fAppearanceFocusDispatcher = null;
        }
        if (sTimer != null) {
            sTimer.removeActionListener(fTimerListener);
            // A later install creates a fresh listener.
            fTimerListener = null;
        }
        if (fDnd != null) {
            fDnd.changeDragRecognizerRegistration(false);
        }
        super.deinstall(c);
    }
    
    protected boolean shouldCaretBeDisplayed() {
        // A read-only component never shows the caret.
        return super.shouldCaretBeDisplayed() && component.isEditable();
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if ("editable".equals(evt.getPropertyName())) {
            // Visibility depends on editability, so it is recomputed when "editable" changes.
            setVisible(shouldCaretBeDisplayed() && component.isFocusOwner());
        }
    }
    
    /**
     * Returns a listener that listens to drop-related events.
     *
     * @return The drag-and-drop handler, or null if none exists.
     */
    public DropTargetListener getDropTargetListener() {
        return fDnd;
    }

    /**
     * Returns whether or not drag-drop is enabled.
     *
     * @return Whether or not dragging is enabled.
     */
    public boolean isDragAndDropEnabled() {
        if (fDnd != null)  {
            return fDnd.isDragAndDropEnabled();
        }
        else {
            return false;
        }
    }

    /**
     * Sets whether or not drag-drop is enabled.
     *
     * @param activated Whether or not dragging is enabled.
     */
    public void setTextDragAndDropEnabled(boolean activated) {
        if (fDnd != null)  {
            this.fDnd.setDragAndDropEnabled(activated);
        }
    }
    
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);
        
        JTextComponent c = component;
        // Only these settings change brace matching, so other settings skip the re-read.
        if (    c != null &&
                evt != null &&
                (evt.getSettingName() == null ||
                evt.getSettingName() == "default-coloring" ||
                evt.getSettingName() == "mw-highlight-match-brace" ||
                evt.getSettingName() == "mw-highlight-match-brace-on-arrow" ||
                evt.getSettingName() == "mw-bracematch-key" ||
                evt.getSettingName() == "mw-bracematch-arrow" ||
                evt.getSettingName() == "mw-bracemismatch-key" ||
                evt.getSettingName() == "mw-bracemismatch-arrow")    ) {
                    updateSettings(Utilities.getKitClass(c), Utilities.getEditorUI(c));
        }
    }
    
    /**
     * Creates the object for apply annotation settings.
     *
     * @param setting Type of setting in MWSettings.
     * @return The settings to use for the annotation.
     */
    private Coloring makeColoring(int setting) {
        // UNDERLINE and STRIKETHRU draw a line in the plain text color. HIGHLIGHT and BALANCE use
        // the in-focus selection colors. BEEP, NONE and unknown values give the blank coloring,
        // which makes a mismatch skip drawing.
        Coloring settings = EditorPrefsAccessor.getTextColoring();
        Color tokenColor = settings.getForeColor();
        
        settings = MWSettingsDefaults.defaultMWInFocusSelectionColor;
        Color foreColor = settings.getForeColor();
        Color backColor = settings.getBackColor();
        
        Coloring ds = null;
        if (setting == UNDERLINE) {
            ds = new Coloring(null, 1, null, null, tokenColor, null);
        }            
        else if (setting == HIGHLIGHT || setting == BALANCE) {
            ds = new Coloring(null, foreColor, backColor);
        }            
        else if (setting == STRIKETHRU) {
            ds = new Coloring(null, 1, null, null, null, tokenColor);
        }            
        else if (setting == BALANCE) {
            ds = new Coloring(null, null, foreColor);
        } else {
            ds = sBlankColoring;
        }

        return ds;
    }
    
    /**
     * Returns whether the code window is in focus.
     *
     * @return <code>true</code> if the code window is in focus
     * or its selection is in setSelFocusOverride mode.
     * @see #setSelFocusOverride
     */
    public boolean isInFocus() {
        // The override reports focus even when the component has none.
        return fFocusOverride ?  true : fInFocus;
    }
    
    /**
     * Override causes the editor to think that it is in focus, 
     * even if it is not.
     */
    public void setSelFocusOverride(boolean b) {
        fFocusOverride = b;
        // Repaints an existing selection so it switches between in-focus and out-of-focus colors.
        if (isSelection()) {
            try {
                Utilities.getEditorUI(component).repaintBlock(getDot(), getMark());
            }
            catch (BadLocationException exc) {
                if (System.getProperty("netbeans.debug.exceptions") != null)
                    exc.printStackTrace();
            }
        }
    }
    
    /**
     * Called when the mouse has been pressed.
     */
    public void mousePressed(MouseEvent e) {
        JTextComponent component = (JTextComponent)e.getComponent();
        boolean selection = 
            (component.getSelectionStart() != component.getSelectionEnd() ? true : false);
        
        // A popup click outside the selection collapses the selection to the caret. A popup click
        // inside keeps it for the context menu.
        if (    (MJUtilities.isPopupPrecursor(e) || e.isPopupTrigger()) && 
                selection && 
                !isClickInSelection(e)    ) 
        {
            setDot(getDot());
        }
        super.mousePressed(e);
        
        // Mouse-driven brace matching uses the arrow/mouse settings (typing is false) and is
        // skipped for popup clicks.
        if (!MJUtilities.isPopupPrecursor(e) && !e.isPopupTrigger()) {
            updateMatchBrace(false);
        }
    }
    
    /**
     * Overridden to do nothing on mouse clicks.
     */
	public void mouseClicked(MouseEvent e)    {}

    /**
     * Used by text selection. Selects the word using the kit's
     * "select-word" action.
     */
    boolean doSelectWordAction(MouseEvent e)    {
        JTextComponent c = (JTextComponent)e.getComponent();
        if (c != null)    {
            // The action is looked up once and cached in the inherited field. It is invoked with a
            // null event.
            if (selectWordAction == null) 
                selectWordAction = 
                    ((BaseKit)((BaseTextUI)c.getUI()).getEditorKit(c)).getActionByName("select-word");
            selectWordAction.actionPerformed(null);
            return true;
        }
        else
            return false;
    }

    /**
     * Used by text selection. Selects the line using the kit's
     * "select-line" action.
     */
    boolean doSelectLineAction(MouseEvent e)    {
        JTextComponent c = (JTextComponent)e.getComponent();
        if (c != null)    {
            if (selectLineAction == null)
                selectLineAction = 
                    ((BaseKit)((BaseTextUI)c.getUI()).getEditorKit(c)).getActionByName("select-line");
            selectLineAction.actionPerformed(null);
            return true;
        }
        else
            return false;
    }

    /**
     * Used for text selection. Returns the document offset at the
     * mouse position, or 0 if the event has no source component.
     */
    static int getOffsetFromEvent(MouseEvent e)    {
        // Returns 0 when the event has no source component.
        JTextComponent c = (JTextComponent)e.getSource();
        int offset = 0;
        if (c != null)
            offset = ((BaseTextUI)c.getUI()).viewToModel(c, e.getX(), e.getY());
        
        return offset;
    }
    
    /**
     * Returns an offset into the document, an offset which represents
     * the beginning of the word.
     *
     * @param offset The offset into the document.
     * @return The offset into the document, an offset which represents
     * the beginning of the word.
     */
    static int getWordStart(Object c, int offset) {
        // Returns offset unchanged when no word boundary is found (-1) or the offset is outside
        // the document.
        try    {
            int maybeEnd = Utilities.getWordEnd(((JTextComponent)c), offset);
            
            // If the offset lies inside a word, return the start of that word
            if (maybeEnd == -1 || maybeEnd > offset) {
                int start = Utilities.getWordStart(((JTextComponent)c), offset);
                return ((start == -1) ? offset : start);
            }
            
            // Otherwise find the previous non-whitespace character
            int wordStart = Utilities.getFirstNonWhiteBwd(
                ((BaseDocument)((JTextComponent)c).getDocument()), offset);
            
            // If one could not be found, use the point clicked
            if (wordStart == -1)
                return offset;
            
            // Start just after the previous non-whitespace character
            else
                return wordStart + 1;
        }
        catch    (BadLocationException ble)    {
            // If the system property is set to debug exceptions, print the
            // exception, and return the character offset
            if (Boolean.getBoolean("netbeans.debug.exceptions"))
                ble.printStackTrace();
            return offset;
        }
    }

    /**
     * Returns an offset into the document, an offset which represents
     * the end of the word.
     *
     * @param offset The offset into the document.
     * @return The offset into the document, an offset which represents
     * the end of the word.
     */
    static int getWordEnd(Object c, int offset) {
        try    {
            // If the offset lies inside a word, return the end of that word
            int start = Utilities.getWordStart(((JTextComponent)c), offset);
            // A start before the offset means the offset is inside a word. A start equal to the
            // offset means it is already at a word start or in whitespace, so the next
            // non-whitespace character is used.
            if (start == -1 || start < offset)    {
                int wordEnd = Utilities.getWordEnd(((JTextComponent)c), offset);
                return ((wordEnd == -1) ? offset : wordEnd);
            }
            
            // Otherwise find the next non-whitespace character
            int wordEnd = Utilities.getFirstNonWhiteFwd(
                ((BaseDocument)((JTextComponent)c).getDocument()), offset);
            
            // If one could not be found, use the point clicked
            return (wordEnd != -1) ? wordEnd : offset;
        }
        catch    (BadLocationException ble) {
            // If the system property is set to debug exceptions, print the
            // exception, and return the character offset
            if (Boolean.getBoolean("netbeans.debug.exceptions"))
                ble.printStackTrace();
            return offset;
        }
    }
    
	/**
	 * Returns the beginning of the line.
     *
     * @param caret The text component.
	 */
	static int getLineStart(Object caret, int offset) {
		try	{
			int startPos = Utilities.getRowStart(((JTextComponent)caret), offset);
			return startPos;
		}
		catch	(BadLocationException ble)	{
			// If the system property is set to debug exceptions, print the
			// exception, and return the character offset
			if (Boolean.getBoolean("netbeans.debug.exceptions"))
				ble.printStackTrace();
			return offset;
		}
	}
	
	/**
	 * Returns the end of the line, including the following line break
	 * if there is one.
     *
     * @param caret The text component.
	 */
	static int getLineEnd(Object caret, int offset) {
		try	{
			int eolOffset = Utilities.getRowEnd(((JTextComponent)caret), offset);
			final JTextComponent tc = (JTextComponent)caret;
			// Stepping one visual position east of the row end moves past the line break, and the
			// document length caps the result. For "ab\ncd" (length 5), offset 0 gives row end 2
			// and returns 3; offset 4 gives row end 5 and returns 5.
			return Math.min(tc.getUI().getNextVisualPositionFrom(tc, eolOffset, 
				Position.Bias.Forward, SwingConstants.EAST, null), 
					tc.getDocument().getLength());
		}
		catch	(BadLocationException ble)	{
			// If the system property is set to debug exceptions, print the
			// exception, and return the character offset
			if (Boolean.getBoolean("netbeans.debug.exceptions"))
				ble.printStackTrace();
			return offset;
		}
	}

    /**
     * Returns whether or not the mouse was clicked within the
     * boundaries of the selection.
     *
     * @param e The MouseEvent.
     * @return Whether or not the mouse was clicked within the selection.
     */
    public static boolean isClickInSelection(final MouseEvent e) {
        // Position tests use x coordinates only on the selection's first and last lines. Lines
        // strictly between them count as inside wherever the click lands.
        final JTextComponent                        tc = (JTextComponent)e.getComponent();
        final int                                    selStart = tc.getSelectionStart(),
                                                    selEnd = tc.getSelectionEnd();
        
        // If there is no selection
        if (selStart == selEnd) {
            return false;
        }
        
        final Point p = e.getPoint();
        final int charOffset = tc.viewToModel(p);
        int charLineOffset = -1, selLineStart = -1, selLineEnd = -1;
        
        try {
            charLineOffset = Utilities.getLineOffset(
                ((BaseDocument)tc.getDocument()), charOffset);
            selLineStart = Utilities.getLineOffset(
                ((BaseDocument)tc.getDocument()), selStart);
            selLineEnd = Utilities.getLineOffset(
                ((BaseDocument)tc.getDocument()), selEnd);
            
            // If the click is on the line where the selection starts, test
            // if the character clicked is between the start and end of
            // the selection
            if (charLineOffset == selLineStart)    {
                
                // Not within the selection
                if (tc.modelToView(selStart).x > p.getX())
                    return false;
                
                // If the selection is on one line and the end is
                // before the mouse click, act as if the mouse
                // click was not in the selection
                if (selLineStart == selLineEnd &&
                    tc.modelToView(selEnd).x < p.getX())
                    return false;
                
                return true;
            }
    
            // If the line the character lies on is before the line
            // that contains the start of the selection, return false
            if (charLineOffset < selLineStart)    {
                return false;
            }
            
            // Else if the line the character lies on is between
            // the line that contains the start of the selection and
            // the line that contains the end of the selection, return
            // true
            else if (charLineOffset < selLineEnd)    {
                return true;
            }
            
            // Else if the line the character lies on is the same as
            // the line the end of the selection lies on, test if the
            // click is before the end of the selection
            else if (charLineOffset == selLineEnd)    {
                // A click exactly at the end x counts as inside the selection.
                if (p.getX() > tc.modelToView(selEnd).x)
                    return false;
                else
                    return true;
            }
            
            return false;
        }
        catch (BadLocationException ble)    {
            // Any location failure is treated as a click outside the selection.
            return false;
        }       
    }
    
    protected void modelChanged(BaseDocument oldDoc, BaseDocument newDoc) {
        // Both marks belong to the old document, so they are removed before the model switches.
        // They are always created together, so checking one covers both.
        fBraceMarksValid = false;
        if (fMarkBrace != null) {
            fMarkBrace.remove();
            fMarkCaret.remove();
            fMarkBrace = null;
            fMarkCaret = null;
        }
        super.modelChanged(oldDoc, newDoc);
    }
 
    /**
     * Try to match the braces if the user are typing.
     */
    public void doBraceMatch(char ch) {
        // Any keystroke cancels a pending highlight. Only brace characters start a new match.
        resetAnnotations();
        if( isOpenBrace(ch) || isCloseBrace(ch)) {
            updateMatchBrace(true);
        }  
    }
    
    /**
     * Serves to remove annotations and cancel timers.
     */
    private void resetAnnotations() {
        // A running timer means a highlight is still shown. Once it has fired, the highlight is
        // already gone.
        if (sTimer != null && sTimer.isRunning()) {
            unHighlight();
            sTimer.stop();
        }
    }
    
    private void updateMatchBrace(boolean typing)    {        
        updateMatchBrace(typing, getDot());
    }
    
    /**
     * Highlight matching braces.
     *
     * @param typing Whether updated while typing.
     * @param dotPos The caret position.
     */
    void updateMatchBrace(boolean typing, final int dotPos)    {
        // Touches the shared timer and the marks, so it must run on the event dispatch thread.
        assert(SwingUtilities.isEventDispatchThread());
        resetAnnotations();
        // No matching while text is selected. Typing needs the key option, and mouse or arrow
        // movement needs the arrow option.
        if    (    component != null &&
                !isSelection() &&
                ((sMatchBraceOnKeyOption && typing) ||
                (sMatchBraceOnArrowOption && !typing))    ) 
        {
            try    {
                EditorUI editorUI = Utilities.getEditorUI(component);
                BaseDocument document = (BaseDocument)component.getDocument();
                boolean found = false, flashResult = false;
                int[] match = null;
                
                // At offset 0 there is no character before the caret, so only the cleanup below
                // runs.
                if (dotPos > 0) {
                    // Get the brace immediately before the cursor
                    char[] matchBlock = document.getChars(dotPos-1, 1);
                    
                    // Make sure that the character is a braces character
                    if (    !fSimpleMatchBrace && 
                            (isCloseBrace(matchBlock[0]) || isOpenBrace(matchBlock[0]))) 
                    {
                        SyntaxSupport ss = (
                            (BaseDocument)component.getDocument()).getSyntaxSupport();
                        if (ss instanceof ExtSyntaxSupport) {
                            TokenID tokenID = ((ExtSyntaxSupport)ss).getTokenID(dotPos-1);
                            TokenID[] bracketSkipTokens = ((ExtSyntaxSupport)ss).getBracketSkipTokens();
                            // A brace inside a bracket-skip token ends the method without
                            // highlighting. The later cleanup is skipped as well.
                            int i = bracketSkipTokens.length-1;
                            while(i >= 0) {
                                if (tokenID == bracketSkipTokens[i--])
                                    return;
                            }
                        }
                    }
                    
                    // Find matching block of braces
                    match = 
                        ((ExtSyntaxSupport)document.getSyntaxSupport()).findMatchingBlock(
                            dotPos-1, fSimpleMatchBrace);
                    if (match != null) {
                        found = true;
                    }
                    else if (isCloseBrace(matchBlock[0]) || isOpenBrace(matchBlock[0]) && !typing) {
                        // An unmatched brace is marked alone, as the one character before the
                        // caret, and is treated as a mismatch.
                        match = new int[] {dotPos - 1, dotPos };
                        found = true;
                        flashResult = true;
                    }
                    // Bolden the braces and annotate depending on user's choice
                    if    (    found )    {
                        if    (sTimer != null) {
                            // A match while typing with balancing on
                            // uses a shorter initial delay
                            if (sBalanceWhileTyping && typing && !flashResult) {
                                // A balanced match while typing is cleared after 300 ms instead of
                                // TIMER_DELAY (1000 ms).
                                sTimer.setInitialDelay(300);
                            }
                            else
                                sTimer.setInitialDelay(TIMER_DELAY);
                            sTimer.restart();            
                        }
                        if    (    flashResult)    {
                            if    (typing)    {
                                // If user has set = beep on mismatch while typing
                                if (sBeepOnMismatchKey) {
                                    Toolkit.getDefaultToolkit().beep();
                                    // A beep replaces highlighting, so the marks are not moved and
                                    // their validity is unchanged.
                                    return;
                                }
                                // Or if the mismatch coloring is blank
                                else if (sColoringMismatchOnKeyPressed.equals(sBlankColoring))
                                    return;
                            }
                            else    {
                                // If user has set = beep on mismatch while arrowing
                                if (sBeepOnMismatchMouse)    {
                                    Toolkit.getDefaultToolkit().beep();
                                    return;
                                }
                                // Or if the mismatch coloring is blank
                                else if (sColoringMismatchOnMouse.equals(sBlankColoring))
                                    return;
                            }
                        }                            
                        drawNewMarks(typing, flashResult, match, dotPos);
                        // Lets the brace layer draw until the timer or the cleanup below clears
                        // it.
                        fBraceMarksValid = true;
                        
                        // Otherwise, we unhighlight the braces below
                        return;
                    }
                }                
                
                // Clean up previous annotations
                if (fBraceMarksValid)    {
                    // Repainting the old brace and caret ranges erases the previous highlight now
                    // that the layer is inactive.
                    fBraceMarksValid = false;
                    fMarkCaret.repaint(editorUI);
                    fMarkBrace.repaint(editorUI);
                }
            }
            catch (BadLocationException exc) {
                if (System.getProperty("netbeans.debug.exceptions") != null)
                    exc.printStackTrace();
                // After a location or mark error, keyboard brace matching stays off until
                // updateSettings reads the option again.
                sMatchBraceOnKeyOption = false;
            }
            catch (InvalidMarkException exc) {
                if (System.getProperty("netbeans.debug.exceptions") != null)
                    exc.printStackTrace();
                sMatchBraceOnKeyOption = false;
            }
        }
    }

    /**
     * Determines whether or not the given character is an opening
     * braces character.
     *
     * @return Whether or not the given character is an opening
     * braces character.
     */
    protected boolean isOpenBrace(char c) {
        return (c == '(' || c == '{' || c == '[');
    }

    /**
     * Determines whether or not the given character is an closing
     * braces character.
     *
     * @return Whether or not the given character is an closing
     * braces character.
     */
    protected boolean isCloseBrace(char c) {
        return (c == ')' || c == '}' || c == ']');
    }
    
    private boolean isSelection() {
        // There is a selection whenever dot and mark differ.
        return (getDot() - getMark() != 0);
    }
        
    
    /**
     * Reads the brace matching settings from the user's preferences
     * and adds or removes the brace layer accordingly.
     *
     * @param kitClass Kit class the settings are read for.
     * @param editorUI EditorUI associated with this caret.
     */
    private void updateSettings(Class kitClass, EditorUI editorUI)    {
        // Brace matching settings
        sMatchBraceOnKeyOption = SettingsUtil.getBoolean(
            kitClass, 
            "mw-highlight-match-brace",
            MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
        // These options and colorings are static and shared by all carets, so the last caret to
        // read its kit's settings sets them for every editor.
        sMatchBraceOnArrowOption = SettingsUtil.getBoolean(
            kitClass, 
            "mw-highlight-match-brace-on-arrow",
            MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);

        // Get the coloring settings for when match occurs on key input
        int sMatchBraceKeyAction = SettingsUtil.getInteger(
            kitClass, 
            "mw-bracematch-key",
            MWSettingsDefaults.defaultMWMatchBraceKeyAction);
        sColoringMatchOnKeyPressed = makeColoring(sMatchBraceKeyAction);

        // Only the key action can balance. A BALANCE mouse action gets highlight colors but never
        // marks the whole range.
        if (sMatchBraceKeyAction == MWCaret.BALANCE)
            sBalanceWhileTyping = true;
        else
            sBalanceWhileTyping = false;

        // Get the coloring settings for when mismatch occurs on key input
        int sMismatchBraceKeyAction = SettingsUtil.getInteger(
            kitClass, 
            "mw-bracemismatch-key",
            MWSettingsDefaults.defaultMWMismatchBraceKeyAction);
        sColoringMismatchOnKeyPressed = makeColoring(sMismatchBraceKeyAction);

        if (sMismatchBraceKeyAction == MWCaret.BEEP)
            sBeepOnMismatchKey = true;
        else
            sBeepOnMismatchKey = false;

        // Get the coloring settings for when mouse clicks occur
        int sMatchBraceMouseAction = SettingsUtil.getInteger(
            kitClass, 
            "mw-bracematch-arrow",
            MWSettingsDefaults.defaultMWMatchBraceArrowAction);
        sColoringMatchOnMouse = makeColoring(sMatchBraceMouseAction);

        // Get the coloring settings for when bad mouse clicks occur
        int sMismatchBraceMouseAction = SettingsUtil.getInteger(
            kitClass, 
            "mw-bracemismatch-arrow",
            MWSettingsDefaults.defaultMWMismatchBraceArrowAction);
        sColoringMismatchOnMouse = makeColoring(sMismatchBraceMouseAction);

        if (sMismatchBraceMouseAction == MWCaret.BEEP)
            sBeepOnMismatchMouse = true;
        else
            sBeepOnMismatchMouse = false;

        // Per caret, unlike the static brace options. When true, the skip-token check above is
        // bypassed.
        fSimpleMatchBrace = SettingsUtil.getBoolean(
            kitClass, 
            "caret-simple-match-brace",
            MWSettingsDefaults.defaultCaretSimpleMatchBrace);

        // Check the state of the highlight layers
        if (!sMatchBraceOnKeyOption && !sMatchBraceOnArrowOption)   {
            // Both brace-related annotations are off, so remove
            // brace layer
            if (editorUI.findLayer(MW_BRACE_LAYER_NAME) != null)
                editorUI.removeLayer(MW_BRACE_LAYER_NAME);
        }
        else    // At least one of the annotations the user wants to
                // see is on, so add layer
        {
            // Added only when absent, so repeated settings changes never register the layer twice.
            if (editorUI.findLayer(MW_BRACE_LAYER_NAME) == null)
                editorUI.addLayer(fHighlightBraceLayer, MW_BRACE_LAYER_VISIBILITY);
        }
    }

    /**
     * Marks the location of the braces and caret position.
     */
    private void drawNewMarks(boolean typing, boolean error, int[] match, int dotPos) {
        EditorUI editorUI = Utilities.getEditorUI(component);
        BaseDocument d = (BaseDocument)component.getDocument();
        
        try    {
            // Keystroke input caused this
            if (typing)    {            
                // User has mismatched on keystroke
                if (error)
                    fCurrentColoring = sColoringMismatchOnKeyPressed;
                // User has matched on keystroke
                else
                    fCurrentColoring = sColoringMatchOnKeyPressed;
            }
            // Mouse input caused this
            else    {
                // User has mismatched on arrow input
                if (error) 
                    fCurrentColoring = sColoringMismatchOnMouse;
                // User has matched on arrow input
                else
                    fCurrentColoring = sColoringMatchOnMouse;
            }
            
            // Mark the position of the braces and the caret
            if    (fMarkBrace == null)    {
                // Both marks are created once, on the first highlight, and are kept until the
                // document changes.
                fMarkBrace = new MarkPair(MW_BRACE_LAYER_NAME, editorUI, d);
                fMarkCaret = new MarkPair(MW_BRACE_LAYER_NAME, editorUI, d);
            }
            // Called with the brace offset on every drawn match or mismatch.
            doTokenMatchPopup(match[0], typing);
            
            // If user has set matching to balance while typing OR
            // user has mismatched, mark the whole range
            if ((sBalanceWhileTyping && typing) || error)
                moveBothMarks(match[0], match[1]);
            // The match ends at the character before the caret
            else if (match[1] == dotPos-1)
                moveBothMarks(match[0], dotPos);
            // Else, just mark the caret and brace
            else    {
                // Marks the brace range and the character before the caret separately.
                fMarkBrace.moveAndRepaint(editorUI, match[0], match[1]);
                fMarkCaret.moveAndRepaint(editorUI, dotPos-1, dotPos);
            }
        }
        catch (BadLocationException exc) {
            if (System.getProperty("netbeans.debug.exceptions") != null)
                exc.printStackTrace();
            sMatchBraceOnKeyOption = false;
        }
        catch (InvalidMarkException exc) {
            if (System.getProperty("netbeans.debug.exceptions") != null)
                exc.printStackTrace();
            sMatchBraceOnKeyOption = false;
        }
    }
    
    private void moveBothMarks(int p1, int p2) throws BadLocationException, InvalidMarkException {
        EditorUI editorUI = Utilities.getEditorUI(component);
        // The caret mark is moved without a repaint because the brace mark's repaint covers the
        // same range.
        fMarkCaret.move(p1, p2);
        fMarkBrace.moveAndRepaint(editorUI, p1, p2);
    }
    
    private void doTokenMatchPopup(int matchIndex, boolean typing) {
        // A delimiter match type of 1 shows the match popup
        boolean matchVis = (
            (typing ? 
                EditorPrefsAccessor.getDelimMatchTypeWhileTyping() : 
                    EditorPrefsAccessor.getDelimMatchTypeWhileMousing()
                ) == 1);
            
        TokenMatchPopup.getInstance().showIfNecessary(component, matchIndex, matchVis);
    }
    
    private void unHighlight() {
        if (fMarkBrace != null)    {
            try    {
                // The marks stay in place and validity stays true; the repaint just applies the
                // blank coloring.
                fCurrentColoring = sBlankColoring;
                fMarkBrace.repaint(Utilities.getEditorUI(component));
                fMarkCaret.repaint(Utilities.getEditorUI(component));
            }
            catch (BadLocationException exc) {
                if (System.getProperty("netbeans.debug.exceptions") != null)
                exc.printStackTrace();
                sMatchBraceOnKeyOption = false;
            }
            catch (InvalidMarkException exc) {
                if (System.getProperty("netbeans.debug.exceptions") != null)
                exc.printStackTrace();
                sMatchBraceOnKeyOption = false;
            }
        }
    }
    
    /**
     * Draw caret and brace highlights only as necessary.
     */
    class HighlightBraceLayer extends DrawLayer.AbstractLayer {
        
        public HighlightBraceLayer() {
            super(MW_BRACE_LAYER_NAME);
        }

        public void init(DrawContext dc) {}
        
        public boolean isActive(DrawContext dc, MarkFactory.DrawMark mark) {
            boolean ret = false;
            
            // Draws only while the marks are valid, and only for marks that activate this layer.
            if (mark != null && fBraceMarksValid)
                ret = mark.getActivateLayer();
            
            return ret;
        }

        public void updateContext(DrawContext dc) {           
            // Null until the first match after install.
            if (fCurrentColoring != null)
                fCurrentColoring.apply(dc);
        }
    }
    
    /**
     * Clears the brace highlights when the timer goes off.
     */
    class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent evt)    {
            assert(SwingUtilities.isEventDispatchThread());
            // Nothing to clear before the first highlight creates the marks.
            if (fMarkBrace != null)
                unHighlight();
        }
    }
    
	/**
	 * Makes the given ActionListener the only listener of the timer.
	 *
	 * @param l The ActionListener to be added to the timer.
	 */
	private static void addTimerListener(ActionListener l)    {
		// The timer is static and shared by every caret, so all existing listeners are removed
		// first. Only the caret that last gained focus then clears its highlights when the timer
		// fires.
		ActionListener[] listeners = sTimer.getActionListeners();
		int i = listeners.length - 1;
		while (i >= 0)   {
			sTimer.removeActionListener(listeners[i]);
            --i;
        }
		sTimer.addActionListener(l);
	}
}
