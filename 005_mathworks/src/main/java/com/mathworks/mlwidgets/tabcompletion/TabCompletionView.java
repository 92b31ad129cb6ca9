package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Segment;

/**
 * This is the view portion of the tab completion.
 * It handles the display and the selection of the completion.
 */
public class TabCompletionView {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.tabcompletion.resources.RES_TabComp");
    /**
     * One array shared by every view. isNoCompletions compares the array itself, not its text, so
     * fData must be this exact array to mark the no-completions state.
     */
    private static String[] sNOCOMPLETES = { null };

    /**
     * Icon shown next to each list entry. To be set if desired by parent.
     */
    public ImageIcon fFuncImage = null;

    private static final int NOSELECTION = -1; // code for NOSELECTION from findInList

    static final int CLEANUP = -2; // code for END from findInList

    static final int NARROW = -3;  // code for narrowing the list

    private CWJList fJList = new CWJList();

    private MyScrollPane fScrollPane = new MyScrollPane(fJList);

    private MPopup fPopup = null;

    private CaretListener fParentCaretListener = null;

    private DocumentListener fDocListener = null;

    private ComponentAdapter fComponentAdapter = null;

    private MouseListener fJListMouseListener = null;

    private boolean fTextInserted = false;

    private ListSelectionListener fLSL = null;

    private TabFocusListener fFocusList = null;

    private TabCompletionInterface fTabCompInt;
    private String[] fData = null;
    private int fLastStartIndex = 0;
    private int fLastDot = 0;
    private int fStartOffset = 0;
    private int fWordOffset = 0;
    private int fNarrowDotPos = 0;
    private MJAbstractAction fTabFinishListener;

    private EnterAction fEnterAction = new EnterAction();

    private NarrowAction fNarrowAction = new NarrowAction();


    /**
     * TabCompletionView constructor.
     * @param ti the TabCompletionInterface implemented by the parent.
     */
    public TabCompletionView(TabCompletionInterface ti) {
        fTabCompInt = ti;
        fJList.setBackground(UIManager.getColor("ToolTip.background"));
        fJList.setForeground(UIManager.getColor("ToolTip.foreground"));
        fJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fJList.getAccessibleContext().setAccessibleName(sRes.getString("cwtc.acc.tabcompl"));
        fJList.setFocusCycleRoot(true);

        // Fudge up a border. Note the thickness is 4 to mask border flaw in L&F.
        Border listBorder = BorderFactory.createLineBorder(fJList.getBackground(), 4);

        // Without this, clicking on the compl when stepping through arguments in
        // a command doesn't really see a focus gained event because the focus is
        // traversed.
        fJList.setFocusTraversalKeysEnabled(false);
        fFocusList = new TabFocusListener();

        // Give that JList a border... note thickness is 2 to avoid L&F flaw.
        Border b = BorderFactory.createLineBorder(Color.black, 2);

        fJList.setCellRenderer(new ImgStringCellRenderer());
        fScrollPane.setBorder(b);

        // Fudge up a border. Note the thickness is 4 to mask border flaw in L&F.
        fScrollPane.setViewportBorder(listBorder);
        registerActions();
        fJListMouseListener = new JListMouseListener();

        fParentCaretListener = new CaretListener() {
                                    public void caretUpdate(CaretEvent ce) {
                                        // A negative match count means a message list is shown, so
                                        // any caret move ends completion; otherwise the entry
                                        // matching the typed prefix is selected again.
                                        if (CWTabContext.getNumMatches() < 0) {
                                            cleanup();
                                        } else {
                                            findInList(ce.getDot());    
                                        }
                                    }
                               };

        fDocListener = new DocumentListener() {
                            public void insertUpdate(final DocumentEvent ev) {
                                // Any edit before the completion start offset makes the stored
                                // offsets stale. cleanup is deferred so listeners are not removed
                                // while the document is still notifying them.
                                fTextInserted = ev.getOffset() < fTabCompInt.getTabCompletionStartOffset();
                                if (fTextInserted) {
                                    EventQueue.invokeLater(new Runnable() {public void run() { cleanup();}});
                                }
                            }

                            // Removals and attribute changes use the same offset test.
                            public void removeUpdate(DocumentEvent ev)  {
                                insertUpdate(ev);
                            }

                            public void changedUpdate(DocumentEvent ev)  {
                                insertUpdate(ev);
                            }
                    };
    }

