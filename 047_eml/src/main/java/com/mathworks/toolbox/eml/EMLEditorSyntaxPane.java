/*
 * Provides the MATLAB-syntax text pane for one EML document. It locks or unlocks editing from
 * EMLState events, keeps a set of inner actions enabled to match that state, and sends user
 * commands such as symbol queries, symbol browsing, script updates and exit to EMLMan. The
 * constructor builds the actions and registers most of them as state listeners. The script-update
 * action also listens for document edits so it can mark the document dirty. Text changes made from
 * code go through myInsertString, which parses the text with the editor kit; nonDirtySetText
 * replaces the text without firing the dirty mark. FindAndReplace serves the shared FindDialog and
 * remembers the option bits of the last request.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.dialog.MJGotoDialog;
import com.mathworks.mwswing.text.DocumentSearch;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWToolTipSupport;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.netbeans.editor.ext.ExtUtilities;

/**
 * Its own emlStateChanged switches editing on or off and scrolls to the debug arrow, while each
 * nested action handles state events separately and only changes its own enabled flag.
 */
class EMLEditorSyntaxPane extends SyntaxTextPane implements EMLStateListener {

    /**
     * Assigned in the constructor after the actions are built and before setContentType; the
     * actions use it for the document id, title, text and the dirty and clean calls.
     */
    private EMLDocumentApi  fDocumentApi;

    // each action reacts on the events which it registers
    private UpdateSfScriptAction fUpdateSfScriptAction = null;
    private GotoDefinitionAction fGotoDefinitionAction = null;
    private EvalSelectionAction fEvalSelectionAction = null;
    private CommentAction fCommentAction = null;
    private UnCommentAction fUnCommentAction = null;
    private GoToAction fGoToAction = null;
    private FindAction fFindAction = null;
    private PrintAction fPrintAction = null;
    private ExitMatlabAction fExitMatlabAction = null;

    // false while the superclass constructor runs, so a default editor kit is handed out then
    private boolean fSuperInitialized = false;


    // Auxiliary method
    private MWToolTipSupport getTooltipSupport() {
        // Reached through the NetBeans extended editor UI attached to this pane; every caller
        // checks the result for null before using it.
        return((MWToolTipSupport) ExtUtilities.getExtEditorUI(this).getToolTipSupport());
    }

    // Superclass override
    protected void setupDefaultKits() {
        // Binds the EML kit to "text/m-MATLAB", the only content type this pane sets, so later
        // lookups for that type resolve to it.
        registerEditorKit("text/m-MATLAB", new EMLDefaultMKit());
    }

    /**
     * During super() the flag still holds its default false, because Java runs field initializers
     * only after the superclass constructor returns. Any lookup made then gets a fresh
     * EMLDefaultMKit whatever type is asked for. Once the constructor sets the flag, lookups go to
     * the superclass registry.
     */
    public EditorKit getEditorKitForContentType(String type) {
        if(!fSuperInitialized) return(new EMLDefaultMKit());
        else return(super.getEditorKitForContentType(type));
    }

    Frame getParentFrame() {
        return MJFrame.getFrame(this);
    }

    /**
     * Does nothing when no tooltip support is attached.
     */
    void setEMLTooltip(String tooltip) {
        MWToolTipSupport tooltipSupport;
        if (null != (tooltipSupport = getTooltipSupport())) {
            tooltipSupport.setToolTipText(tooltip);
        }
    }

    /**
     * Acts only while debugging. It maps the point of the last mouse event to a document offset
     * and sends EMLMan that offset plus one, so the character at offset 0 is sent as 1. A point
     * that maps to no position is ignored.
     */
    void processTooltipAction() {
        if(fDocumentApi.state().inDebugging()) {
            MWToolTipSupport tooltipSupport;
            if (null != (tooltipSupport = getTooltipSupport())) {
                Point point = tooltipSupport.getLastMouseEvent().getPoint();
                // point is corner of bounding box.
                try {
                    int pos = getPosFromPoint(point);
                    EMLMan.query_symbol(fDocumentApi.id(), new Integer(pos+1));
                } catch (javax.swing.text.BadLocationException ex) {}
            }
        }
    }

