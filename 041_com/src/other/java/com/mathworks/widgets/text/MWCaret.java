/*
 * Extends the NetBeans extended caret with delimiter matching, focus-aware selection repainting,
 * text drag and drop, fold expansion on click, and word/line offset helpers. install reads the
 * match settings, builds the brace draw layer and hooks an appearance focus dispatcher; deinstall
 * takes these back off the component. A mouse press or a typed delimiter calls updateMatchBrace,
 * which asks the document's syntax support for the partner of the character before the caret and
 * decides between match, mismatch or nothing. drawNewMarks then starts the popup or timer through
 * a DelimiterMatchingController, picks fCurrentColoring and moves the two MarkPairs that
 * HighlightBraceLayer paints. fBraceMarksValid and fCurrentColoring are the state shared between
 * the matching code, the layer and the popup listener that clears or selects the match.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;
import com.mathworks.widgets.text.fold.CodeFoldingUtilities;
import com.mathworks.widgets.tokenmatch.TokenMatchPopup;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldUtilities;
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
 * MWCaret, focused on support for the arrow key/mouse click and the
 * popup window.
 */
public class MWCaret extends org.netbeans.editor.ext.ExtCaret {
    /**
     * Match-action codes read as integers from settings; makeColoring maps HIGHLIGHT and BALANCE
     * to the popup highlight colors, UNDERLINE and STRIKETHRU to a line in the default foreground,
     * and every other code to the blank coloring, while BEEP and BALANCE also set flags in
     * updateSettings.
     */
    public static final int UNDERLINE = 1;
    public static final int HIGHLIGHT = 2;
    public static final int BALANCE = 3;
    public static final int BEEP = 4;
    public static final int STRIKETHRU = 5;
    public static final int NONE = 6;
    
    /** The name of our brace-matching layer */
    public static final String MW_BRACE_LAYER_NAME = "m-brace-layer";    
    
    /** The visibility of the brace matching draw layer */
    public static final int MW_BRACE_LAYER_VISIBILITY = 11001;
    
    /**
     * Set by updateSettings and cleared by every exception handler in the matching code, so one
     * bad offset or stale mark stops key-triggered matching until the settings are read again.
     */
    private boolean fMatchBraceOnKeyOption;
    private boolean fMatchBraceOnArrowOption;
    /**
     * The four colorings built by makeColoring; drawNewMarks chooses one of them from whether the
     * update came from typing and whether it is a mismatch.
     */
    private Coloring fColoringMatchOnKeyPressed;
    private Coloring fColoringMismatchOnKeyPressed;
    private Coloring fColoringMatchOnMouse;
    private Coloring fColoringMismatchOnMouse;
    /**
     * True only when the mismatch action read from settings is BEEP; updateMatchBrace then beeps
     * instead of drawing marks.
     */
    private boolean fBeepOnMismatchKey;
    private boolean fBeepOnMismatchMouse;
    /**
     * True when the typing match action is BALANCE; drawNewMarks then puts both marks over the
     * whole found range rather than marking the caret brace separately.
     */
    private boolean fBalanceWhileTyping;
    /**
     * Passed to findMatchingBlock; when true, the bracket-skip token check in updateMatchBrace is
     * also bypassed.
     */
    private boolean fSimpleMatchBrace;
    /**
     * The coloring HighlightBraceLayer applies to its marks; null means the layer changes nothing,
     * and unHighlight sets it to the blank coloring to erase a highlight.
     */
    private Coloring fCurrentColoring;
    
    /**
     * Gate for HighlightBraceLayer.isActive: set once drawNewMarks has placed marks, and reset
     * when a later update finds nothing or the document is replaced.
     */
    private boolean fBraceMarksValid = false;
    
    /**
     * Created together on the first drawn match and removed together in modelChanged; code that
     * uses fMarkCaret only checks fMarkBrace for null, so both must stay paired.
     */
    private MarkPair fMarkBrace;
    private MarkPair fMarkCaret;
    
    /**
     * Built in install before updateSettings runs, because updateSettings adds this instance to
     * the editor UI when either match option is on.
     */
    private HighlightBraceLayer fHighlightBraceLayer;
    
    /** Internal Drag-And-Drop handling code */
    private TextDragAndDrop m_dnd;

    /** Used to track in/out of focus events */
    private AppearanceFocusDispatcher m_appearanceFocusDispatcher;

    /** Are we in the focus or not? */
    private boolean m_inFocus = false;

    /** allows selection to look like an in focus selection when appropriate*/
    private boolean in_sel_focus_override = false;
    
    /** This coloring is used when clearing away marks */
    private static Coloring sBlankColoring = new Coloring();

    /**
     * Default delegate that forwards popup and mark work to TokenMatchPopup and the MarkPairs.
     */
    private DelimiterMatchingController fDelimiterMatchingController = new DelimiterMatchingImpl();

    /**
     * Plain tokenizer until install replaces it with the one for the component's kit class; it is
     * handed to the popup when a match is shown.
     */
    private Tokenizer fDelimiterMatchingTokenizer = TokenizerFactory.getPlainTokenizer();
    