    void cleanup() {
        cleanup(true);
    }

    /**
     * Clean up the view when done with it (all listeners and popup).
     * @param restoreFocus If true, restore focus to the parent component supplied
     * by the TabCompletionInterface object.
     */
    void cleanup(boolean restoreFocus) {

        // It's possible that cleanup executed as a result of a remove call in the UI Thread
        // from CWTabCompleter. Handle the next time around.
        if (fTabCompInt == null) {
            return;
        } else if (fTabCompInt.getComponent() == null) {
            return;
        }

        // Removed before the popup hides and focus moves, so focusLost cannot start a second
        // cleanup.
        fJList.removeFocusListener(fFocusList);
        if (fPopup != null) {
            fPopup.hide();
            fPopup = null;
        }
        if (restoreFocus) {
            fTabCompInt.getComponent().requestFocus();
        }
        fJList.removeMouseListener(fJListMouseListener);
        fTabCompInt.getComponent().getDocument().removeDocumentListener(fDocListener);
        fTabCompInt.getComponent().removeCaretListener(fParentCaretListener);
        fTabCompInt.getComponent().removeComponentListener(fComponentAdapter);
        JComponent scrollPane = fTabCompInt.getScrollPane();
        if (scrollPane != null) {
            scrollPane.removeComponentListener(fComponentAdapter);
        }

        fJList.removeListSelectionListener(fLSL);
        fStartOffset = 0;
        fWordOffset = 0;
        // CLEANUP is always sent last, after every listener is detached. addTabFinishListener must
        // have been called before any cleanup.
        fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, new Integer(CLEANUP).toString()));
   }

    /**
     * Find a match in the JList and showing the match in the popup.
     * @param pos the location in the parent to start looking for matches to the parent incremental word.
     */
    private void findInList(int pos) {
        // The caret moved left of where completion started, so the word was backed out of.
        if (pos < fStartOffset) {
            cleanup();
            return;
        }

        // Message lists have no real entries to select, so only the icon is cleared.
        if (CWTabContext.getNumMatches() < 0) {
            fFuncImage = null;
            return;
        }

        Segment seg = new Segment();
        try {
            // Text from the word start to the caret: word offset 10 and caret 13 give 3
            // characters.
            fTabCompInt.getComponent().getDocument().getText(fWordOffset, pos-fWordOffset, seg);
        } catch (BadLocationException e) {
            Log.logException(e);
            cleanup();        
            return;
        }

        int ri = NOSELECTION;
        String s = seg.toString();
        // Any exception from the search is logged and ends completion instead of reaching the
        // caret listener.
        try {
            ri = findIndexInList(s, pos);
        } catch (Exception e) {
            Log.logException(e);
            cleanup();
            return;
        }

        if (ri == NOSELECTION) {
            // The popup stays open so further typing can match again.
            fJList.clearSelection();
        } else if (ri == CLEANUP) {
            cleanup();
        } else {
            setSelectedIndexOnEventThread(ri);
        }
    }

    /**
     * Returns the index of the first entry whose upper-cased text starts with s, or NOSELECTION,
     * or CLEANUP. Matching ignores case, so "PLO" selects "plot". The parameter hides the field;
     * this.fLastDot holds the previous caret position.
     */
    int findIndexInList(final String s, final int fLastDot) {
        int ri = NOSELECTION; // return index to be set
        int li = 0;

        // Optimize the loop for the case of incremental matching:
        // continue from the last match if the caret advanced by one.
        if (fLastDot == (this.fLastDot + 1)) {
            // Entries before the last match are skipped, so a longer prefix is assumed never to
            // match an earlier entry.
            li = fLastStartIndex;
        }
        // Stored whatever the result, so the next call can tell whether the caret moved by exactly
        // one.
        this.fLastDot = fLastDot;

        String theString = s.toUpperCase(); // make the search easier.

        for (int i = li; i < fData.length; i++) {
            if (fData[i].toUpperCase().startsWith(theString)) {
                ri = i;
                fLastStartIndex = i;
                break;
            }
        }

        if (ri == NOSELECTION) {

            // Do a hail-mary check... If the last character is a word
            // terminator, check whether the preceding word was a full match.
            int lsLen = theString.length();
            char last = theString.charAt(lsLen - 1);
            if (last == KeyEvent.VK_SPACE ||
                last == '(' ||   // a paren
                last == '.') 
            {
                // Typing "plot(" after "plot" was matched finds no entry, but "PLOT" equals the
                // last matched entry, so the word is complete and completion ends.
                if (fData[fLastStartIndex].toUpperCase().equals(theString.substring(0, lsLen - 1))) {
                    return CLEANUP;
                }
            }
        } 
        return ri;
    }

    private void setSelectedIndexOnEventThread(final int theIndex) {
        if (SwingUtilities.isEventDispatchThread()) {
            fJList.setSelectedIndex(theIndex);
            fJList.ensureIndexIsVisible(theIndex);
        } else {
            // Swing calls must run on the event thread; other threads post the same call there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setSelectedIndexOnEventThread(theIndex);
                }});
        }
    }

    private class StopTabComplAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            cleanup();
        }
    }

    private void registerActions() {
        StopTabComplAction assl = new StopTabComplAction();
        // Bound in the list's focused input map, so these keys act only while the list has focus.
        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), "ctrlc");
        fJList.getActionMap().put("ctrlc", assl);

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        fJList.getActionMap().put("esc", assl);

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "return");
        fJList.getActionMap().put("return", fEnterAction);

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
        fJList.getActionMap().put("left", assl);

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        fJList.getActionMap().put("right", assl);

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
        setTabKeyAction();
    }

    /**
     * Can be called again to follow a change of the narrowing preference. Without narrowing, Tab
     * accepts like Enter.
     */
    void setTabKeyAction() {
        if (KeyboardPrefs.isTabCompletionNarrowing()) {
            fJList.getActionMap().put("tab", fNarrowAction);
        } else {
            fJList.getActionMap().put("tab", fEnterAction);
        }
    }

    private class EnterAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            processCompletionSelection();
        }
    }

    private class NarrowAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Narrow only if the caret moved since the list was shown.
            if (fTabCompInt.getComponent().getCaret().getDot() == fNarrowDotPos) {
                return;
            }
            // The listener receives CLEANUP from cleanup and then NARROW, in that order.
            cleanup();
            // Recorded after cleanup, so a second Tab with no caret movement does nothing.
            fNarrowDotPos = fTabCompInt.getComponent().getCaret().getDot();
            fTabFinishListener.actionPerformed(
                        new ActionEvent(this, ActionEvent.ACTION_PERFORMED, new Integer(NARROW).toString()));
        }
    }

    void addTabFinishListener(MJAbstractAction taa) {
        // Only one listener is kept; a later call replaces the earlier one.
        fTabFinishListener = taa;
    }

    /**
     * Remove any outstanding listeners. This is called to break cycles with the
     * TabCompletionInterface.
     */
    void removeTabFinishListenerAndCleanup() {
        // Runs first because cleanup uses the fields nulled below. After this the view cannot be
        // shown again.
        cleanup();

        fDocListener = null;
        fParentCaretListener = null;
        fTabFinishListener = null;
        fScrollPane.removeAll();

        fJList.getActionMap().remove("ctrlc");
        fJList.getActionMap().remove("esc");
        fJList.getActionMap().remove("return");
        fJList.getActionMap().remove("tab");

        fJList.removeFocusListener(fFocusList);
        fJList.removeMouseListener(fJListMouseListener);
        fJListMouseListener = null;
        fJList.removeListSelectionListener(fLSL);
        fJList = null;
        fScrollPane = null;
        fLSL = null;
        fFocusList = null;
        fTabCompInt = null;
    }

    JList getList() {
        return fJList;
    }

    boolean isActiveList() {
        // The popup can exist before the list is actually showing.
        return (fPopup != null && fJList.isShowing());
    }

    private void processCompletionSelection() {
        // An empty selection or a message list only closes. An index is reported only when there
        // is more than one match.
        if (getList().isSelectionEmpty()) {
            cleanup();
            return;
        }

        if (CWTabContext.getNumMatches() < 0) {
            cleanup();
            return;
        }

        if (CWTabContext.getNumMatches() > 1) {
            int index = getList().getSelectedIndex();
            Assert._assert(index != -1);
            Assert._assert(fTabCompInt.getComponent() != null);
            // cleanup sends CLEANUP first, so the listener sees CLEANUP and then the chosen index
            // as decimal text, e.g. "3".
            cleanup();
            fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                new Integer(index).toString()));
        }
    }

    void setStartOffset(int p) {
        fStartOffset = p;
    }

    void setWordOffset(int p) {
        fWordOffset = p;
    }

    public class CWJList extends MJList {

         /**
         * @return The visible row count, a maximum of 8 to be displayed before scrollbars.
         */
        public int getVisibleRowCount() {
            int sz = (getModel().getSize());
            // At most 8 rows before scrolling: 20 entries show 8, 3 entries show 3.
            if (sz > 8) {
                return 8;
            }
            return sz;
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            if (PlatformInfo.isWindows()) {
                --d.height;
            }
            return d;
        }

        public void processKeyEvent(KeyEvent e) {
            // With the no-completions message, Up and Down go to the editor and the popup closes.
            // Other keys reach the list first; any it leaves unconsumed, such as typed characters,
            // go on to the editor.
            if (isNoCompletions() && 
                    (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) {
                fTabCompInt.processKey(e);
                cleanup();
            } else {
                super.processKeyEvent(e);
                if (!e.isConsumed()) {
                    fTabCompInt.processKey(e);
                }
            }
        }
    }

    private class ImgStringCellRenderer extends MJLabel implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            setText(value.toString());
            // The same icon is used on every row; null shows none.
            setIcon(fFuncImage);
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(UIManager.getColor("ToolTip.background"));
                setForeground(UIManager.getColor("ToolTip.foreground"));
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // Opaque so the chosen background colours are painted.
            setOpaque(true);
            return this;
        }
    }

    /**
     *    Show the tab completion popup. Called After display of results as calculated
     *    by the CWTabContext. The case of only one completion is checked for and no
     *    popup results and only the completion inserted.
     */
    void showPopup(String[] sl, int startOffset) {
        fData = sl;
        fLastStartIndex = 0;
        fLastDot = -1;
        int num = CWTabContext.getNumMatches();

        // A match count of -1 skips insertion and shows whatever fData already holds.
        if (num != -1) {    // not an error case but results returned.
            if (hasNoMatches(num)) {
                setNoCompletionMsg();
            } else if (isTooManyMatches(num)) {
                setTooManyMsg();
            } else {  // a completion
                String found = CWTabContext.getFoundString();
                if (found != null && found.length() != 0) {
                    // The text common to all matches is inserted at the caret before the list is
                    // shown.
                    insertStringOnEventThread(found);
                }
            }
            if (num == 1) { // only one match, no popup needed.
                cleanup();
                return;
            } else if (fData == null) {
                // Ends completion and records the no-completions state without showing a popup.
                cleanup();
                setNoCompletionMsg();
                return;
            }
        } 

        fJList.setFont(fTabCompInt.getComponent().getFont());
        fJList.addFocusListener(fFocusList);
        fJList.setListData(fData);   // all matches if no insert
        fScrollPane.getViewport().setView(fJList);

        // Baseline for NarrowAction; Tab narrows only once the caret has moved from here.
        fNarrowDotPos = fTabCompInt.getComponent().getCaret().getDot(); // record last known good.

        Rectangle rect = null;
        try {
            rect = fTabCompInt.getComponent().modelToView(startOffset);
        } catch (BadLocationException ex) {
                cleanup();
                return;
        }

        // Get the location of the start of the word in the parent by converting the start location.
        Point p = computePopupLocation((new Point(rect.x, rect.y)), 
                                     fTabCompInt.getComponent(), 
                                     fScrollPane.getPreferredSize().width,
                                     fScrollPane.getPreferredSize().height);
        fPopup = MPopup.getPopup(fTabCompInt.getComponent(), fScrollPane, p.x, p.y);
        Window w = SwingUtilities.windowForComponent(fScrollPane);
        if (w != null) {
            // The popup window must accept focus so the list can take it below.
            w.setFocusableWindowState(true);
        }

        fPopup.show();

        if (num > 1) {
            maybeFixUpTokenBoundary(startOffset);
            findInList(startOffset);
        } else {
            // In the case of only one full completion we don't want actual selection
            // to occur. Just clear the selection so an empty string fails.
            if (fLSL == null) {
                // Created once and reused across shows.
                fLSL = new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent listSelectionEvent) {
                            fJList.clearSelection();
                    }
                };
            }
            fJList.addListSelectionListener(fLSL);
        }
        

        if (fComponentAdapter == null) {
            // The popup is placed in screen coordinates, so any move, resize or hide of the editor
            // or its scroll pane closes it.
            fComponentAdapter = new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    cleanup();
                }

                public void componentMoved(ComponentEvent evt) {
                    cleanup();
                }

                // If the parent is hidden, then get out of Dodge.
                public void componentHidden(ComponentEvent e) {
                    cleanup();
                } 
            };
        }
        // Every listener added here is removed again in cleanup.
        fTabCompInt.getComponent().getDocument().addDocumentListener(fDocListener);
        JComponent scrollPane = fTabCompInt.getScrollPane();
        fTabCompInt.getComponent().addCaretListener(fParentCaretListener);
        fTabCompInt.getComponent().addComponentListener(fComponentAdapter);
        if (scrollPane != null) {
            scrollPane.addComponentListener(fComponentAdapter);
        }
        fJList.addMouseListener(fJListMouseListener);
        // The list takes focus so its key bindings apply; losing it ends completion.
        fJList.requestFocus();
    }

    private boolean hasNoMatches(int num) {
        return num == 0;    
    }

    private boolean isTooManyMatches(int num) {
        // -4 is the match-count code for too many completions; -1 marks a message or error.
        return num == -4;    // code for too many completions
    }

    private void insertStringOnEventThread(final String completion) {
        if (SwingUtilities.isEventDispatchThread()) {
            Caret pc = fTabCompInt.getComponent().getCaret();
            // The case of the caret has moved here should have been handled by 
            // the caret listener.. but best double check.
            int dot = pc.getDot();
            // Inserted only if the caret is still at the start offset; otherwise completion ends.
            if (dot == fStartOffset) {
                try {
                    fTabCompInt.getComponent().getDocument().insertString(dot, completion, null);
                } catch (Exception ex) {
                    cleanup();
                }
             } else {
                cleanup();
             }
         } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        insertStringOnEventThread(completion);
                    }});
         }
    }

    /**
     * Prefers placing the popup above the word, shifted left by its width if it would leave the
     * screen. E.g. word at screen y 300 and popup height 120 gives y 180. Otherwise it goes one
     * line below and half an 'n' to the right. popupPoint is converted to screen coordinates in
     * place and returned.
     */
    private Point computePopupLocation(Point popupPoint, Component popoffComp, 
                                               int popWidth, int popHeight) {
        Rectangle bounds = MJUtilities.getVirtualScreenBounds();
        Point popoffPoint = popupPoint;
        SwingUtilities.convertPointToScreen(popoffPoint, popoffComp);
        FontMetrics fm = fTabCompInt.getComponent().getFontMetrics(fTabCompInt.getComponent().getFont());

        if ((popoffPoint.y - popHeight > 0) && bounds.contains(popoffPoint.x, popoffPoint.y - popHeight)) {   
            popoffPoint.y = popoffPoint.y - popHeight;         
            if (!bounds.contains((popoffPoint.x + popWidth), popoffPoint.y)) {
                popoffPoint.x = popoffPoint.x - popWidth;
            }
        } else if (!bounds.contains(popoffPoint.x + popWidth, popoffPoint.y)) {
           popoffPoint.x =  popoffPoint.x - popWidth;
        } else {
            popoffPoint.y = popoffPoint.y + fm.getHeight();
            popoffPoint.x = popoffPoint.x + (fm.charWidth('n') / 2);
        }
        return popoffPoint;
    }

    /**
     * Advance the word offset towards startOffset until the text between them
     * is a prefix of the first list entry.
     */
    private void maybeFixUpTokenBoundary(int startOffset) {
        Segment seg = null;
        // Offset 5 with start 8, text "x.p" and first entry "plot": "X.P" and ".P" fail, "P"
        // matches, so the word offset stops at 7. Only the first entry is tested; if none matches
        // the loop ends at startOffset.
        while (startOffset != fWordOffset) {
            try {
                seg = new Segment();
                fTabCompInt.getComponent().getDocument().getText(fWordOffset, startOffset - fWordOffset, seg);
                if (fData[0].toUpperCase().startsWith(seg.toString().toUpperCase())) {
                    return;
                }
            } catch (BadLocationException ex) {
                // A bad location is logged and the offset still advances, so the loop always ends.
                Log.logException(ex);
                seg = null;
            }
            ++fWordOffset;
        }
        return;
    }

    // The case of having no completions
    // Set the data to a static object.
    // Set the numberOfMatches to -1.
    void setNoCompletionMsg() {
        if (sNOCOMPLETES[0] == null) {
            sNOCOMPLETES[0] = sRes.getString("cwtc.nocompletes");
        }
        fData = sNOCOMPLETES;
        // A match count of -1 is what the listeners read as a message list.
        CWTabContext.setNumberOfMatches(-1);
        CWTabContext.setFoundCompletion(null);
    }

    private boolean isNoCompletions() {
        return fData == sNOCOMPLETES;
    }

    // The case of having too many to sensibly display
    // Set the data to a three-line message.
    // Set the completion to null. The numberOfCompletions remains.
    void setTooManyMsg() {
        String[] s = {"" , "",  ""};
        // The warning level is filled into the second line's placeholder. The match count keeps
        // its value.
        Object[] args = {new Integer(TabCompletionPrefs.getTabCompletionWarningLevel())};
        String line2 = sRes.getString("cwtc.toomanyline2");
        line2 = MessageFormat.format(line2, args);
        s[0] = sRes.getString("cwtc.toomanyline1");
        s[1] = line2;
        s[2] = sRes.getString("cwtc.toomanyline3");
        fData = s;
        CWTabContext.setFoundCompletion(null);
    }

     /**
     * Overrides setVisible to ensure the viewport border color matches
     * the tooltip background color every time the pane is shown.
     */
    private class MyScrollPane extends MJScrollPane {
        public MyScrollPane(Component view) {
            super(view);
            setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        public void setVisible(boolean b) {
            setViewportBorder(BorderFactory.createLineBorder(UIManager.getColor("ToolTip.background"), 4));
            super.setVisible(b);
        }
    }

    private class TabFocusListener extends FocusAdapter {
        public void focusLost(FocusEvent fe) {
            // Focus goes back to the editor only when it is already heading there; focus moving to
            // any other component is left alone.
            cleanup(fTabCompInt.getComponent() == fe.getOppositeComponent());
        }
    }

    private class JListMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent me) {
            // A single click only selects; a double click accepts.
            if (me.getClickCount() > 1) {
                processCompletionSelection();
            }
        }

        public void mousePressed(MouseEvent me) {
            // When too many completions or no completions occur, 
            // exit with a mouse click.
            if (CWTabContext.getNumMatches() < 0) {
                cleanup();
            }
        }
    }
}