    /**
     * Passes true as the whole-word flag and searches only from offset 0 up to the caret, so it
     * finds the first whole-word occurrence before the caret. On a hit it moves the caret, scrolls
     * and selects the symbol; a miss or a null symbol leaves the caret where it is.
     */
    void gotoFirstDefinition(String symbol) {
        if(symbol == null) return;
        DocumentSearch ds = new DocumentSearch();
        ds.setDocument(getDocument());
        int pos = getCaretPosition();
        try {
            int found = ds.find(symbol, 0, pos, true);
            if (found >= 0) {
                setCaretPosition(found);
                scrollRectToVisible(modelToView(found));
                select(found, found + symbol.length());
            }
        } catch(javax.swing.text.BadLocationException ex) {}
    }


    /**
     * Counts the children of the default root element, one per line, so an empty document still
     * reports 1.
     */
    int getLineCount() {
        return getDocument().getDefaultRootElement().getElementCount();
    }

    /**
     * Returns 0 instead of throwing when the line is out of range, so a bad line number from
     * GoToAction lands on the first offset.
     */
    int getLineStartOffset(int line) {
        int start = 0;
        try {
            start = getLineStart(line);
        } catch (javax.swing.text.BadLocationException ex) {
            start = 0;
        }
        return start;
    }

    /**
     * Gives the line of the selection dot, the moving end of the selection, or 0 if it cannot be
     * resolved; GoToAction adds one before showing it.
     */
    int getCurrentLine() {
        int cur = 0;
        try {
            cur = getLineFromPos(getSelectionDot() );
        } catch (javax.swing.text.BadLocationException ex) {}
        return cur;
    }

    /**
     * Measures from the start of the dot's line with getTotalWidthInChars instead of subtracting
     * offsets; any lookup failure gives column 0.
     */
    int getCurrentColumn() {
        int col = 0;
        try {
            int pos = getSelectionDot();
            int line = getLineFromPos(pos);
            int start = getLineStart(line);
            col = getTotalWidthInChars(start, pos);
        } catch (javax.swing.text.BadLocationException ex) {}
        return col;
    }

    /**
     * Falls back to the "editor.title" resource when the document has no title; FindAndReplace
     * registers with the find dialog under this name.
     */
    String getShortName() {
        String buf = fDocumentApi.getTitle();
        if(buf == null) buf = EMLEditorApi.getResourceString("editor.title");
        return(new String(buf));
    }

    // return full text
    String myGetText() {
        // Returns null only when reading the whole text fails.
        Document doc = getDocument();
        try {
            return doc.getText(0, doc.getLength());
        } catch (javax.swing.text.BadLocationException e) {
        }
        return null;
    }