    /**
     * The steps depend on order: the tokenizer and brace layer must exist before updateSettings,
     * which may register the layer, and the focus dispatcher is added last so the initial focus
     * state is read after everything else is in place.
     */
    public void install(JTextComponent component) {
        super.install(component);
        
        EditorUI eui = Utilities.getEditorUI(component);
        Class kit = Utilities.getKitClass(component);
        
        // Chosen from the kit class so the popup tokenizes text the same way the editor kit does.
        fDelimiterMatchingTokenizer = TokenizerFactory.getTokenizerForKitClass(kit);
        
        fHighlightBraceLayer = new HighlightBraceLayer();
        
        updateSettings(kit, eui);

        // Cleared so the brace layer applies no coloring until drawNewMarks selects one.
        fCurrentColoring = null;
            
        // Replace the standard caret layer with our extended version.
        eui.removeLayer("caret-layer");

        // The replacement caret layer is registered at visibility 10000, below the brace layer's
        // 11001.
        eui.addLayer(new MWDrawLayerFactory.MCaretLayer(), 10000);
        
        // The drag-and-drop helper is built once per caret; on a later install the existing helper
        // only has its drag recognizer re-registered, mirroring the deregistration in deinstall.
        if (m_dnd == null) {
            m_dnd = new TextDragAndDrop(component);
        } else {
            m_dnd.changeDragRecognizerRegistration(true);
        }
        
        // Create an appearance focus listener.
        AppearanceFocusListener appearanceFocusListener = 
            new AppearanceFocusListener()
            {
                public void appearanceFocusGained(AppearanceFocusEvent e)
                {
                    // Read by isInFocus to decide how the selection should look.
                    m_inFocus = true;        // flag our journey to the in-focus state
                    
                    // If anything is selected, then we're going to want to repaint
                    // the text colors in the selection.
                    if (isSelection() && !in_sel_focus_override) {
                        
                        try {
                            Utilities.
                                getEditorUI(component).
                                repaintBlock(getDot(), getMark());
                        } catch (javax.swing.text.BadLocationException ble) {
                            // Stack traces are printed only when the debug system property is set;
                            // otherwise the failed repaint is silently dropped.
                            if (System.getProperty("netbeans.debug.exceptions") != null) {
                                ble.printStackTrace();
                            }
                        }
                    }
                }

                public void appearanceFocusLost(AppearanceFocusEvent e)
                {
                    // Read by isInFocus, so painting after this point draws the selection in
                    // unfocused colors unless the override is set.
                    m_inFocus = false;      // flag our journey to the out-of-focus state

                    // If anything is selected, then we're going to want to repaint
                    // the text colors in the selection.
                    if (isSelection() && !in_sel_focus_override) {
                        // The "mw-selection-outof-focus" coloring holds the
                        // colors used for an unfocused selection.
                        Coloring selectionColoring =
                            SettingsUtil.getColoring(MWKit.class,
                                                     "mw-selection-outof-focus",
                                                     false);

                        Color fg = ColorUtils.getUnfocusedSelectionForegroundColor(component);
                        Color bg = ColorUtils.getUnfocusedSelectionBackgroundColor(component);
                        if (!fg.equals(selectionColoring.getForeColor())
                            || !bg.equals(selectionColoring.getBackColor())) {
                            // Keep the stored out-of-focus selection coloring
                            // in sync with the current system colors.
                            selectionColoring = Coloring.changeForeColor(Coloring.changeBackColor(selectionColoring, bg), fg);
                            SettingsAdapter.setColoring(this,
                                                        MWKit.class,
                                                        "mw-selection-outof-focus",
                                                        selectionColoring);
                        }

                        try {
                            // Repaints the range between dot and mark so the selection picks up
                            // the unfocused coloring.
                            Utilities.
                                getEditorUI(component).
                                repaintBlock(getDot(), getMark());
                        } catch (javax.swing.text.BadLocationException ble) {
                            if (System.getProperty("netbeans.debug.exceptions") != null) {
                                ble.printStackTrace();
                            }
                        }
                    }
                }
            };
        
        
        // Add our appearance focus dispatcher
        m_appearanceFocusDispatcher = new AppearanceFocusDispatcher();
            
        // Register our focus listener on our dispatcher
        m_appearanceFocusDispatcher.addAppearanceFocusListener(appearanceFocusListener);
            
        // Add our focus listener for the current text component
        component.addFocusListener(m_appearanceFocusDispatcher);
        
        // If the component currently has focus our default state should be in-focus.
        m_inFocus = component.hasFocus();
    }
    
    /**
     * Undoes install: removes the brace layer, detaches and drops the focus dispatcher, and turns
     * off the drag recognizer before the base caret deinstalls itself.
     */
    public void deinstall(JTextComponent component) {
        Utilities.getEditorUI(component).
            removeLayer(MW_BRACE_LAYER_NAME);
        
        if (m_appearanceFocusDispatcher != null)
        {
            component.removeFocusListener(m_appearanceFocusDispatcher);
            m_appearanceFocusDispatcher = null;
        }
        
        if (m_dnd != null) {
            m_dnd.changeDragRecognizerRegistration(false);
        }

        super.deinstall(component);
    }
    
    /**
     * Adds one condition to the base rule: the caret is shown only on editable components.
     */
    protected boolean shouldCaretBeDisplayed() {
        // Get the status from our parent method.
        boolean shouldDisplay_g = super.shouldCaretBeDisplayed();

        // Logically AND in whether the component is editable.
        shouldDisplay_g = shouldDisplay_g && component.isEditable();

        return shouldDisplay_g;
    }

