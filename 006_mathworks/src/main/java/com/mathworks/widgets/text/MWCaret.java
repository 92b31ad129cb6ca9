/*
 * A caret for the text editor that highlights matching and mismatched delimiters, tracks
 * appearance focus so the selection can be recolored, and hands dragging to a separate
 * drag-and-drop helper. On install it reads the brace-matching settings into flags and colorings,
 * replaces the standard caret layer and registers a focus dispatcher; later settings changes rerun
 * the same reading. After a mouse press or a typed delimiter, updateMatchBrace asks the document's
 * syntax support for the matching block. drawNewMarks then picks a coloring, starts the popup or
 * mismatch timer through the DelimiterMatchingController, and moves two MarkPair marks.
 * HighlightBraceLayer paints those marks while fBraceMarksValid is set, and the popup's listener
 * erases them again. Static word and line helpers compute offsets for mouse-driven selection.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.tokenmatch.TokenMatchPopup;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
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

public class MWCaret extends ExtCaret {

    /**
     * Action codes read from the brace-match settings. makeColoring turns UNDERLINE, HIGHLIGHT,
     * STRIKETHRU and BALANCE into colorings, and updateSettings turns BEEP into the beep flags.
     * Any other code, NONE included, gets the blank coloring.
     */
    public static final int UNDERLINE = 1;
    public static final int HIGHLIGHT = 2;
    public static final int BALANCE = 3;
    public static final int BEEP = 4;
    public static final int STRIKETHRU = 5;
    public static final int NONE = 6;

    /**
     * The HighlightBraceLayer is registered with the EditorUI under this name, and each MarkPair
     * is given the same name so its marks activate that layer. Its visibility is higher than the
     * 10000 used for the caret layer in install.
     */
    public static final String MW_BRACE_LAYER_NAME = "m-brace-layer";
    public static final int MW_BRACE_LAYER_VISIBILITY = 11001;

    /**
     * Set from settings, and also cleared whenever matching hits a BadLocationException or
     * InvalidMarkException. That turns typing-time matching off until settings are read again.
     */
    private boolean fMatchBraceOnKeyOption;
    private boolean fMatchBraceOnArrowOption;
    private Coloring fColoringMatchOnKeyPressed;
    private Coloring fColoringMismatchOnKeyPressed;
    private Coloring fColoringMatchOnMouse;
    private Coloring fColoringMismatchOnMouse ;
    /**
     * These three flags are static, so the caret that most recently ran updateSettings decides
     * them for every MWCaret instance.
     */
    private static boolean sBeepOnMismatchKey;
    private static boolean sBeepOnMismatchMouse;
    private static boolean sBalanceWhileTyping;
    /**
     * When true, updateMatchBrace skips the bracket-skip-token check and asks findMatchingBlock
     * for simple matching.
     */
    private boolean fSimpleMatchBrace;

    /**
     * Applied to the draw context by HighlightBraceLayer. Null paints nothing extra. drawNewMarks
     * sets it, and unHighlight replaces it with the blank coloring.
     */
    private Coloring fCurrentColoring;
    /**
     * Gates HighlightBraceLayer.isActive. It becomes true only after drawNewMarks has placed
     * marks, and becomes false when a later check finds no match or the document is replaced.
     */
    private boolean fBraceMarksValid = false;
    /**
     * Both marks are created together in drawNewMarks, so they are either both null or both set;
     * modelChanged relies on this when it removes them.
     */
    private MarkPair fMarkBrace; // actual brace to be matched
    private MarkPair fMarkCaret; // counterpart

    private HighlightBraceLayer fHighlightBraceLayer;

    /**
     * Kept current by the appearance focus listener and seeded from hasFocus at install; isInFocus
     * reports it unless the override is on.
     */
    private boolean fInFocus;
    private boolean fFocusOverride = false; // for get focus in sel coloring

    /**
     * Shared empty coloring. updateMatchBrace compares a mismatch coloring against it to mean that
     * no mismatch display is configured.
     */
    private static Coloring sBlankColoring = new Coloring();
    /**
     * Created on the first install and reused after that; later installs and deinstall only switch
     * its drag recognizer registration on or off.
     */
    private TextDragAndDrop fDnd;

    /**
     * Defaults to DelimiterMatchingImpl from the constructor; setDelimiterMatchingInterface can
     * replace it.
     */
    private DelimiterMatchingController fDelimiterMatchingController;
    /**
     * Passed to the match popup; it stays PLAIN until setDelimiterMatchingLanguage is called.
     */
    private TokenMatchPopup.Language fDelimiterMatchingLanguage = TokenMatchPopup.Language.PLAIN;

    public MWCaret() { 
        super();
        fDelimiterMatchingController = new DelimiterMatchingImpl();
    }

    /**
     * Created in install, then unregistered and nulled in deinstall.
     */
    private AppearanceFocusDispatcher fAppearanceFocusDispatcher;

    /**
     * Install this caret to the text component
     */
    public void install(JTextComponent c) {
        super.install(c);

        final EditorUI eUI = Utilities.getEditorUI(c);
        final Class clazz = Utilities.getKitClass(c);

        // The layer has to exist before updateSettings runs, because updateSettings may add it to
        // the EditorUI.
        fHighlightBraceLayer = new HighlightBraceLayer();

        updateSettings(clazz, eUI);

        // Starting with no coloring keeps the brace layer from painting until a match has been
        // drawn.
        fCurrentColoring = null;
        // The standard caret layer is swapped for MCaretLayer at visibility 10000.
        eUI.removeLayer("caret-layer");
        eUI.addLayer(new MWDrawLayerFactory.MCaretLayer(), 10000);
        
        if (fDnd == null) {
            fDnd = new TextDragAndDrop(c);
        } else {
            fDnd.changeDragRecognizerRegistration(true);
        }
        
        // Keeps fInFocus current and repaints the selected block so its coloring follows the focus
        // state. Both handlers skip the repaint while the override is on, since isInFocus then
        // reports true anyway.
        AppearanceFocusListener focusListener = new AppearanceFocusListener() {
            public void appearanceFocusGained(AppearanceFocusEvent e) {
                fInFocus = true;

                if (isSelection() && (fFocusOverride == false)) {
                    try {
                        Utilities.getEditorUI(component).repaintBlock(getDot(), getMark());
                    } 
                    catch (BadLocationException exc) { // shouldn't get here
                        if (System.getProperty("netbeans.debug.exceptions") != null) exc.printStackTrace();
                    }
                }
            }

            public void appearanceFocusLost(AppearanceFocusEvent e) {
                fInFocus = false;

                if (isSelection() && (fFocusOverride == false)) {
                    // The out-of-focus selection coloring is rewritten only when the component's
                    // secondary selection colors differ from the stored setting, so an unchanged
                    // setting is left alone.
                    Coloring unFocusedColoring = SettingsUtil.getColoring(MWKit.class, "mw-selection-outof-focus", false);
                    Color unFocusedForegroundColor = MJUtilities.getSecondarySelectionForeground(component);
                    Color unFocusedBackgroundColor = MJUtilities.getSecondarySelectionBackground(component);

                    if (!unFocusedForegroundColor.equals(unFocusedColoring.getForeColor()) || !unFocusedBackgroundColor.equals(unFocusedColoring.getBackColor())) {
                        Coloring newUnFocusedColoring = Coloring.changeBackColor(unFocusedColoring, unFocusedBackgroundColor);
                        newUnFocusedColoring = Coloring.changeForeColor(newUnFocusedColoring, unFocusedForegroundColor);
                        SettingsAdapter.setColoring(this, MWKit.class, "mw-selection-outof-focus", newUnFocusedColoring);
                    }

                    // just repaint
                    try {
                        Utilities.getEditorUI(component).repaintBlock(getDot(), getMark());
                    } 
                    catch (BadLocationException exc) { // shouldn't get here
                        if (System.getProperty("netbeans.debug.exceptions") != null) exc.printStackTrace();
                    }
                }
            }
        };
        
        fAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
        fAppearanceFocusDispatcher.addAppearanceFocusListener(focusListener);
        // The dispatcher is registered as the component's focus listener, and the appearance
        // listener above is reached through it.
        c.addFocusListener(fAppearanceFocusDispatcher);
        
        // The component may already own focus at install time, and then no gained event would set
        // the flag.
        fInFocus = c.hasFocus();
    }


    /**
     * Deinstall this caret from the text component
     */
    public void deinstall(JTextComponent c) {
        // The brace layer is removed and the drag recognizer unregistered before the superclass
        // deinstalls.
        Utilities.getEditorUI(c).removeLayer(MW_BRACE_LAYER_NAME);

        if (fAppearanceFocusDispatcher != null) {
            c.removeFocusListener(fAppearanceFocusDispatcher);
            fAppearanceFocusDispatcher = null;
        }
        if (fDnd != null) fDnd.changeDragRecognizerRegistration(false);
        super.deinstall(c);
    }

    protected boolean shouldCaretBeDisplayed() {
        // A non-editable component shows no caret, even when it has focus.
        return (super.shouldCaretBeDisplayed() && component.isEditable());
    }

    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        final String propertyName = evt.getPropertyName();
        // When editability toggles, visibility is recomputed: the caret shows only if the
        // component is both editable and the focus owner.
        if ("editable".equals(propertyName)) {
            setVisible(shouldCaretBeDisplayed() && component.isFocusOwner());
        }
    }

    public DropTargetListener getDropTargetListener(){
        // Returns null until install has created the drag-and-drop helper.
        return fDnd;
    }

    public boolean isDragAndDropEnabled(){
      if(fDnd != null){
         return fDnd.isDragAndDropEnabled();
      }else{
         return false;
      }
   }

   public void setTextDragAndDropEnabled(boolean b){
      if(fDnd != null){
         fDnd.setDragAndDropEnabled(b);
      }
   }

    /**
     * Handle the settings change event fired by the editor kit
     *
     * @param evt event describing the settings change
     */
    public void settingsChange(SettingsChangeEvent evt){
        // A null setting name stands for a general change, so all brace settings are reread.
        // Otherwise only the listed names and "default-coloring" trigger a reread, because the
        // underline and strikethrough colorings are built from the default coloring's foreground.
        super.settingsChange(evt);

        JTextComponent c = component;
        if (c != null && evt != null){
            String settingName = evt.getSettingName();

            if (settingName == null || settingName == "mw-highlight-match-brace" 
                || settingName == "mw-highlight-match-brace-on-arrow"
                || settingName == "mw-bracematch-key"
                || settingName == "mw-bracematch-arrow"
                || settingName == "mw-bracemismatch-key"
                || settingName == "mw-bracemismatch-arrow"){
                updateSettings(Utilities.getKitClass(c), Utilities.getEditorUI(c));
            } else if (settingName == "default-coloring") {
                Class kitClazz = Utilities.getKitClass(c);
                EditorUI eui = Utilities.getEditorUI(c);
                updateSettings(kitClazz, eui);
            }
        }
    }

    /**
     * UNDERLINE puts the default coloring's foreground in the underline color slot, and STRIKETHRU
     * puts it in the strike-through slot. HIGHLIGHT and BALANCE both use the match popup's
     * highlight foreground and background. Every other code returns the shared blank coloring.
     */
    private Coloring makeColoring(int coloringSetting) {
        // Below are the colorings that we create for underline, strikethru, highlight and balance
        Coloring myColoring;
        // Name of the kit coloring whose foreground is reused for underline and strikethrough.
        final String highlightSetting = "default";
        Coloring kitColoring = null;

        // create simple coloring using the default coloring
        switch (coloringSetting) {
            case UNDERLINE :
                kitColoring = SettingsUtil.getColoring(Utilities.getKitClass(component), highlightSetting, false);
                myColoring = new Coloring(null, 1,null, null, kitColoring.getForeColor(), null);
                break;
            case HIGHLIGHT :
                myColoring = new Coloring(null, TokenMatchPopup.getInstance().getHighlightForegroundColor(), TokenMatchPopup.getInstance().getHighlightBackgroundColor());
                break;
            case STRIKETHRU :
                kitColoring = SettingsUtil.getColoring(Utilities.getKitClass(component), highlightSetting, false);
                myColoring = new Coloring(null, 1,null, null, null, kitColoring.getForeColor());
                break;
            case BALANCE :
                myColoring = new Coloring(null, TokenMatchPopup.getInstance().getHighlightForegroundColor(), TokenMatchPopup.getInstance().getHighlightBackgroundColor());
                break;
            default :
                myColoring = sBlankColoring;
        }

        return myColoring;
    }

    /**
     * Whether the component has appearance focus; always true while the focus override is on
     */
    public boolean isInFocus() {
        if (fFocusOverride == false) return fInFocus;
        else return true;
    }

    /**
     * Turns the selection focus override on or off and repaints the selection
     */
    public void setSelFocusOverride(boolean onOff) {
        fFocusOverride = onOff;

        // repaint, recolor selection if needed
        if (isSelection()) {
            // Only the selection's coloring depends on focus, so the repaint happens only when a
            // selection exists.
            try {
                Utilities.getEditorUI(component).repaintBlock(getDot(), getMark());
            } catch (BadLocationException exc) { // shouldn't get here
                if (System.getProperty("netbeans.debug.exceptions") != null) {
                    exc.printStackTrace();
                }
            }
        }
    }

    /**
     * For a popup-trigger press outside a non-empty selection, setDot(getDot()) collapses the
     * selection before the superclass handles the press. A press inside the selection keeps it, so
     * the popup acts on the selected text.
     */
    public void mousePressed(MouseEvent e) {
        JTextComponent c = (JTextComponent)e.getComponent();
        boolean notEmpty = (c.getSelectionStart() != c.getSelectionEnd());

        if (notEmpty) {
            if (MJUtilities.isPopupPrecursor(e) || e.isPopupTrigger()) {
                //This is to ensure that the selection does not change for popup events. 
                if (!isClickInSelection(e)) {
                    //dot is the mouse-click location, so 
                    //setting the dot will reposition selection
                    setDot(getDot());
                }
            }
        }
        // The superclass moves the dot to the pressed point, so updateMatchBrace below checks the
        // new position with mouse colorings.
        super.mousePressed(e);

        if (!MJUtilities.isPopupPrecursor(e) && !e.isPopupTrigger()) {
            updateMatchBrace(false);
        }
    }

    /**
     * This is overridden to stop MWCaret support for dragging.
     *
     * @param evt mouse event
     * @return whether drag should be initiated.
     */
    protected boolean isDragPossible(MouseEvent evt) {
        // Dragging here is left to the TextDragAndDrop recognizer registered on the component.
        return false;
    }


   /**
    * Select word on which the mouse has been pressed.
    */
    boolean doSelectWordAction(MouseEvent evt){
        // The kit's "select-word" action is looked up once and cached in the inherited field. It
        // is invoked with a null event, so c only serves to reach the kit. Returns false only when
        // the event has no component.
        JTextComponent c = (JTextComponent)evt.getComponent();
        if (c!=null){
            if (selectWordAction == null)
                selectWordAction = ((BaseKit)(((BaseTextUI)c.getUI()).getEditorKit(c))).getActionByName("select-word");

            selectWordAction.actionPerformed(null);

            return true;
        }
        return false;
    }

    /**
    * Select line on which the mouse has been pressed.
    */
    boolean doSelectLineAction(MouseEvent evt){
        // Same pattern as doSelectWordAction, using the kit's "select-line" action.
        JTextComponent c = (JTextComponent)evt.getComponent();
        if (c!=null){
            if (selectLineAction == null)
                selectLineAction = ((BaseKit)(((BaseTextUI)c.getUI()).getEditorKit(c))).getActionByName("select-line");

            selectLineAction.actionPerformed(null);

            return true;
        }
        return false;
    }
    
    
    /**
     * Maps the event point to a document offset through the component's UI, giving 0 when the
     * source is null.
     */
    static int getOffsetFromEvent(MouseEvent evt)
    {
        JTextComponent c = (JTextComponent)evt.getSource();
        int offset = 0;
        if (c!=null){
            BaseTextUI ui = (BaseTextUI)c.getUI();
            offset = ui.viewToModel(c, evt.getX(), evt.getY());
        }
        return offset;
    }
    
    
    /**
     * If the offset is inside a word (the word end lies beyond it, or is unknown), returns that
     * word's start. Otherwise it skips back over whitespace and returns the offset just after the
     * last non-white character before it; for example, if that character is at 1 the result is 2.
     * On -1 results or a BadLocationException it returns the offset unchanged.
     */
    protected static int getWordStart(Object c, int offset) {
        int ret = offset;
        try {
            int wordEnd = Utilities.getWordEnd((JTextComponent)c, offset);
            if (wordEnd == -1 || wordEnd > offset) { // within word
                int wordStart = Utilities.getWordStart((JTextComponent)c, offset);
                return wordStart == -1 ? offset : wordStart;
            } else {
                int first = Utilities.getFirstNonWhiteBwd((BaseDocument)((JTextComponent)c).getDocument(), offset);
                return first == -1 ? offset : (first + 1);
            }
        } catch (BadLocationException ble) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { // NOI18N
                ble.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Mirror of getWordStart. Inside a word it returns the word end; otherwise it returns the
     * first non-white offset at or after the offset. On failure it returns the offset itself.
     */
    protected static int getWordEnd(Object c, int offset) {
        int ret = offset;
        try {
            int wordStart = Utilities.getWordStart((JTextComponent)c, offset);
            if (wordStart == -1 || wordStart < offset) { // within word
                int wordEnd = Utilities.getWordEnd((JTextComponent)c, offset);
                return wordEnd == -1 ? offset : wordEnd;
            } else {
                int first = Utilities.getFirstNonWhiteFwd((BaseDocument)((JTextComponent)c).getDocument(), offset);
                return first == -1 ? offset : first;
            }
        } catch (BadLocationException ble) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { // NOI18N
                ble.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Returns the start of the row containing offset, or offset itself if the lookup fails.
     */
    static int getLineStart(Object c, int offset) {
        int ret = offset;
        try {
            int rowStart = Utilities.getRowStart((JTextComponent)c, offset);
            return rowStart;
        } catch (BadLocationException ble) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { // NOI18N
                ble.printStackTrace();
            }
        }
        return ret;
    }

   static int getLineEnd(Object c, int offset) {
       int ret = offset;
       try {
           int rowEnd = Utilities.getRowEnd((JTextComponent)c, offset);
           JTextComponent comp = (JTextComponent) c;

           // Steps one visual position east from the row end so the result reaches past the row's
           // last character.
           rowEnd = comp.getUI().getNextVisualPositionFrom(comp, rowEnd, Position.Bias.Forward, SwingConstants.EAST, null);

           // On the last line that step can land beyond the document, so the result is clamped to
           // the document length.
           return Math.min(rowEnd, comp.getDocument().getLength()); //make sure this is not +1 past end, that would be out of bounds. 
       } catch (BadLocationException ble) {
           if (Boolean.getBoolean("netbeans.debug.exceptions")) { // NOI18N
               ble.printStackTrace();
           }
       }
       return ret;
   }

    public static boolean isClickInSelection(MouseEvent e) {
        JTextComponent c = (JTextComponent)e.getComponent();

        int dot;        // character position of click.
        int mark;

        dot = c.getSelectionStart();
        mark = c.getSelectionEnd();

        if (dot == mark)
            return false;   //if there is no selection

        int x = (int)e.getPoint().getX();
        int pos = c.viewToModel(e.getPoint());
        int lineStart, lineEnd, clickLine;
        try{
            clickLine = Utilities.getLineOffset((BaseDocument)c.getDocument(), pos);
            lineStart = Utilities.getLineOffset((BaseDocument)c.getDocument(), dot);
            lineEnd = Utilities.getLineOffset((BaseDocument)c.getDocument(), mark);
            if (clickLine == lineStart) {
                int startx = c.modelToView(dot).x;
                if (startx > x)
                    return false;
                if (lineStart == lineEnd) { // selection lies within a single line
                    int endx = c.modelToView(mark).x; 
                    if (endx < x)
                        return false;
                }
                return true;
            } else if (clickLine < lineStart) {
                return false;
            } else if (clickLine < lineEnd) {
                return true;
            } else if (clickLine == lineEnd) {
                int endx = c.modelToView(mark).x;
                if (x > endx) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (BadLocationException ex) {
            return false;
        }
        return false;
    }

    @Override
    protected void modelChanged(BaseDocument oldDoc, BaseDocument newDoc) {
        // The marks belong to the old document, so they are removed and nulled; drawNewMarks
        // recreates them for the new one.
        fBraceMarksValid = false;
        if(fMarkBrace != null){
            fMarkBrace.remove();
            fMarkCaret.remove();
            fMarkBrace = null;
            fMarkCaret = null;
        }
        super.modelChanged(oldDoc,newDoc);
    }

    /**
     * Draw layer for the brace marks. It is active only at draw marks that activate it while the
     * brace marks are valid, and it then applies fCurrentColoring.
     */
    class HighlightBraceLayer extends  DrawLayer.AbstractLayer {

        public HighlightBraceLayer() {
            super(MW_BRACE_LAYER_NAME);
        }

        /**
         * Nothing needs preparing per draw pass; all state comes from the caret fields.
         */
        public void init(DrawContext ctx) { }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            boolean ret = false;
            if (mark != null && isBraceMarkValid()) {
                ret = mark.getActivateLayer();
            }
            return ret;
        }

        public void updateContext(DrawContext ctx) {
            if (fCurrentColoring != null) {
                fCurrentColoring.apply(ctx);
            }
        }
    }

    // Matching brace 
    public void doDelimiterMatch(char ch, int charOffset) {
        // Only delimiter characters trigger typing-mode matching. The match itself is checked at
        // the caret dot, not at charOffset.
        if (isStartDelimiter(ch, charOffset) || isEndDelimiter(ch, charOffset)) {
            updateMatchBrace(true);
        }
    }

    private void updateMatchBrace(boolean onKey) {        
        updateMatchBrace(onKey, getDot());
    }
    
    /**
     * updates the delimiter match highlighting when typing or on arrow keys
     * @param onKey
     * @param pos position of caret to check with matching braces
     */
    void updateMatchBrace(boolean onKey, int pos) {
        // Marks, colorings and the shared popup are touched here, so this must run on the event
        // dispatch thread.
        assert SwingUtilities.isEventDispatchThread();
        JTextComponent c = component;
        // try to do magic if brace marking on typing is turned on and there's no selection,
        // or if the arrow caret key happens and brace marking on arrow is turned on
        if ((c != null) && (!isSelection()) && (fMatchBraceOnKeyOption && onKey) || (fMatchBraceOnArrowOption && !onKey)) {
            try{
                EditorUI eUI = Utilities.getEditorUI(c);
                BaseDocument doc = (BaseDocument)c.getDocument();
                
                boolean found = false; // are we attempting to match an Open or a ")" ?
                boolean matched = false; // did we find a match?
                // At offset 0 there is no preceding character, so only the clearing step further
                // down can run.
                if (pos > 0){
                    char markChar[] = doc.getChars(pos-1,1);
                    if (fSimpleMatchBrace == false && (isEndDelimiter(markChar[0], pos-1) || isStartDelimiter(markChar[0], pos-1))){
                        SyntaxSupport support = ((BaseDocument)component.getDocument()).getSyntaxSupport();
                        if (support instanceof ExtSyntaxSupport){
                            TokenID tid = ((ExtSyntaxSupport)support).getTokenID(pos - 1); 
                            TokenID tids[] = ((ExtSyntaxSupport)support).getBracketSkipTokens();
                            for (int i = tids.length -1; i >= 0; i--){
                                if (tid == tids[i]){
                                    return;
                                }
                            }
                        }
                    }

                    boolean isMismatch = false; //  we have a match indication
                    // The delimiter's own offset, pos - 1, is searched; a non-null result holds
                    // the two offsets that drawNewMarks uses for the counterpart.
                    int[] brace = ((ExtSyntaxSupport)doc.getSyntaxSupport()).findMatchingBlock(pos - 1, fSimpleMatchBrace);
                    if (brace != null) {
                        found = true;
                    } else if (isEndDelimiter(markChar[0], pos - 1) || (isStartDelimiter(markChar[0], pos - 1) && !onKey)) {
                        // there's no open for this close
                        // pretend the close is the counterpart and draw marks on open and close ".)"
                        found = true;
                        isMismatch = true;
                        // For example, with the caret at 5 after an unmatched ')' at 4, the
                        // default positions are {4, 5}, covering just that delimiter.
                        brace = getDelimiterMisMatchMarkPositions(pos, markChar[0]); // position start at 0     
                    }
                    
                    //do nothing if we didn't find a match.
                    if (found) {
                        // On a mismatch, the beep setting beeps instead of drawing, and a blank
                        // mismatch coloring draws nothing; both return before fBraceMarksValid
                        // changes.
                        if (isMismatch) {
                            if (onKey) {
                                if (sBeepOnMismatchKey) {
                                    Toolkit.getDefaultToolkit().beep();
                                    return;
                                } else if (fColoringMismatchOnKeyPressed.equals(sBlankColoring)) {
                                    return;
                                }
                            } else {
                                if (sBeepOnMismatchMouse) {
                                    Toolkit.getDefaultToolkit().beep();
                                    return;
                                } else if (fColoringMismatchOnMouse.equals(sBlankColoring)) {
                                    return;
                                }
                            }
                        }
                        drawNewMarks(onKey, isMismatch, brace, pos);
                        fBraceMarksValid = true;
                        matched = true;
                    }
                }
                
                // The previous match was deleted or the caret moved off it, so the old highlight
                // is repainted away.
                if (!matched && fBraceMarksValid) {
                    // we didn't find a match, but the mark was on, so unhighlight; match was deleted.
                    fBraceMarksValid = false;
                    fMarkCaret.repaint(eUI);
                    fMarkBrace.repaint(eUI);
                }
            }
            catch (BadLocationException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) e.printStackTrace();
                // A failure turns off typing-time matching until the next settings reread.
                fMatchBraceOnKeyOption = false;
            }
        catch (InvalidMarkException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) e.printStackTrace();
                fMatchBraceOnKeyOption = false;
            }
        }
    }

    /**
     * Overridable; the default ignores charOffset and recognizes '(', '{' and '['.
     */
    protected boolean isStartDelimiter(char ch, int charOffset) {
        return (ch == '(' || ch == '{' || ch == '[');
    }

    /**
     * Overridable counterpart for ')', '}' and ']'.
     */
    protected boolean isEndDelimiter(char ch, int charOffset) {
        return (ch == ')' || ch == '}' || ch == ']');
    }

    private boolean isSelection() {
        // There is a selection whenever dot and mark differ.
        return (getDot() - getMark() != 0);
    }

    /**
     * Reads the on/off options and the four action codes from the kit's settings and builds a
     * coloring for each code; the balance and beep flags come from the same codes. The single
     * HighlightBraceLayer object is added when either option is on and removed when both are off.
     */
    private void updateSettings(Class clazz, EditorUI eUI) {
        //get properties
        //1st, on/off: when typing, when clicking
        fMatchBraceOnKeyOption = SettingsUtil.getBoolean(clazz, "mw-highlight-match-brace", MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
        fMatchBraceOnArrowOption = SettingsUtil.getBoolean(clazz, "mw-highlight-match-brace-on-arrow", MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);

        //2nd, coloring of matched including balance (typing, clicking)
        int coloring = SettingsUtil.getInteger(clazz, "mw-bracematch-key", MWSettingsDefaults.defaultMWMatchBraceKeyAction);
        fColoringMatchOnKeyPressed = makeColoring(coloring);
        // With BALANCE while typing, drawNewMarks covers the whole span from the match to the
        // delimiter with both marks.
        sBalanceWhileTyping = (coloring == BALANCE) ? true : false;
        
        //2nd-a, coloring for mismatch
        coloring = SettingsUtil.getInteger(clazz, "mw-bracemismatch-key", MWSettingsDefaults.defaultMWMismatchBraceKeyAction);
        fColoringMismatchOnKeyPressed = makeColoring(coloring);
        sBeepOnMismatchKey = (coloring == BEEP) ? true : false;

        //3rd, coloring on mouse click
        coloring = SettingsUtil.getInteger(clazz, "mw-bracematch-arrow", MWSettingsDefaults.defaultMWMatchBraceArrowAction);
        fColoringMatchOnMouse = makeColoring(coloring);

        //3rd-a, coloring for mismatch
        coloring = SettingsUtil.getInteger(clazz, "mw-bracemismatch-arrow", MWSettingsDefaults.defaultMWMismatchBraceArrowAction);
        fColoringMismatchOnMouse = makeColoring(coloring);
        sBeepOnMismatchMouse = (coloring == BEEP) ? true : false;

        // Read last among the settings here; updateMatchBrace reads it on each check.
        fSimpleMatchBrace = SettingsUtil.getBoolean(clazz, "caret-simple-match-brace", MWSettingsDefaults.defaultCaretSimpleMatchBrace);
        // note: "fSimpleMatchBrace" is named such to represent those languages without comments
        // we've hijacked it to mean to simply try to find a matching parenthese, even if it is within a comment
        // and even if it may be unwanted in the case of code like:  y = (fc(row) % 2) ~<  /* comment */

        // if turning off, remove the layer.  If turning on, make sure the layer exists (so we don't waste it when colors get changed)
        if (!fMatchBraceOnKeyOption && !fMatchBraceOnArrowOption){
            if(eUI.findLayer(MW_BRACE_LAYER_NAME) != null){
                eUI.removeLayer(MW_BRACE_LAYER_NAME);
            }
        } else {
            if(eUI.findLayer(MW_BRACE_LAYER_NAME) == null){
                eUI.addLayer(fHighlightBraceLayer, MW_BRACE_LAYER_VISIBILITY);
            }
        }
    }

    //consider returning a boolean and only start timer if we find match
    //i.e. no reason to flash brace from other side of the page to the one next to caret
    private void drawNewMarks(boolean onKey, boolean isMismatch, int braceOffsets[], int pos) {
        //get properties
        EditorUI eUI = Utilities.getEditorUI(component);
        BaseDocument doc = (BaseDocument)component.getDocument();

        try {
            // A mismatch only starts the timer. A match goes through doTokenMatchPopup with the
            // one-based line of the match start, or -1 when line numbers are hidden.
            if (isMismatch){
                doStartMisMatchTimer(braceOffsets);
            } else {
                boolean lineNumberVisible = false;
                int lineNumber = -1;
        
                lineNumberVisible = SettingsUtil.getBoolean(Utilities.getKitClass(component), "line-number-visible",MWSettingsDefaults.defaultShowLineNumbers);
                if (lineNumberVisible) {
                    lineNumber = Utilities.getLineOffset(doc, braceOffsets[0]);
                    lineNumber++; // line offsets are zero-based, line numbers start at one
                }

                doTokenMatchPopup(braceOffsets, onKey, lineNumber);
            }

            // case of mismatch, we use mismatch coloring, otherwise match coloring
            if (onKey) {
                fCurrentColoring = (isMismatch) ? fColoringMismatchOnKeyPressed : fColoringMatchOnKeyPressed;
            } else {
                fCurrentColoring = (isMismatch) ? fColoringMismatchOnMouse : fColoringMatchOnMouse;
            }

            // first time, init markers
            if (fMarkBrace == null) {
                // Both marks use the brace layer name so the same layer paints them.
                fMarkBrace = new MarkPair(MW_BRACE_LAYER_NAME, eUI, doc);
                fMarkCaret = new MarkPair(MW_BRACE_LAYER_NAME, eUI, doc);
            }

            // With balance on typing or a mismatch, both marks get the full range from
            // braceOffsets. When the match ends right before the delimiter, both span from the
            // match start to pos; for example, typing "()" with the caret at 2 gives {0, 1}, so
            // both cover 0 to 2. Otherwise the brace mark covers the match and the caret mark
            // covers the delimiter left of the caret.
            if ((sBalanceWhileTyping && onKey) || isMismatch) {
                moveBothMarks(braceOffsets[0], braceOffsets[1]);
            } else if (braceOffsets[1] == pos -1) {
                moveBothMarks(braceOffsets[0], pos);
            } else {
                moveAndRepaint(fMarkBrace, eUI, braceOffsets[0], braceOffsets[1]);
                braceOffsets = getDelimiterMatchMarkPositions(pos, braceOffsets);
                moveAndRepaint(fMarkCaret, eUI, braceOffsets[0], braceOffsets[1]);
            }

        } catch (BadLocationException e) {
            if (System.getProperty("netbeans.debug.exceptions") != null) e.printStackTrace();
            // Same failure handling as updateMatchBrace: typing-time matching is switched off.
            fMatchBraceOnKeyOption = false;
        } catch (InvalidMarkException e) {
            if (System.getProperty("netbeans.debug.exceptions") != null) e.printStackTrace();
            fMatchBraceOnKeyOption = false;
        } 
    }
    
    /**
     * Overridable; the default ignores braceOffsets and covers the single character before pos.
     */
    protected int[] getDelimiterMatchMarkPositions(int pos, int[] braceOffsets) {
        return new int[] {pos - 1, pos};
    }
    
    /**
     * Overridable; the default ignores matchedChar and covers the single character before pos.
     */
    protected int[] getDelimiterMisMatchMarkPositions(int pos, char matchedChar) {
        return new int[] {pos - 1, pos};
    }
    
    private void moveBothMarks(int braceOffset, int positionOffset) 
        throws BadLocationException, InvalidMarkException {
        // Delegates to the controller, so a replacement controller decides how the marks move.
        fDelimiterMatchingController.moveBothMarks(braceOffset, positionOffset);
    }

    private void moveAndRepaint(MarkPair mark, EditorUI eui, int matchOffset, int bracketOffset) 
        throws InvalidMarkException, BadLocationException {
        fDelimiterMatchingController.moveAndRepaint(mark, eui, matchOffset, bracketOffset);
    }

    /**
     * Default controller: popup and timer calls go to the shared TokenMatchPopup instance, and the
     * marks are moved directly.
     */
    private class DelimiterMatchingImpl 
    implements DelimiterMatchingController {
        public void startTimerAndShowPopupIfNecessary(
            JTextComponent component, 
            int[] tokenPair, 
            boolean onKey, 
            int bracketOffset,
            TokenMatchPopup.TokenMatchListener eventHandler,
            TokenMatchPopup.Language language) {
            TokenMatchPopup.getInstance().startTimerAndShowPopupIfNecessary(
                component, 
                tokenPair, 
                onKey, 
                bracketOffset,
                eventHandler,
                language);
        }

        public void startTimer(
            JTextComponent component, 
            TokenMatchPopup.TokenMatchListener eventHandler) {
            TokenMatchPopup.getInstance().startTimer(
                component, 
                eventHandler);
        }

        public void moveBothMarks(int braceOffset, int positionOffset) 
            throws BadLocationException, InvalidMarkException {
            EditorUI eUI = Utilities.getEditorUI(component);
            // Both marks get the same range; only the brace mark's move triggers a repaint here.
            fMarkCaret.move(braceOffset, positionOffset);
            fMarkBrace.moveAndRepaint(eUI, braceOffset, positionOffset);
        }

        public void moveAndRepaint(MarkPair mark, EditorUI eui, int matchOffset, int bracketOffset) 
            throws InvalidMarkException, BadLocationException {
            mark.moveAndRepaint(eui, matchOffset, bracketOffset);
        }
    }

    /**
     * handles clicks on the match popup and clearing of match marks
     */
    private class EditorTokenMatchListener 
    implements TokenMatchPopup.TokenMatchListener {
        /**
         * Offsets given at creation. They are the match block for a popup or the mismatch
         * positions for the timer, and userClickedOnPopup selects from the first to the second.
         */
        int[] iMatchPositions;

        private EditorTokenMatchListener(int[] matchPositions) {
            iMatchPositions = matchPositions;
        }

        public void clearMatchIndications(Rectangle rUpdate) {
            assert SwingUtilities.isEventDispatchThread();
            // There is nothing to erase before the marks have first been created.
            if (fMarkBrace != null) {
                unHighlight(rUpdate);
            }
        }

        // selects the matched range in the editor
        public void userClickedOnPopup() {
            component.select(iMatchPositions[0], iMatchPositions[1]);
        }
    }

    // brace mark valid?
    private boolean isBraceMarkValid() {
        return fBraceMarksValid;
    }

    /**
     * Seam between the caret and the popup and mark handling; DelimiterMatchingImpl is the
     * default.
     */
    public interface DelimiterMatchingController {
        public void startTimerAndShowPopupIfNecessary(
            JTextComponent component, 
            int[] tokenPair, 
            boolean onKey, 
            int bracketOffset,
            TokenMatchPopup.TokenMatchListener eventHandler,
            TokenMatchPopup.Language language);

        public void startTimer(
            JTextComponent component, 
            TokenMatchPopup.TokenMatchListener eventHandler);

        public void moveBothMarks(int braceOffset, int positionOffset) 
            throws BadLocationException, InvalidMarkException;

        public void moveAndRepaint(MarkPair mark, EditorUI eui, int matchOffset, int bracketOffset) 
            throws InvalidMarkException, BadLocationException;
    }

    private void doStartMisMatchTimer(int[] brace) {
        // A mismatch gets only the timer and a listener that can clear or select its positions,
        // with no popup.
        fDelimiterMatchingController.startTimer(
                component,
                new EditorTokenMatchListener(brace));
    }

    private void doTokenMatchPopup(int[] tokenPair, boolean onKey, int lineNumber) {
        boolean showPopup = false;
        // The popup is shown only when the preference for the current mode, typing or mousing,
        // equals 1. That boolean goes into the onKey parameter slot, and lineNumber into
        // bracketOffset.
        if (onKey) {
            showPopup = EditorPrefsAccessor.getDelimMatchTypeWhileTyping() == 1;
        } else {
            showPopup = EditorPrefsAccessor.getDelimMatchTypeWhileMousing() == 1;
        }

        fDelimiterMatchingController.startTimerAndShowPopupIfNecessary(
                component,
                tokenPair,
                showPopup, lineNumber,
                new EditorTokenMatchListener(tokenPair),
                fDelimiterMatchingLanguage);
    }

    /**
     * Leaves fBraceMarksValid set. The layer stays active but paints with the blank coloring, and
     * only inside rUpdate.
     */
    private void unHighlight(Rectangle rUpdate) {
        if (fMarkBrace != null) {
            try {
                fCurrentColoring = sBlankColoring;
                fMarkCaret.repaint(Utilities.getEditorUI(component), rUpdate);
                fMarkBrace.repaint(Utilities.getEditorUI(component), rUpdate);
            } catch (BadLocationException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) e.printStackTrace();
                // Failures here also turn off typing-time matching.
                fMatchBraceOnKeyOption = false;
            } catch (InvalidMarkException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) e.printStackTrace();
                fMatchBraceOnKeyOption = false;
            }
        }
    }

    private void setDelimiterMatchingInterface(DelimiterMatchingController controller) {
        // Replaces the controller used by all later mark moves, timers and popups.
        fDelimiterMatchingController = controller;
    }

    protected void setDelimiterMatchingLanguage(TokenMatchPopup.Language language) {
        // Subclasses set the language that later match popups receive.
        fDelimiterMatchingLanguage = language;
    }
}