    /**
     * Text goes through the current editor kit's read, so it is parsed like loaded content rather
     * than inserted as a raw string. Null or empty input does nothing, and read or position errors
     * only trigger the look and feel's error feedback.
     */
    void myInsertString(String s, int pos) {
        if(s==null || s.equals("")) return;
        Document doc = getDocument();
        StringReader sr = new StringReader(s);
        EditorKit kit = getEditorKit();
        try {
            kit.read(sr, doc, pos);
        } catch (IOException ioe) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        } catch (BadLocationException ble) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        }
    }

    /**
     * Clears the whole document, then inserts at offset 0; a null or empty string leaves the
     * document empty because the insert then does nothing.
     */
    void mySetText(String s) {
        try {
            Document doc = getDocument();
            doc.remove(0, doc.getLength());
            myInsertString(s, 0);
        } catch (javax.swing.text.BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        }
    }

    /**
     * The script-update listener is detached during the replacement so its document events don't
     * mark the document dirty. It is attached again before clean() so later user edits are
     * tracked.
     */
    void nonDirtySetText(String s) {
        Document doc = getDocument();
        doc.removeDocumentListener(fUpdateSfScriptAction);
        mySetText(s);
        doc.addDocumentListener(fUpdateSfScriptAction);
        // resets dirty label.
        fDocumentApi.clean();
    }

    /**
     * Works on whole lines, from the line of the selection start to the line of the selection end.
     * Commenting prefixes each line with "% "; uncommenting removes the first non-blank '%' plus
     * one following space if there is one. The edits sit between startBlockEdit and endBlockEdit,
     * and the finally block always closes the block.
     */
    void commentCode(boolean docomment) {
        try {
            int selStart = getSelectionStart();
            int selEnd = getSelectionEnd();
            int startLine = getLineFromPos(selStart);
            int endLine = getLineFromPos(selEnd);
            if (startLine < 0) startLine = 0;
            if (selStart != selEnd && selEnd == getLineStart(endLine)) {
                endLine = Math.max(endLine - 1,0);
            }
            startBlockEdit();
            int shift = 0;
            try {
                // Add or remove % at beginning of lines
                for (int i = startLine; i <= endLine; i++) {
                    if (docomment) {                            // comment
                        insert(getLineStart(i), "% ");
                    } else {                                    // uncomment
                        // Lines whose first non-blank character is not '%', and blank lines, are
                        // skipped without error.
                        int nwp;
                        if ( ((nwp = getFirstNonWhitespace(i)) != -1) &&
                             (getCharAt(nwp) == '%' ) ) {
                            int startCol = getColFromPos(selStart);
                            int len = 1;
                            if (getCharAt(nwp+1) == ' ') len = 2;
                            // Example: the caret is at column 9, the end of "  % x = 1". Removing
                            // "% " gives len 2, and 9 - 2 = 7 is less than 9, so shift becomes -2
                            // and the caret ends at the new line end, 7.
                            int lineLen = getLineLengthNoEOL(i);
                            delete(nwp,nwp+len);
                            // if cursor is beyond end of line, update shift
                            if ((lineLen - len) < startCol ) {
                                shift = -len;
                            }
                        }
                    }
                }
                // Select the touched lines, or keep the caret on a single line
                if (endLine - startLine > 0) {
                    // A multi-line edit is reselected up to the start of the line after endLine,
                    // or to the end of endLine when it is the last line. A single-line edit
                    // collapses to the original start adjusted by shift.
                    if (getNumLines() - 1 > endLine) {
                        select(getLineStart(startLine), getLineStart(endLine+1));
                    } else {
                        select(getLineStart(startLine), getLineEnd(endLine));
                    }
                } else {
                    select(selStart + shift, selStart + shift);
                }
            } finally {
                endBlockEdit();
            }
        } catch (javax.swing.text.BadLocationException ex) {}
    }

    public void doCommentRegion() {
        commentCode(true);
    }

    public void doUnCommentRegion() {
        commentCode(false);
    }

    /**
     * Two modes. A range with 0 <= start < end <= length is selected with red selected text. An
     * end of -1 instead selects the whole line containing start with a red selection colour. Any
     * other input, such as end equal to start or end past the length, changes nothing.
     */
    public void setHighlightArea(int start, int end) {
        int len = getDocument().getLength();

        if(start >= 0 && end>=0 && end <= len && end > start) {
            setSelectedTextColor(Color.red);
            setCaretPosition(start);
            moveCaretPosition(end);
        } else if (end==-1 && start >= 0) {
            try {
                int line = getLineFromPos(start);
                int startdot = getLineStart(line);
                int enddot = getLineEnd(line);
                setSelectionColor(Color.red);
                setCaretPosition(startdot);
                moveCaretPosition(enddot);
            } catch (BadLocationException e) {}
        }
    }

                    /**
                     * start is one-based and end is inclusive: updateSubstring(3, 5, "ab") removes
                     * offsets 2 to 4 (three characters) and then inserts "ab" at offset 2 through
                     * the editor kit.
                     */
                    void updateSubstring(int start, int end, String s) {
        Document doc = getDocument();
        try {
        doc.remove(start-1,end-start+1);
        myInsertString(s , start - 1);
        } catch (javax.swing.text.BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        }
    }

    /**
     * @return JComponent The component to display
     */
    public final JComponent getComponentsToDisplay() {
        return SyntaxTextPane.getDisplayComponent(this);
    }

    /**
     * Editing follows the lock on any lock or UI-state change, and the caret is shown again when a
     * focused pane is unlocked. The pane is repainted on every event, whether or not anything
     * changed.
     */
    public void emlStateChanged(EMLStateEvent e) {
        EMLState state = e.state();
        if (e.hasLockChanged()  || e.hasUIStateChanged()) {
            if(state.isLocked()) {              // the editor is locked
                setEditable(false);
            } else {
                setEditable(true);
                if(hasFocus()) {
                    getCaret().setVisible(true);
                }
            }
        }

        if(e.hasDebugArrowChanged()) {
            if(state.debugArrowLineNum() > 0) {
                try {
                    scrollRectToVisible(modelToView(getLineStartOffset(state.debugArrowLineNum()-1)));
                } catch(BadLocationException ble) {}
            }
        }

        repaint();
    }

    /**
     * Rebuilds the popup from scratch in a fixed order, with separators between groups. When the
     * pane has no context menu, neither the items nor the goto-definition mouse listener are
     * added.
     */
    private void setupContextMenu(EMLActionManager actionManager) {
        MJPopupMenu popupMenu = getContextMenu();
        if (popupMenu != null) {
            popupMenu.removeAll();
            popupMenu.add(getEvalSelectionAction());
            popupMenu.addSeparator();
            popupMenu.add(getCutAction());
            popupMenu.add(getCopyAction());
            popupMenu.add(getPasteAction());
            popupMenu.addSeparator();
            popupMenu.add(getUndoAction());
            popupMenu.add(getRedoAction());
            popupMenu.addSeparator();
            popupMenu.add(getSmartIndentAction());
            popupMenu.add(getUnindentAction());
            popupMenu.add(getIndentAction());
            popupMenu.addSeparator();
            popupMenu.add(getGotoDefinitionAction());
            popupMenu.add(getFindAction());
            popupMenu.addSeparator();
            popupMenu.add(actionManager.getPreferencesAction());
            // the goto definition item renames itself on mouse release
            addMouseListener(fGotoDefinitionAction);
        }
    }

    /**
     * The flag is set right after super() so every later kit lookup, including the one from
     * setContentType, uses the superclass registry.
     */
    EMLEditorSyntaxPane(EMLDocumentApi docApi, EMLActionManager actionManager) {
        super();
        // indicates that the superclass constructor has finished.
        fSuperInitialized = true;
        FindAndReplace findAndReplace = new FindAndReplace();
        addAncestorListener(findAndReplace);
        fGotoDefinitionAction = new GotoDefinitionAction();
        fEvalSelectionAction = new EvalSelectionAction();
        fCommentAction = new CommentAction();
        fUnCommentAction = new UnCommentAction();
        fGoToAction = new GoToAction();
        fFindAction = new FindAction(findAndReplace);
        fUpdateSfScriptAction = new UpdateSfScriptAction();
        fPrintAction = new PrintAction();
        fExitMatlabAction = new ExitMatlabAction();

        // The script-update action listens for edits to mark the document dirty and for state
        // changes to enable itself. GotoDefinitionAction and EvalSelectionAction are not state
        // listeners; mouse and caret events drive them instead.
        getDocument().addDocumentListener(fUpdateSfScriptAction);
        docApi.state().addListener(fUpdateSfScriptAction);

        docApi.state().addListener(fCommentAction);
        docApi.state().addListener(fUnCommentAction);
        docApi.state().addListener(fGoToAction);
        docApi.state().addListener(fFindAction);
        docApi.state().addListener(fPrintAction);
        docApi.state().addListener(fExitMatlabAction);


        fDocumentApi = docApi;

        setShowLineNumbers(true, true);
        setContentType("text/m-MATLAB");
        setupContextMenu(actionManager);
        actionManager.createSyntaxPaneActions(this);

        MWToolTipSupport tooltipSupport;
        // The initial delay is set only when tooltip support exists.
        if (null != (tooltipSupport = getTooltipSupport())) {
            tooltipSupport.setInitialDelay(100);
        }
          // Caret events enable evaluation only while text is selected.
          addCaretListener(fEvalSelectionAction);
    }

    MJAbstractAction getUpdateSfScriptAction() {
        return fUpdateSfScriptAction;
    }

    MJAbstractAction getGotoDefinitionAction() {
        return fGotoDefinitionAction;
    }

    MJAbstractAction getEvalSelectionAction() {
        return fEvalSelectionAction;
    }

    public MJAbstractAction getCommentAction() {
        return fCommentAction;
    }

    MJAbstractAction getUnCommentAction() {
        return fUnCommentAction;
    }

    MJAbstractAction getGoToAction() {
        return fGoToAction;
    }

    MJAbstractAction getFindAction() {
        return fFindAction;
    }

    MJAbstractAction getPrintAction() {
        return fPrintAction;
    }


    MJAbstractAction getExitMatlabAction() {
        return fExitMatlabAction;
    }

    /**
     * Connects this pane to the shared FindDialog. It registers while the pane is in a component
     * hierarchy, searches and replaces in the pane's document, and keeps the option bits of the
     * last request so the dialog can reopen with them.
     */
    class FindAndReplace implements FindClientInterface, AncestorListener {
        private int fOptions;

        /**
         * Option bits as tested here: 1 makes the search case-sensitive, 2 sends the caret back to
         * the top after a miss, and 4 passes the whole-word flag. They combine; for example, 5 is
         * a case-sensitive whole-word search with no wrap.
         */
        private boolean matchCase(int options) {
            return((options & 1) != 0);
        }

        private boolean wholeWord(int options) {
            return((options & 4) != 0);
        }

        private boolean wrapAround(int options) {
            return((options & 2) != 0);
        }

        /**
         * Options are stored before the empty-string check, so even an empty search updates the
         * remembered options. The search runs from the caret to the end of the document and
         * restarts at 0 when the caret is already at the end. A hit is selected; with bit 2 set, a
         * miss parks the caret at 0 so the next find starts from the top.
         */
        private void doFind(int options, String s) {
            fOptions = options;
            DocumentSearch ds = new DocumentSearch();
            Document document = getDocument();
            ds.setDocument(document);
            int len = document.getLength();
            if(s.equals("")) return;
            int pos = getCaretPosition();
            try {
                if (pos == len) {
                    pos = 0;
                }
                int found;
                if(matchCase(options)) {
                    found = ds.find(s, pos, len, wholeWord(options));
                } else {
                    found = ds.findIgnoreCase(s, pos, len, wholeWord(options));
                }
                if (found >= 0) {
                    setCaretPosition(found);
                    scrollRectToVisible(modelToView(found));
                    select(found, found + s.length());
                }
                if(wrapAround(options) && found == -1) {
                    setCaretPosition(0);
                }
            } catch(javax.swing.text.BadLocationException ex) {}
        }

        /**
         * Each replacement leaves the caret after the inserted text, and the document length is
         * read again, so replace-all carries on from there. The loop stops once fewer characters
         * than the search string remain after the caret, and a single replace stops after the
         * first replacement.
         */
        private void doReplace(int options, String find, String replace, boolean all) {
            DocumentSearch ds;
            Document doc;
            int caretpos, len;
            fOptions = options;
            ds = new DocumentSearch();
            doc = getDocument();
            ds.setDocument(doc);
            len = doc.getLength();
            caretpos = getCaretPosition();
            if (caretpos == len) caretpos = 0;
            // The start moves back by the search length so that a match left selected by the
            // previous find is found again. A selected "ab" at 10..12 leaves the caret at 12, so
            // the search restarts at 10.
            caretpos = Math.max(caretpos - find.length(), 0);
            try {
                while (true) {
                    if (caretpos > len - find.length()) return;
                    setCaretPosition(caretpos);
                    int found;
                    if (matchCase(options)) {
                        found = ds.find(find, caretpos, len, wholeWord(options));
                    } else {
                        found = ds.findIgnoreCase(find, caretpos, len, wholeWord(options));
                    }
                    scrollRectToVisible(modelToView(found));
                    select(found, found + find.length());
                    replaceSelection(replace);
                    if (!all) return;
                    caretpos = getCaretPosition();
                    len = doc.getLength();
                }
            } catch(javax.swing.text.BadLocationException ex) {}
        }

        public void findForward(FindEvent e) {
            doFind(e.getOptions(), e.getFindString());
        }

        /**
         * Runs the same forward search as findForward.
         */
        public void findBack(FindEvent e) {
            doFind(e.getOptions(), e.getFindString());
        }

        public void replace(FindEvent e) {
            doReplace(e.getOptions(), e.getFindString(), e.getReplaceString(), false);
        }

        public void replaceAll(FindEvent e) {
            doReplace(e.getOptions(), e.getFindString(), e.getReplaceString(), true);
        }

        /**
         * No parent listeners are kept, so both methods do nothing.
         */
        public void addFindParentListener(FindParentListener l) {
        }

        public void removeFindParentListener(FindParentListener l) {
        }

        public void bringForward() {
            requestFocus();
        }

        public Frame getParentFrame() {
            return EMLEditorSyntaxPane.this.getParentFrame();
        }

        /**
         * Registers with FindDialog when the pane joins a component hierarchy, passing the short
         * name as the only entry of the name array and again as the last argument. ancestorRemoved
         * unregisters, so the dialog holds this client only while the pane is in a hierarchy.
         */
        public void ancestorAdded(AncestorEvent e) {
            FindDialog.registerComponent
            (
             this,
             new String[] { getShortName() },
             1,
             getShortName()
             );
        }

        public void ancestorMoved(AncestorEvent event) {}

        public void ancestorRemoved(AncestorEvent e) {
            FindDialog.unregister(this);
        }

        /**
         * Returns 0 until the first find or replace, because only doFind and doReplace set the
         * field.
         */
        public int getOptions() {
            return fOptions;
        }
    }

    /**
     * Enabled only while the state reports idle; it prints the whole document, offsets 0 to its
     * length, under the document title.
     */
    class PrintAction extends MJAbstractAction implements EMLStateListener {

        PrintAction() {
            super(EMLEditorApi.getResourceString("menu.print"));
            setTip(EMLEditorApi.getResourceString("tooltips.print"));
        }

        public void actionPerformed(ActionEvent e) {
            printDocument(fDocumentApi.getTitle(), 0, getLength());
        }

        public void emlStateChanged(EMLStateEvent e) {
            EMLState state = e.state();
            setEnabled(state.isIdle());
        }
    }

    /**
     * Bound to the platform menu shortcut plus Q and, like PrintAction, enabled only while idle.
     */
    class ExitMatlabAction extends MJAbstractAction implements EMLStateListener {

        ExitMatlabAction() {
            super(EMLEditorApi.getResourceString("menu.exit"));
            setName(EMLEditorApi.getResourceString("menu.exit"));
            setTip(EMLEditorApi.getResourceString("tooltips.exitmatlab"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            // Only a Yes answer evaluates "exit".
            if(MJOptionPane.showConfirmDialog(EMLEditorSyntaxPane.this, EMLEditorApi.getResourceString("exit.question"),EMLEditorApi.getResourceString("exit.title"), MJOptionPane.YES_NO_OPTION) == MJOptionPane.YES_OPTION)
                EMLMan.evalConsoleOutput("exit");
        }

        public void emlStateChanged(EMLStateEvent e) {
            EMLState state = e.state();
            setEnabled(state.isIdle());
        }
    }


    /**
     * Starts disabled. Each mouse release in the pane works out the word at the caret and renames
     * and enables the item to match, so the context menu shows the word before it is chosen. It is
     * not registered as a state listener, and its emlStateChanged does nothing.
     */
    class GotoDefinitionAction extends MJAbstractAction implements EMLStateListener, MouseListener {

        GotoDefinitionAction() {
            setTip(EMLEditorApi.getResourceString("context.gotoDefinition"));
            setName(EMLEditorApi.getResourceString("context.gotoDefinition"));
            setEnabled(false);
        }

        /**
         * Accepts only a word that starts with an ASCII letter followed by word characters and is
         * not one of the listed keywords; "x1" passes, while "1x" and "end" fail.
         */
        private boolean isValidSymbol(String word) {
            if (word == null) {
                return false;
            } else if (!word.matches("[a-zA-Z]\\w*")) {
                return false;
            } else if (
                        word.equals("function") ||
                        word.equals("if")       ||
                        word.equals("for")      ||
                        word.equals("end")      ||
                        word.equals("if")       ||
                        word.equals("case")     ||
                        word.equals("else")     ||
                        word.equals("elseif")   ||
                        word.equals("otherwise")||
                        word.equals("switch")   ||
                        word.equals("global")   ||
                        word.equals("persistent")||
                        word.equals("try")      ||
                        word.equals("catch")

                    ) {
                return false;
            } else {
                return true;
            }
        }


        /**
         * A selection is returned as it is, without the identifier check. Otherwise the method
         * returns the first identifier in the text window around the caret whose span reaches the
         * caret's offset within that window.
         */
        private String getCurrentWord() {
            String word = null;
            String selectedWord = getSelectedText();
            if(selectedWord == null) {
                try {
                    Document document = getDocument();
                    if(document == null) { return null; }
                    int caretPos = getCaretPosition();
                    // The window reaches up to 64 characters on each side, clamped to the
                    // document. With the caret at 100 it starts at 36, giving offset 64. In an
                    // empty document the end clamps to -1, below the start, so the method returns
                    // null.
                    int minPos =  Math.max(caretPos - 64,0);
                    int maxPos =  Math.min(caretPos + 64, document.getLength()-1);
                    if(minPos <= maxPos) {
                        int offset = caretPos - minPos;
                        String line = document.getText(minPos, maxPos - minPos +1);
                        Matcher matcher = Pattern.compile("[a-zA-Z]\\w*").matcher(line);
                        while(matcher.find()) {
                            if(matcher.start() <= offset+1 && offset <= matcher.end()) {
                                word = matcher.group();
                                break;
                            }
                        }
                    }
                } catch(javax.swing.text.BadLocationException ex) {}
            } else {
                word = selectedWord;
            }
            return word;
        }

        public void mousePressed(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}

        public void mouseReleased(MouseEvent e) {
            String word = getCurrentWord();
            if(word != null && isValidSymbol(word)) {
                setEnabled(true);
                // Words longer than 12 characters are cut to their first 11 plus "...":
                // "computeTotals" (13 characters) shows as "computeTota...".
                if(word.length() <= 12) {
                    setName(new StringBuffer().append(EMLEditorApi.getResourceString("context.gotoDefinition")).append(": ").append(word).toString());
                } else {
                    setName(new StringBuffer().append(EMLEditorApi.getResourceString("context.gotoDefinition")).append(": ").append(word.substring(0,11)).append("...").toString());
                }
            } else {
                setName(EMLEditorApi.getResourceString("context.gotoDefinition"));
                setEnabled(false);
            }
        }

        public void mouseClicked(MouseEvent e) {}

        /**
         * Works out the word again at click time instead of reading it from the item name, then
         * passes it with the document id to EMLMan.browse_symbol.
         */
        public void actionPerformed(ActionEvent e) {
            String word = getCurrentWord();
            if(word != null)  {
                EMLMan.browse_symbol(fDocumentApi.id(), word);
            }
        }

        public void emlStateChanged(EMLStateEvent e) {
        }
    }


    /**
     * F9 runs the selected text through MLExecuteServices. The action starts disabled, and its own
     * caret listener keeps it in step with the selection.
     */
    class EvalSelectionAction extends MJAbstractAction implements CaretListener {

        private boolean hadSelection = false;

        EvalSelectionAction() {
            setTip(EMLEditorApi.getResourceString("context.evalSelection"));
            setName(EMLEditorApi.getResourceString("context.evalSelection"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent actionEvent) {
            String selectedText = getSelectedText();
            if(selectedText != null) {
                MLExecuteServices.executeCommand(selectedText);
            }
        }

        /**
         * Remembers whether a selection existed at the last caret event and toggles enabled only
         * when that changes, so most caret moves do nothing.
         */
        public void caretUpdate(CaretEvent e) {
            if(!isSelectionEmpty() != hadSelection) {
                hadSelection = !hadSelection;
                setEnabled(hadSelection);
            }
        }
    }

    /**
     * Ctrl+R comments the selected lines, and UnCommentAction's Ctrl+T reverses it; both are
     * disabled while the state is locked.
     */
    class CommentAction extends MJAbstractAction implements EMLStateListener {

        CommentAction() {
            setTip(EMLEditorApi.getResourceString("tooltips.comment"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
            EMLActionManager.setCommandKey(this, "Comm", "Comment");
        }

        public void actionPerformed(ActionEvent e) {
            doCommentRegion();
        }

        public void emlStateChanged(EMLStateEvent e) {
            EMLState state = e.state();
            if(state.isLocked()) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    class UnCommentAction extends MJAbstractAction implements EMLStateListener {

        UnCommentAction() {
            setTip(EMLEditorApi.getResourceString("tooltips.uncomment"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK));
            EMLActionManager.setCommandKey(this, "Uncomm", "Uncomment");
        }

        public void actionPerformed(ActionEvent e) {
            doUnCommentRegion();
        }

        public void emlStateChanged(EMLStateEvent e) {
            EMLState state = e.state();
            if(state.isLocked()) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    /**
     * Ctrl+G opens a go-to-line dialog, seeded with the current zero-based line plus one.
     */
    class GoToAction extends MJAbstractAction implements EMLStateListener {
        GoToAction() {
            setTip(EMLEditorApi.getResourceString("tooltips.gotoline"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            EMLEditorSyntaxPane editor = EMLEditorSyntaxPane.this;

            editor.getDocument().getLength();
            int linecount = getCurrentLine();

            MJGotoDialog dialog = new MJGotoDialog(editor.getParentFrame(), linecount+1);
            // A result of -1 leaves the caret alone. Otherwise the one-based line becomes a line
            // start, and an out-of-range line gives offset 0 through getLineStartOffset. If
            // setCaretPosition still rejects the offset, the caret goes to the end of the
            // document.
            linecount = dialog.getLineNumber();
            if(linecount != -1) {
                int offset = editor.getLineStartOffset(linecount-1);
                try {
                    editor.setCaretPosition(offset);
                    editor.requestFocus();
                } catch(IllegalArgumentException exception) {
                    editor.setCaretPosition(editor.getDocument().getLength());
                    editor.requestFocus();
                }
            }
        }

        /**
         * Enabled on every state event, whatever the state.
         */
        public void emlStateChanged(EMLStateEvent e) {
            setEnabled(true);
        }
    }


    /**
     * Opens the shared find dialog with the current selection as the search text and the options
     * of the last find or replace.
     */
    class FindAction extends MJAbstractAction implements EMLStateListener {

        private FindAndReplace fFindAndReplace;

        FindAction(FindAndReplace findAndReplace) {
            fFindAndReplace = findAndReplace;
            setTip(EMLEditorApi.getResourceString("tooltips.findreplace"));
            // The Ctrl+F accelerator is set only when the key binding scheme reports 1; otherwise
            // the action has no accelerator of its own.
            if(EditorPrefsAccessor.getKeyBindingScheme() == 1) {
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
            }
            setName(EMLEditorApi.getResourceString("context.find"));
        }

        public void actionPerformed(ActionEvent e) {
            FindDialog.invoke(fFindAndReplace,
                              EMLEditorSyntaxPane.this.getSelectedText(),
                              fFindAndReplace.getOptions());
        }

        public void emlStateChanged(EMLStateEvent e) {
            EMLState state = e.state();
            if(state.isLocked()) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }


    /**
     * When run, it sends the document id and full text to EMLMan.update_data. Once live, it marks
     * the document dirty on every insert, remove or attribute change.
     */
    class UpdateSfScriptAction extends MJAbstractAction implements DocumentListener, EMLStateListener {

        /**
         * Stays false until a state event reports initialization, so document events before that
         * do not dirty the document; nothing here sets it back to false.
         */
        boolean fIsLive;

        UpdateSfScriptAction() {
            fIsLive = false;
            setTip(EMLEditorApi.getResourceString("edit.updateports"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK));
            setEnabled(false);
            setName(EMLEditorApi.getResourceString("edit.updateports"));
        }

        public void actionPerformed(ActionEvent e) {
            EMLMan.update_data(fDocumentApi.id(), fDocumentApi.getText());
        }

        private void dirtyDocument() {
            if(!fIsLive) return;
            fDocumentApi.dirty();
        }
        
        public void insertUpdate(DocumentEvent e){ dirtyDocument(); }
        
        public void removeUpdate(DocumentEvent e) { dirtyDocument(); }

        public void changedUpdate(DocumentEvent e){ dirtyDocument(); }

        public void emlStateChanged(EMLStateEvent e) {
            EMLState state = e.state();
            if(e.isInitialized()) { fIsLive = true; }
            // Worked out again on every state event: enabled only when the document is dirty, the
            // state is idle and the editor is not locked.
            setEnabled(state.isDocumentDirty()&& state.isIdle() && !state.isLocked());
        }
    }
}