    /**
     * When the editable property flips, the caret's visibility is recomputed from
     * shouldCaretBeDisplayed and from whether the component owns focus.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);        // worry about the caret visible state
            
        // If the changed property is the editable state
        if ("editable".equals(evt.getPropertyName())) {
            setVisible(shouldCaretBeDisplayed() && component.isFocusOwner());
        }
    }

    /**
     * The drag-and-drop helper doubles as the drop target listener; it is null until install has
     * run.
     */
    public DropTargetListener getDropTargetListener() {
        return m_dnd;
    }
    
    /**
     * False both before install and when the helper reports drag and drop disabled.
     */
    public boolean isDragAndDropEnabled() {
        return m_dnd != null && m_dnd.isDragAndDropEnabled();
    }
    
    public void setTextDragAndDropEnabled(boolean enabled) {
        if (m_dnd != null) {
            m_dnd.setDragAndDropEnabled(enabled);
        }
    }
    
    /**
     * A null setting name is treated as a change to all settings; any brace-matching setting or
     * the default coloring triggers a full reload through updateSettings.
     */
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);
        
        JTextComponent component = this.component;
        if (component != null && evt != null) {
            String sname = evt.getSettingName();

            if (sname == null || sname.equals("mw-highlight-match-brace") ||
                sname.equals("mw-highlight-match-brace-on-arrow") ||
                
                sname.equals("mw-bracematch-key") ||
                sname.equals("mw-bracematch-arrow") ||
                sname.equals("mw-bracemismatch-key") ||
                sname.equals("mw-bracemismatch-arrow"))
            {
                updateSettings(Utilities.getKitClass(component), Utilities.getEditorUI(component));

            } else if (sname.equals("default-coloring")) {
               updateSettings(Utilities.getKitClass(component),
                      Utilities.getEditorUI(component));
            }
        }
    }
    
    /**
     * For UNDERLINE the default foreground goes in the fifth argument of the Coloring and for
     * STRIKETHRU in the sixth, giving a line in the text color; for example, default text in black
     * gives a black underline or strike line. NONE, BEEP and any unknown code fall to the shared
     * blank coloring, which updateMatchBrace detects with equals.
     */
    private Coloring makeColoring(int action) {
        Coloring coloring;
        
        switch(action) {
        case HIGHLIGHT:
	case BALANCE:
            coloring = new Coloring(null, TokenMatchPopup.getHighlightForegroundColor(), TokenMatchPopup.getHighlightBackgroundColor());
            break;
        case STRIKETHRU:
        case UNDERLINE:
            Class kc = Utilities.getKitClass(component);
            Coloring defaultColoring = SettingsUtil.getColoring(kc,
                "default", false);
            Color defaultForeColor  = defaultColoring.getForeColor();
            if (action == UNDERLINE) {
                coloring = new Coloring(null, 1,
                    null, null, defaultForeColor, null);
            } else {
                coloring = new Coloring(null, 1,
                    null, null, null, defaultForeColor);
            }
            break;
            
        default:
            coloring = sBlankColoring;
        }
        
        return coloring;
    }

     /** Used to ask if the mark for sel needs to appear focus-ed or not */  
    public boolean isInFocus()
    {
        // True either while the component has focus or while the override is set, so callers can
        // paint a focused-looking selection in an unfocused editor.
        return in_sel_focus_override || m_inFocus;
    }

    // allows selection to look like an in focus selection when appropriate
    public void setSelFocusOverride(boolean flag)
    {   
        // Stores the flag and repaints any selection between dot and mark so it switches
        // appearance at once.
        in_sel_focus_override = flag;
        
        // If anything is selected, then we're going to want to repaint
        // the text colors in the selection.
        if (isSelection()) {

            try {
                Utilities.
                    getEditorUI(component).
                    repaintBlock(getDot(), getMark());
            } catch (javax.swing.text.BadLocationException ble) {
                if (System.getProperty("netbeans.debug.exceptions") != null) {
                    ble.printStackTrace();
                }
            }
        }
    }

    /**
     * The dot and selection are captured before the base handler can move them. A popup click
     * outside a non-empty selection calls setDot with the old dot, which collapses the selection
     * at the old caret before the base handler runs.
     */
    public void mousePressed(MouseEvent evt) {

        JTextComponent list = (JTextComponent)evt.getComponent();
        int offset = getDot();
        boolean sel = !(list.getSelectionStart() == list.getSelectionEnd());

        // reset the dot when a right click occurs somewhere other than within
        // the selection interval.

       if ( (MJUtilities.isPopupPrecursor(evt) ||
             evt.isPopupTrigger()) &&
            sel &&
            !isClickInSelection(evt))
        {
            // set the dot to the current dot, clearing the selection
            setDot(offset);
        }
                    
        // Brace matching after the press is skipped for popup triggers so opening a context menu
        // does not redraw marks; onKey is false, so the arrow/mouse option and colorings apply.
        super.mousePressed(evt);

        if (!MJUtilities.isPopupPrecursor(evt) && !evt.isPopupTrigger())
        {
            /** Make sure we update the position of the matching
             * brace pair unless user is navigating a context menu.
             */
            updateMatchBrace(false);
        }
        
    }

      public void mouseReleased(MouseEvent e) {
          handleMouseReleased(e);
          super.mouseReleased(e);
      }

      /**
       * Acts only on a single left click. When the click lies to the right of where its model
       * offset is drawn, the click is taken to hit the placeholder of a collapsed fold: the fold
       * covering that offset is expanded with every fold at its range, and the caret moves to the
       * start of the fold's first row.
       */
      private void handleMouseReleased(MouseEvent e)
      {
          final JTextComponent list = component;

          if( null == list || !SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1)
              return;

      
          final BaseTextUI btui = (BaseTextUI) list.getUI();
          final int offset = btui.viewToModel(list, e.getX(), e.getY());
          
          try {
              if( btui.modelToView(list, offset).getX() < e.getX())
              {
                  FoldHierarchy fh = FoldHierarchy.get(list);
                  Document doc = list.getDocument();
                  if (doc instanceof AbstractDocument) {
                      if (fh != null) {
                          AbstractDocument ad = (AbstractDocument)doc;
                          // The document read lock is taken before the fold hierarchy lock and
                          // released after it, so the two are always held in the same nesting.
                          ad.readLock();
                          try {
                              fh.lock();
                              try {
                                  Fold f = FoldUtilities.findCollapsedFold(fh, offset,
                                                                           offset);
                                  if (f != null) {
                                  // Expands only when the offset lies inside the found fold, ends
                                  // included.
                                  if(f.getStartOffset() <= offset &&
                                             f.getEndOffset() >= offset)
                                  {
                                          fh.expand(f);
                                          FoldUtilities.expandAllFoldsAtOffset(
                                                  fh, f.getStartOffset(),
                                                  f.getEndOffset());
                                          int newPos;
                                          try {
                                              newPos = Utilities.getRowStart(
                                                  list, f.getStartOffset());
                                          } catch (javax.swing.text.BadLocationException ble) {
                                              // If the row start cannot be computed, the caret
                                              // goes to the fold's start offset instead.
                                              newPos = f.getStartOffset();
                                          }
                                          setDot(newPos, false);
                                      }
                                  }
                              } finally {
                                  fh.unlock();
                              }
                          } finally {
                              ad.readUnlock();
                          }
                      }
                  }
              }
          } catch (javax.swing.text.BadLocationException ble) {
              Log.logException(ble);
          }
      }

    /** Whether drag is possible for the given mouse event
     *
     */
    protected boolean isDragPossible(MouseEvent e)
    {
    	// Returns false for every event, so the base caret's own drag handling never starts.
    	return false;
    }

    /**
     * Do Word Selection
     *   Selects the word using the kit's "select-word" action.
     * @param evt the mouse event
     */
    boolean doSelectWordAction(MouseEvent evt)
    {
        JTextComponent comp = (JTextComponent)evt.getComponent();
        
        if (comp != null){
            BaseTextUI ui = (BaseTextUI)comp.getUI();
            if (selectWordAction == null){
                selectWordAction = ((BaseKit)ui.getEditorKit(comp)).getActionByName("select-word");
            }
            selectWordAction.actionPerformed(null);            
            return true;
        }
        
        return false;
    }

    //Same as the selectWordAction
    boolean doSelectLineAction(MouseEvent evt)
    {
       JTextComponent comp = (JTextComponent)evt.getComponent();
       if (comp != null){
           BaseTextUI ui = (BaseTextUI)comp.getUI();
           if (selectLineAction == null){
               selectLineAction = ((BaseKit)ui.getEditorKit(comp)).getActionByName("select-line");
           }
           selectLineAction.actionPerformed(null);
           return true;
        }
        return false;
    }

    /**
     * Maps the event point to a model offset through the text UI; returns 0 when the event source
     * is null.
     */
    static int getOffsetFromEvent(MouseEvent evt)
    {
        int pos = 0;
        JTextComponent comp = (JTextComponent)evt.getSource();
        if (comp != null)
        {
            BaseTextUI ui = (BaseTextUI)comp.getUI();
            pos = ui.viewToModel(comp, evt.getX(), evt.getY());
        }
        return pos;
    }

    /** Get start of word.
     * @param c we always need text component so that we can access line 
     * offset and document.
     * @param startOffs starting offset from which we will be looking
     */
    protected static int getWordStart(Object c, int startOffs)
    {
        try {
            int endPos = Utilities.getWordEnd((JTextComponent)c, startOffs);
            if (endPos == -1 || endPos > startOffs) {
                // we're in the word
                int wordStart = Utilities.getWordStart((JTextComponent)c, startOffs);
                if (wordStart != -1)
                    startOffs = wordStart;
            } else { //the previous word...
                int fnw = Utilities.getFirstNonWhiteBwd((BaseDocument)((JTextComponent)c).getDocument(), startOffs);
                if (fnw != -1)
                    startOffs = fnw + 1;
            }
        } catch (BadLocationException e){
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
        return startOffs;
    }

    /** Get end of word.
     * @param c we always need text component so that we can access line 
     * offset and document.
     * @param startOffs starting offset from which we will be looking
     */
    protected static int getWordEnd(Object c, int startOffs)
    {
        try {
            int nsp = Utilities.getWordStart((JTextComponent)c, startOffs);
            if (nsp == -1 || nsp < startOffs) {
                // we're in the word
                int wordEnd = Utilities.getWordEnd((JTextComponent)c, startOffs);
                if (wordEnd != -1)
                    startOffs = wordEnd;
            } else { // the next word...
                int fnw = Utilities.getFirstNonWhiteFwd((BaseDocument)((JTextComponent)c).getDocument(), startOffs);
                if (fnw != -1)
                    startOffs = fnw;
            }
        }catch (BadLocationException e){
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
        return startOffs;
    }

    /** Get start of line.
     * @param c we always need text component so that we can access line 
     * offset and document.
     * @param offset starting offset from which we will be looking
     */
    static int getLineStart(Object c, int offset)
    {
        int delta = offset;
        try {
            delta = Utilities.getRowStart((JTextComponent)c, offset);
        } catch (BadLocationException e){
            delta = offset;
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
        return delta;
    }

    /**
     * Takes the row end and steps one visual position east, which moves over the line break so the
     * result includes it; Math.min keeps it no larger than the document length, so on the last row
     * it stops at the end. A failed lookup returns the offset itself.
     */
    static int getLineEnd(Object c, int offset)
    {
        int delta = offset;
        try {

            delta = Utilities.getRowEnd((JTextComponent)c, offset);
            JTextComponent comp = (JTextComponent)c;
            delta = Math.min(comp.getUI().getNextVisualPositionFrom(
                comp, delta, Position.Bias.Forward, SwingConstants.EAST, null), comp.getDocument().getLength());

        } catch (BadLocationException e){
            delta = offset;
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
        return delta;
    }

    
    public static boolean isClickInSelection(MouseEvent evt)
    {
        JTextComponent comp = (JTextComponent)evt.getComponent();
        int cloc = comp.getSelectionStart();
        int catm = comp.getSelectionEnd();

        // if no selection ... return false
        if (cloc == catm)
            return false;
        
        Point p = evt.getPoint();
        int rcm = comp.viewToModel(p);
        try {
            int rmlen = Utilities.getLineOffset((BaseDocument)comp.getDocument(), rcm);
            int clen = Utilities.getLineOffset((BaseDocument)comp.getDocument(), cloc);
            int amlen = Utilities.getLineOffset((BaseDocument)comp.getDocument(), catm);

            if (rmlen == clen)
            {
                //adjust for the first row of the click

                if (comp.modelToView(cloc).x > (int)p.getX())
                    return false;

                if(clen == amlen)
                {
                    //adjust for single row selection
                    if (comp.modelToView(catm).x <
                        (int)p.getX())
                        return false;
                }
            }
            else if (rmlen < clen || (rmlen > amlen))
                return false;
            else if (rmlen == amlen)
            {
                if ((int)p.getX() > comp.modelToView(catm).x)
                    return false;
            }
            
        } catch (javax.swing.text.BadLocationException ble) {
            return false;
        }

        return true;

    }
    
    /**
     * The marks belong to the old document, so they are removed and dropped before the base class
     * switches models; drawNewMarks recreates them on the new document.
     */
    protected void modelChanged(BaseDocument oldDoc, BaseDocument newDoc) 
    {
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
     * Called with a typed character; only delimiters trigger matching, and they use the typing
     * option and colorings.
     */
    public void doDelimiterMatch(char c, int offset) {
        if (isStartDelimiter(c, offset) || isEndDelimiter(c, offset)) {
            updateMatchBrace(true);
        }
    }
    
    /** Update mark position where caret is located behind brace.
     * The mark is updated only when the brace matching is enabled.
     * @param onKey whether the update is caused by typing.
     */
    private void updateMatchBrace(boolean onKey) {

        final int dot = getDot();
        updateMatchBrace(onKey, dot);
    }
    
    /**
     * Must run on the event dispatch thread; does nothing without a component or while text is
     * selected. The character before the dot is the one matched, so the caret sits just after the
     * delimiter, and no matching happens at offset 0.
     */
    void updateMatchBrace(boolean onKey, final int dot) {
        assert SwingUtilities.isEventDispatchThread();
        JTextComponent c = component;

        if (c == null) {
            return;
        }

        if (isSelection()) {
            return;
        }

        if (((fMatchBraceOnKeyOption && onKey) ||
            (fMatchBraceOnArrowOption && !onKey))){
            
            try {
                EditorUI eui = Utilities.getEditorUI(c);
                BaseDocument doc = (BaseDocument)c.getDocument();
                int[] posLocs;

                boolean foundBrace = false; //used for finding matches

                if (dot > 0) {

                    char[] curChar = doc.getChars(dot - 1, 1);

                    // If the token is part of a bracket-skip token, don't
                    // try to match it.
                    if (!fSimpleMatchBrace) {
                        SyntaxSupport sup = ((BaseDocument)component.getDocument()).getSyntaxSupport();
                        if (sup instanceof ExtSyntaxSupport) {
                            TokenID id = ((ExtSyntaxSupport)sup).getTokenID(dot - 1);
                            TokenID[] skipIDs = ((ExtSyntaxSupport)sup).getBracketSkipTokens();
                            boolean skip = false;
                            for (int z = skipIDs.length -1; !skip && z >= 0; --z) {
                                skip = (id == skipIDs[z]);
                            }
                            if (skip) {
                                return;
                            }
                        }
                    }

                    boolean mismatch = false;
                    boolean didit = false;

                    // findMatchingBlock returns the partner's range or null when the character has
                    // no partner.
                    posLocs = ((org.netbeans.editor.ext.ExtSyntaxSupport)doc.getSyntaxSupport()).findMatchingBlock(dot - 1, fSimpleMatchBrace);
                    
                    if (posLocs != null) {
                        
                        // Found a matching block
                        didit = true;
                    } else {

                        // If there is no match, an unmatched delimiter is a mismatch
                        if (isEndDelimiter(curChar[0], dot - 1) ||
                            (isStartDelimiter(curChar[0], dot - 1) && !onKey))
                        {
                            // For a mismatch, posLocs is the caret delimiter's own range from the
                            // overridable hook, dot - 1 to dot by default.
                            posLocs = getDelimiterMisMatchMarkPositions(dot, curChar[0]);
                        
                            didit = true;
                            mismatch = true;
                        }
                    }

                    if (didit) {

                        if(mismatch)
                        {
                            // Returning for a beep or blank action also skips the clearing step
                            // below, so any earlier marks stay as they were.
                            if (onKey)
                            {
                                if (this.fBeepOnMismatchKey) {
                                    // Match Action for invalid bracket match is to BEEP
                                    doBeep();

                                    // don't invoke drawnewmarks for a beep action
                                    return;
                                } else if (fColoringMismatchOnKeyPressed.equals(sBlankColoring)) {
                                    // Match Action for invalid bracket match is to nothing

                                    // don't invoke drawnewmarks for a None coloring action
                                    return;
                                }

                            } else {
                    
                                if (fBeepOnMismatchMouse) {

                                    // Match Action for invalid bracket match is to BEEP
                                    doBeep();

                                    // don't invoke drawnewmarks for a beep action
                                    return;
                                } else if (fColoringMismatchOnMouse.equals(sBlankColoring)) {
                                    // Match Action for invalid bracket match is to nothing

                                    // don't invoke drawnewmarks for a None coloring action
                                    return;
                                }
                            }
                        } // end if mismatched

                        // don't attempt to match the token if it's within a collapsed fold.
                        if (CodeFoldingUtilities.isWithinCollapsedFold(component, posLocs[0]) ||
                            CodeFoldingUtilities.isWithinCollapsedFold(component, dot)) {
                            // No marks are drawn when either end lies in a collapsed fold, and
                            // any previous marks are cleared below.
                            foundBrace = false;
                        } else {
                            drawNewMarks(onKey, mismatch, posLocs, dot);
                            foundBrace = true;
                                
                        }

                        if (foundBrace) {
                            fBraceMarksValid = true;
                        }
                    }
                }
                
                // When nothing matched this time, drop the previous marks. Repainting the old
                // brace and caret ranges with the flag false makes the layer inactive there, which
                // clears the stale highlight.
                if (!foundBrace && fBraceMarksValid) {
                    
                    fBraceMarksValid = false;
                    
                    // Repainting the old ranges while fBraceMarksValid is false makes the layer
                    // inactive there, which erases the stale highlight.
                    if (fMarkBrace != null) {
                        
                        fMarkCaret.repaint(eui);
                        fMarkBrace.repaint(eui);
                    }
                }
                
            } catch (javax.swing.text.BadLocationException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) {
                    e.printStackTrace();
                }
                // Turns off key-triggered matching after a bad offset; updateSettings turns it
                // back on on the next settings reload.
                fMatchBraceOnKeyOption = false;
                
            } catch (org.netbeans.editor.InvalidMarkException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) {
                    e.printStackTrace();
                }
                fMatchBraceOnKeyOption = false;
            }
        }
    }
    
    /**
     * The offset is unused here but is passed so subclasses can judge a delimiter by its context.
     */
    protected boolean isStartDelimiter(char delimChar, int offset) {
        return (delimChar == '(' || delimChar == '{' || delimChar == '[');
    }

    protected boolean isEndDelimiter(char delimChar, int offset) {
        return (delimChar == ')' || delimChar == '}' || delimChar == ']');
    } 
    
    /** Check whether there is a selection.
     */
    private boolean isSelection() {
        // A selection exists whenever dot and mark differ.
        return (getDot() - getMark() != 0);
    }
    
    /** Update key pref.
     */
    private void updateSettings(Class kitClass, EditorUI eui) {

        // Reads the two enable flags and the four match and mismatch actions, turning each action
        // into a coloring through makeColoring; an action of BEEP only sets a beep flag, and
        // BALANCE only matters for typing.
        fMatchBraceOnKeyOption = SettingsUtil.getBoolean(kitClass, "mw-highlight-match-brace",
            MWSettingsDefaults.defaultMWMatchBraceOnKeyOption);
        fMatchBraceOnArrowOption = SettingsUtil.getBoolean(kitClass, "mw-highlight-match-brace-on-arrow",
            MWSettingsDefaults.defaultMWMatchBraceOnArrowOption);
        
        int action = SettingsUtil.getInteger(kitClass, "mw-bracematch-key", MWSettingsDefaults.defaultMWMatchBraceKeyAction);
        
        fColoringMatchOnKeyPressed = makeColoring(action);
        fBalanceWhileTyping        = (action == BALANCE);

        int action1 = SettingsUtil.getInteger(kitClass, "mw-bracemismatch-key", MWSettingsDefaults.defaultMWMismatchBraceKeyAction);

        fColoringMismatchOnKeyPressed = makeColoring(action1);
        fBeepOnMismatchKey            = (action1 == BEEP);
        
        action = SettingsUtil.getInteger(kitClass, "mw-bracematch-arrow", MWSettingsDefaults.defaultMWMatchBraceArrowAction);
    
        fColoringMatchOnMouse = makeColoring(action);

        action1 = SettingsUtil.getInteger(kitClass, "mw-bracemismatch-arrow", MWSettingsDefaults.defaultMWMismatchBraceArrowAction);

        fColoringMismatchOnMouse = makeColoring(action1);
        fBeepOnMismatchMouse     = (action1 == BEEP);
                
        this.fSimpleMatchBrace =
            SettingsUtil.getBoolean(kitClass, "caret-simple-match-brace",
                    MWSettingsDefaults.defaultCaretSimpleMatchBrace);

        // The brace layer is registered only while at least one option is on and looked up by
        // name, so repeated reloads neither add it twice nor remove it when absent.
        if (fMatchBraceOnKeyOption || fMatchBraceOnArrowOption) {
            if (eui.findLayer(MW_BRACE_LAYER_NAME) == null) {
                eui.addLayer(fHighlightBraceLayer, MW_BRACE_LAYER_VISIBILITY);
            }
        } else {
            if (eui.findLayer(MW_BRACE_LAYER_NAME) != null) {
                eui.removeLayer(MW_BRACE_LAYER_NAME);
            }
        }
    }
    
    /** Shows the match indication and moves the brace marks to the
     * matched (or mismatched) positions.
     */
    private void drawNewMarks(boolean onKey, boolean mismatch, int[] posLocs, int dot) {

        EditorUI eui = Utilities.getEditorUI(component);
        BaseDocument doc = (BaseDocument)component.getDocument();
        
        try {
            if (mismatch) {
                doStartMisMatchTimer(posLocs);
            } else {
                int lineNumOfStartDelim;
                boolean lineNumbersEnabled = SettingsUtil.getBoolean(Utilities.getKitClass(component),
                    "line-number-visible", MWSettingsDefaults.defaultShowLineNumbers);
                if (lineNumbersEnabled) {
                    lineNumOfStartDelim = 1 + Utilities.getLineOffset(doc, posLocs[0]);
                } else {
                    lineNumOfStartDelim = -1;
                }
                doTokenMatchPopup(posLocs, onKey, lineNumOfStartDelim);
            }

            if (onKey) {
                fCurrentColoring = mismatch ? fColoringMismatchOnKeyPressed : fColoringMatchOnKeyPressed;
            } else {
                fCurrentColoring = mismatch ? fColoringMismatchOnMouse : fColoringMatchOnMouse;
            }

            // Both mark pairs are created on the first call and reused afterwards, moving with
            // each new match.
            if (fMarkBrace == null) {
                fMarkBrace = new MarkPair(MW_BRACE_LAYER_NAME, eui, doc);
                fMarkCaret = new MarkPair(MW_BRACE_LAYER_NAME, eui, doc);
            }

            // Three placements: balance-while-typing or a mismatch puts both marks on posLocs;
            // when the found range ends at dot - 1 the pair is adjacent and both marks span from
            // posLocs[0] to the dot, so found range 0 to 1 with dot 2 gives 0 to 2; otherwise the
            // brace mark covers the partner and the caret mark covers the range from
            // getDelimiterMatchMarkPositions.
            if ( (fBalanceWhileTyping && onKey) || mismatch) {
                moveBothMarks(posLocs[0], posLocs[1]);
                
            } else if (posLocs[1] == dot-1) {
                //balancing case
                moveBothMarks(posLocs[0], dot);
                
            } else {
                moveAndRepaint(fMarkBrace, eui, posLocs[0], posLocs[1]);
                
                int[] markPositions = getDelimiterMatchMarkPositions(dot, posLocs);
                
                moveAndRepaint(fMarkCaret, eui, markPositions[0], markPositions[1]);
            }
        } catch (javax.swing.text.BadLocationException e) {
            if (System.getProperty("netbeans.debug.exceptions") != null) {
                e.printStackTrace();
            }
            this.fMatchBraceOnKeyOption = false;
            
        } catch (org.netbeans.editor.InvalidMarkException e) {
            if (System.getProperty("netbeans.debug.exceptions") != null) {
                e.printStackTrace();
            }
            this.fMatchBraceOnKeyOption = false;
        }
    }
    
    /**
     * Overridable hook for the caret-side mark; by default it covers the single character before
     * the dot.
     */
    protected int[] getDelimiterMatchMarkPositions(int dot, int[] posLocs) {
        return new int[] {dot - 1, dot};
    }
    
    /**
     * Overridable hook for the mismatch range; by default the single delimiter before the dot.
     */
    protected int[] getDelimiterMisMatchMarkPositions(int dot, char curChar) {
        return new int[] {dot - 1, dot};
    }

    private void moveBothMarks(int foundStart, int foundEnd)
        throws BadLocationException, InvalidMarkException {
        fDelimiterMatchingController.moveBothMarks(foundStart, foundEnd);
    }
    
    private void moveAndRepaint(MarkPair markPair, EditorUI eui, int foundStart, int foundEnd)
        throws BadLocationException, InvalidMarkException {
        fDelimiterMatchingController.moveAndRepaint(markPair, eui, foundStart, foundEnd);
    }

    /**
     * The listener keeps the mismatch range so the popup machinery can later clear or select it.
     */
    private void doStartMisMatchTimer(int[] posLocs) {
        fDelimiterMatchingController.startTimer(component, new EditorTokenMatchListener(posLocs));
    }
    
    /**
     * A stored preference value of 1 asks for the popup, read separately for typing and for caret
     * moves; the controller receives the flag and decides whether a popup actually appears.
     */
    private void doTokenMatchPopup(int[] posLocs, boolean onKey, int openingBracketLineNumber) {
        boolean userWantsPopup = false;
        if (onKey) {
            userWantsPopup = EditorPrefsAccessor.getDelimMatchTypeWhileTyping() == 1;
        } else {
            userWantsPopup = EditorPrefsAccessor.getDelimMatchTypeWhileMousing() == 1;
        }
        fDelimiterMatchingController.startTimerAndShowPopupIfNecessary(component, posLocs, userWantsPopup, openingBracketLineNumber, new EditorTokenMatchListener(posLocs), fDelimiterMatchingTokenizer);
    }

    /**
     * Switches the layer to the blank coloring and repaints both marks within the popup's bounds,
     * which erases the highlight without clearing fBraceMarksValid.
     */
    private void unHighlight(final Rectangle popupBounds) {
        if (fMarkBrace != null) {
            try {
                // This value is used so a blank coloring recolors our region
                fCurrentColoring = sBlankColoring;

                fMarkCaret.repaint(Utilities.getEditorUI(component), popupBounds);
                fMarkBrace.repaint(Utilities.getEditorUI(component), popupBounds);
            } catch (BadLocationException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) {
                    e.printStackTrace();
                }
                this.fMatchBraceOnKeyOption = false;

            } catch (InvalidMarkException e) {
                if (System.getProperty("netbeans.debug.exceptions") != null) {
                    e.printStackTrace();
                }
                this.fMatchBraceOnKeyOption = false;
            }
        }
    }
    
    /** Draw layer that paints the brace marks with the current coloring. */
    private class HighlightBraceLayer extends DrawLayer.AbstractLayer {
        private HighlightBraceLayer() {
            super(MW_BRACE_LAYER_NAME);
        }
        
        /**
         * Active only for a real mark while the brace marks are valid, and then only where that
         * mark activates the layer.
         */
        public boolean isActive(DrawContext dc, MarkFactory.DrawMark mark) {
            boolean active = false;
            
            if (mark != null && fBraceMarksValid) {
                active = mark.getActivateLayer();
            }
            
            return active;
        }
        
        /**
         * Applies whatever coloring the last match or unHighlight chose; with null the context is
         * left unchanged.
         */
        public void updateContext(DrawContext drawContext) {
            if (fCurrentColoring != null) {
                fCurrentColoring.apply(drawContext);
            }
        }
    }

    private void setDelimiterMatchingInterface(DelimiterMatchingController controller) {
        fDelimiterMatchingController = controller;
    }
    protected void setDelimiterMatchingTokenizer(Tokenizer tokenizer) {
        fDelimiterMatchingTokenizer = tokenizer;
    }

    /**
     * Operations the caret hands off for popup timing and mark movement; DelimiterMatchingImpl is
     * the default.
     */
    public static interface DelimiterMatchingController {
        public void startTimerAndShowPopupIfNecessary(JTextComponent textComponent, int[] posLocs, boolean userWantsPopup, int lineNumber, TokenMatchPopup.TokenMatchListener listener, Tokenizer tokenizer);
        public void startTimer(JTextComponent textComponent, TokenMatchPopup.TokenMatchListener listener);
        public void moveBothMarks(int foundStart, int foundEnd) throws BadLocationException, InvalidMarkException;
        public void moveAndRepaint(MarkPair markPair, EditorUI eui, int foundStart, int foundEnd) throws InvalidMarkException, BadLocationException;
    }

    private class DelimiterMatchingImpl implements DelimiterMatchingController  {
        public void startTimerAndShowPopupIfNecessary(JTextComponent textComponent, int[] posLocs, boolean userWantsPopup, int lineNumber, TokenMatchPopup.TokenMatchListener listener, Tokenizer tokenizer) {
            TokenMatchPopup.getInstance().startTimerAndShowPopupIfNecessary(textComponent, posLocs, userWantsPopup, lineNumber, listener, tokenizer);
        }
        public void startTimer(JTextComponent textComponent, TokenMatchPopup.TokenMatchListener listener) {
            TokenMatchPopup.getInstance().startTimer(textComponent, listener);
        }
        /**
         * The caret mark is moved without a repaint and the brace mark moves to the same range
         * with a repaint, so one repaint covers both; both marks must already exist.
         */
        public void moveBothMarks(int foundStart, int foundEnd) throws BadLocationException, InvalidMarkException {
            EditorUI eui = Utilities.getEditorUI(component);
            fMarkCaret.move(foundStart, foundEnd);
            fMarkBrace.moveAndRepaint(eui, foundStart, foundEnd);
        }
        public void moveAndRepaint(MarkPair markPair, EditorUI eui, int foundStart, int foundEnd) throws InvalidMarkException, BadLocationException {
            markPair.moveAndRepaint(eui, foundStart, foundEnd);
        }
    }
    
    /** Internal class for handling when the user clicks on the token match popup
    */
    private class EditorTokenMatchListener implements TokenMatchPopup.TokenMatchListener {

        /**
         * The range passed in from drawNewMarks: the partner's range for a match, or the
         * delimiter's own range for a mismatch.
         */
        private int[] iMatchPositions;

        private EditorTokenMatchListener(int[] iLocs) {
            this.iMatchPositions = iLocs;
        }

        /**
         * Called by the popup machinery; clears the highlight inside the popup rectangle only once
         * marks exist.
         */
        public void clearMatchIndications(Rectangle popupRect) {
            assert SwingUtilities.isEventDispatchThread();
            if (fMarkBrace != null) {
                unHighlight(popupRect);
            }
        }

        /**
         * Clicking the popup selects the stored range in the editor.
         */
        public void userClickedOnPopup() {
            component.select(iMatchPositions[0],iMatchPositions[1] );
        }
    }

    private boolean isBraceMarkValid() {
        return fBraceMarksValid;
    }

    /** Beeps on a mismatch; subclasses may override */
    protected
    void doBeep() {
        // Plays the default toolkit beep; subclasses may replace it.
        java.awt.Toolkit.getDefaultToolkit().beep();
    }

}
