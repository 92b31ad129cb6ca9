package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionResult;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.im.InputContext;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The top input pane of the ParallelCommandWindow. This handles the specific behavior for getting and setting
 * the contents of the text pane, and has a special action map associated with it. 
 */
class CommandInputPane extends SyntaxTextPane implements Actions.Contributor {
    /** References the ParallelCommandWindow that is storing this text pane */
    private ParallelCommandWindow  fCommandWindow;
    
    /** Table of previous committed commands from the ParallelCommandWindow for the history browsing capabilities */
    private CommandHistoryTable    fHistoryTable;

    /** A string containing the partial command entered before navigating the history */
    private String fPartialCommand;
    
    /**
     * Set only while history navigation rewrites the text, so the document listener keeps the
     * partial command and the table selection that the navigation just set.
     */
    private boolean fIsNavigatingHistory;
    
    private boolean fTabCompletionEnabled;
    
    private Action        fCutAction;
    private Action        fCopyAction;
    private TabCompletionAction fTabAction;
    
    private ActionListener fDefaultTabAction;

    private static final String CLEAR_ACTION_KEY = "clear-command";
    private static final String PREVIOUS_COMMAND_ACTION_KEY = "previous-command";
    private static final String NEXT_COMMAND_ACTION_KEY = "next-command";
    private static final String COMPLETE_COMMAND_ACTION_KEY = "complete-command";
    private static final String EVALUATE_SELECTION_ACTION_KEY = "evaluate-selection";
    
    /**
     * CommandInputPane constructor. Creates a connection to the ParallelCommandWindow and the
     * CommandHistoryTable that are utilized to run command-related actions, and sets up the 
     * actions and buffers to handle those commands.
     * ParallelCommandWindow commandWindow    The command window containing this pane
     * CommandHistoryTable historyTable       The table containing the command history to refer to 
     * 
     */
    CommandInputPane( ParallelCommandWindow commandWindow,
                      CommandHistoryTable historyTable,
                      Actions actions ) {
        fCommandWindow = commandWindow;
        fHistoryTable = historyTable;
        
        // Use the M language as our mime type.
        registerEditorKit(MLanguage.INSTANCE.getMimeType(), new SyntaxKitClass());
        setContentType(MLanguage.INSTANCE.getMimeType());
        setShowLineNumbers(false, false);
        setContextMenuEnabled(true, false);
        setMSyntaxHighlightingEnabled(true, false);
        setBorder(BorderFactory.createEmptyBorder());

        InputMap textPaneIM = getInputMap(JComponent.WHEN_FOCUSED);
        InputMap commandInputPaneIM = new InputMap();
        commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLEAR_ACTION_KEY);
        commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK), CLEAR_ACTION_KEY);
        commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), PREVIOUS_COMMAND_ACTION_KEY);
        commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), NEXT_COMMAND_ACTION_KEY);
        // KeyHandler sees key presses before these bindings run and consumes the keys it handles.
        // For example, Ctrl+A at the start of a single-line command selects all history instead of
        // moving the caret.
        commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), "caret-begin-line");
        commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), "caret-end-line");
        commandInputPaneIM.put(Utilities.getEvalStroke(), EVALUATE_SELECTION_ACTION_KEY);
        // Ctrl+X, Ctrl+C and Ctrl+V are bound here only on Unix. Other platforms get these keys
        // from the parent map.
        if(PlatformInfo.isUnix()){
            commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), "cut-to-clipboard");
            commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy-command-selection");
            commandInputPaneIM.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste-from-clipboard");
        }

        // Keys not mapped here fall through to the text pane's own bindings. Remapped keys such as
        // Escape and Ctrl+A shadow the parent map.
        commandInputPaneIM.setParent(textPaneIM);
        setInputMap(JComponent.WHEN_FOCUSED, commandInputPaneIM);

        // Create an action to clear the current command line
        getActionMap().put(CLEAR_ACTION_KEY, new ClearAction());
        getActionMap().put(PREVIOUS_COMMAND_ACTION_KEY, new PreviousCommandAction());
        getActionMap().put(NEXT_COMMAND_ACTION_KEY, new NextCommandAction());

        // Copy only copies the selected text in this pane
        getActionMap().put(DefaultEditorKit.copyAction, new CopyCommandSelectionAction());
        getActionMap().put("copy-command-selection", new CopyCommandSelectionAction());
        getActionMap().put(EVALUATE_SELECTION_ACTION_KEY, new EvaluateSelectionAction());

        // Set up the action to pass the text within this pane to evaluate()
        addKeyListener(new KeyHandler());
        
        // Must run after the input map is installed, because enabling rebinds Tab in that map.
        // Passing false here changes nothing, since the flag starts false.
        setTabCompletionEnabled(ParallelUI.isTabCompletionEnabled());

        // set table selection appearance reflects focus false
        fHistoryTable.setSelectionAppearanceReflectsFocus(false);
        AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
        dispatcher.addAppearanceFocusListener(new HistoryAppearanceFocusListener());
        addFocusListener(dispatcher);

        // connect to various selection inputs and outputs
        SelectionMediator mediator = new SelectionMediator();
        fHistoryTable.getSelectionModel().addListSelectionListener(mediator);
        addCaretListener(mediator);

        // Editing the text outside history navigation drops the partial command and history selection
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                documentChanged();
            }

            public void removeUpdate(DocumentEvent event) {
                documentChanged();
            }

            public void changedUpdate(DocumentEvent event) {
                documentChanged();
            }

            // History navigation sets fIsNavigatingHistory around its own setText calls, so only
            // user edits reach this branch.
            private void documentChanged() {
                if (!fIsNavigatingHistory) {
                    // clear partial command
                    fPartialCommand = null;
                    // clear history selection
                    fHistoryTable.clearSelection();
                }
            }
        });
        
        // getAction supplies the actions for each registered type.
        actions.registerContribution(Actions.Type.CUT, this);
        actions.registerContribution(Actions.Type.COPY, this);
        actions.registerContribution(Actions.Type.PASTE, this);
        actions.registerContribution(Actions.Type.SELECT_ALL, this);
    }
    
    boolean isTabCompletionEnabled(){
        return fTabCompletionEnabled;
    }

    /**
     * Acts only when the value changes. Disabling only clears the flag: the Tab binding stays, and
     * the completion interface reports the state through isTabCompletionEnabled.
     */
    private void setTabCompletionEnabled(boolean enabled) {
        if (fTabCompletionEnabled != enabled) {
            fTabCompletionEnabled = enabled;
            if (enabled) {
                if (fTabAction == null) {
                    fTabAction = new TabCompletionAction(
                        new LocalTabInterface());
                }
                if (fDefaultTabAction == null) {
                    // Captured before Tab is rebound below; read afterwards, it would return the
                    // completion action itself. Completion falls back to this when it inserts a
                    // plain tab.
                    fDefaultTabAction = getActionForKeyStroke(
                        KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
                }
                // getInputMap() returns the pane's own WHEN_FOCUSED map installed in the
                // constructor, so the parent bindings stay untouched.
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
                                  COMPLETE_COMMAND_ACTION_KEY);
                getActionMap().put(COMPLETE_COMMAND_ACTION_KEY, fTabAction);
            }
        }
    }

    public MJPopupMenu getContextMenu() {
        return TextContextMenu.getSharedInstance();
    }
    
    /**
     * Empties the text before disabling. resume() re-enables the pane without restoring the text.
     */
    void suspend(){
        setText("");
        setEnabled(false);
    }
    
    void resume(){
        setEnabled(true);
    }

    /**
     * Cut and copy are created once and cached, so SelectionMediator toggles the same instances
     * that were handed out. Paste and select-all are created fresh on each call.
     */
    public javax.swing.Action getAction(Actions.Type type) {
        switch(type) {
            case CUT: {
                if (fCutAction == null) {
                    fCutAction = new CutAction();
                }
                return fCutAction;
            }
            case COPY: {
                if (fCopyAction == null) {
                    fCopyAction = new CopyAction();
                }
                return fCopyAction;
            }
            case PASTE:       return new PasteAction();
            case SELECT_ALL:  return new SelectAllAction();
            default:          return null;
        }
    }

    public Component getActionFocusComponent() {
        return this;
    }

    private class CutAction extends AbstractCutAction {
        public void actionPerformed(ActionEvent event) {
            if (getSelectionStart() != getSelectionEnd()) {
                cut();
            } else {
                // With no text selected, cut acts on the selected history rows instead.
                if (fHistoryTable.getSelectedRowCount() > 0) {
                    fHistoryTable.cutSelectedCommands();
                }
            }
        }
    }

    private class CopyAction extends AbstractCopyAction {
        CopyAction () {
            // Remove the key binding so it will not be a duplicate binding
            clearKeyBinding();
            putValue("AcceleratorKey", ChildAction.NULL_VALUE);
        }
        
        public void actionPerformed(ActionEvent event) {
            if (getSelectionStart() != getSelectionEnd()) {
                copy();
            } else {
                if (fHistoryTable.getSelectedRowCount() > 0) {
                    fHistoryTable.copySelectedCommands();
                }
            }
        }
    }

    private class PasteAction extends AbstractPasteAction {

        PasteAction() {
            super(true);
        }
        
        public void actionPerformed(ActionEvent ev) {
            paste();
        }
    }
    
    private class SelectAllAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent event) {
            // if we have stuff in the text pane, select it.
            if (getDocument().getLength() > 0) {
                selectAll();
            } else {
                // or select everything from the table.
                fHistoryTable.selectAll();
            }
        }
    }

    /**
     * Enabled only while text is selected. The initial caretUpdate sets that state before the
     * listener is attached.
     */
    private class CopyCommandSelectionAction extends MJAbstractAction implements CaretListener {
        CopyCommandSelectionAction() {
            caretUpdate(null);
            addCaretListener(this);
        }

        public void actionPerformed(ActionEvent event) {
            copy();
        }

        public void caretUpdate(CaretEvent e) {
            setEnabled(getSelectionStart() != getSelectionEnd());
        }
    }

    private class ClearAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent event) {
            clear();
        }
    }

    private class PreviousCommandAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent event) {
            selectPrevious();
        }
    }

    private class NextCommandAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent event) {
            selectNext();
        }
    }

    private class EvaluateSelectionAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent event) {
            evaluateSelection();
        }
    }
    
    private class KeyHandler implements KeyListener {
        /**
         * These flags carry the decision made on keyPressed to the keyTyped and keyReleased events
         * of the same keystroke. They are reset on every press.
         */
        boolean iForwardSubsequent;
        boolean iConsumeSubsequent;
        
        public void keyPressed(final KeyEvent event) {
            iForwardSubsequent = false;
            iConsumeSubsequent = false;
            
            final int keyCode = event.getKeyCode();
            final int modifiers = event.getModifiers();

            if (keyCode == KeyEvent.VK_ENTER) {
                if (modifiers == 0) {
                    // enter - evaluate command
                    evaluate();
                } else if (modifiers == InputEvent.SHIFT_MASK) {
                    // shift+enter - add command to buffer
                    addToBuffer();
                } else {
                    // Enter with other modifiers is left unconsumed, and both flags stay false, so
                    // default handling applies.
                    return;
                }
                event.consume();
                // Consuming the press does not stop the typed event, so without this flag Enter
                // would still reach the document.
                iConsumeSubsequent = true;
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                // escape - clear command
                clear();
                event.consume();
                iConsumeSubsequent = true;
            } else if (keyCode == KeyEvent.VK_A && modifiers == InputEvent.CTRL_MASK	&& getNumLines() == 1 && getCaretPosition() == 0) {
                // ctrl+a if we're at the beginning of the first line
                fHistoryTable.selectAll();
                event.consume();
                iConsumeSubsequent = true;
            } else if (fHistoryTable.getRowCount() == 0 || getNumLines() > 1) {
                // we either have no commands to browse, or are in multi-line mode
                return;
            } else if (keyCode == KeyEvent.VK_UP) {
                // up - select previous command
                if (modifiers == 0) {
                    selectPrevious();
                } else if (modifiers == InputEvent.SHIFT_MASK) {
                    // shift+up - extend to previous command
                    extendToPrevious();
                } else {
                    return;
                }
                event.consume();
                iConsumeSubsequent = true;
            } else if (keyCode == KeyEvent.VK_DOWN) {
                // down - select next command
                if (modifiers == 0) {
                    selectNext();
                } else if (modifiers == InputEvent.SHIFT_MASK) {
                    // shift+down - extend to next command
                    extendToNext();
                } else {
                    return;
                }
                event.consume();
                iConsumeSubsequent = true;
            } else if ((keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN)
                && (modifiers == 0 || modifiers == InputEvent.SHIFT_MASK) ) {
                // Clearing the text also drops the partial command and the table selection through
                // the document listener, before the table moves its own selection.
                setText("");
                fHistoryTable.dispatchEvent(event);
                // De facto wholesale selection change.
                // The text above will no longer relate to the selection.
                // Forward further key events to the table.
                event.consume();
                // The rest of this keystroke goes to the table rather than being consumed.
                iForwardSubsequent = true;
            } else {
                if (modifiers == 0 || modifiers == InputEvent.SHIFT_MASK) {
                    // home or shift+home - select from top of list to cursor
                    if (keyCode == KeyEvent.VK_HOME && getCaretPosition() == 0) {
                        setText("");
                        if (modifiers == 0) {
                            // Reached only with a caret at position 0 and at least one history
                            // row, so row 0 exists.
                            fHistoryTable.setRowSelectionInterval(0, 0);
                        } else {
                            int minIndex = fHistoryTable.getSelectionModel().getMinSelectionIndex();
                            // minIndex is -1 with no selection and 0 when the top row is already
                            // selected; in both cases nothing is added.
                            if (minIndex > 0) {
                                fHistoryTable.addRowSelectionInterval(0, minIndex);
                            }
                        }
                        fHistoryTable.scrollToTop();
                        event.consume();
                        iConsumeSubsequent = true;
                    }
                    // end or shift+end - select to bottom of list
                    else if (keyCode == KeyEvent.VK_END && getCaretPosition() == getDocument().getLength()) {
                        // The branch above returns when the table is empty, so bottomIndex is at
                        // least 0. For example, 10 rows give 9.
                        int bottomIndex = fHistoryTable.getRowCount() - 1;
                        if (modifiers == 0) {
                            fHistoryTable.setRowSelectionInterval(bottomIndex, bottomIndex);
                        } else {
                            int maxIndex = fHistoryTable.getSelectionModel().getMaxSelectionIndex();
                            if (maxIndex >= 0 && maxIndex < bottomIndex) {
                                fHistoryTable.addRowSelectionInterval(maxIndex, bottomIndex);
                            }
                        }
                        fHistoryTable.scrollToBottom();
                        event.consume();
                        iConsumeSubsequent = true;
                    }
                }
                // delete - delete history at end of edit row
                if (keyCode == KeyEvent.VK_DELETE && modifiers == 0 && getCaretPosition() == getDocument().getLength()) {
                    if (fHistoryTable.getSelectedRowCount() > 0) {
                        fHistoryTable.deleteSelectedCommands();
                        setText("");
                        event.consume();
                        iConsumeSubsequent = true;
                    }
                }
            }
        }
        
        public void keyTyped(final KeyEvent event) {
            if (iConsumeSubsequent) {
                event.consume();
            } else if (iForwardSubsequent) {
                fHistoryTable.dispatchEvent(event);
            }
        }

        public void keyReleased(final KeyEvent event) {
            if (iConsumeSubsequent) {
                event.consume();
            } else if (iForwardSubsequent) {
                fHistoryTable.dispatchEvent(event);
            }
        }
    }
    
    // the table's selection colors follow the focus of this pane
    private class HistoryAppearanceFocusListener implements AppearanceFocusListener {
        public void appearanceFocusLost(final AppearanceFocusEvent event) {
            fHistoryTable.useUnfocusedSelectionColors();
        }
        
        public void appearanceFocusGained(final AppearanceFocusEvent event) {
            fHistoryTable.useFocusedSelectionColors();
        }
    }

    /**
     * Evaluate just the commands selected from the history, or evaluate the entire line if there
     * is no selection. This is called when the command is committed by the user.
     */
    private void evaluate() {
       // A history selection takes precedence over the typed text.
       if (fHistoryTable.getSelectedRowCount() > 0) {
            fHistoryTable.evaluateSelectedCommands();
        } else {
            try {
                // Each line of the pane becomes one command, without its line terminator.
                String[] commands = new String[getNumLines()];
                for (int i = 0; i < commands.length; i++) {
                    commands[i] = getLineTextNoEOL(i);
                }
                fCommandWindow.evaluate(commands);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        // Runs for both branches, so committing always empties the text and the history selection.
        clear();
    }
    
    /**
     * Attempt to evaluate a portion of the selected text. This should happen if no part of the 
     * command history table is selected, and there is data in the edit buffer. If the table has
     * a selection, then defer to the table.
     */
    private void evaluateSelection() {
        if (fHistoryTable.getSelectedRowCount() > 0) {
            fHistoryTable.evaluateSelectedCommands();
        } else {
            try {
                int selBegin = getSelectionStart();
                int selEnd   = getSelectionEnd();
                if (selBegin != selEnd) {
                    // get the strings for this selected text
                    int startLine = getLineFromPos(selBegin);
                    int endLine = getLineFromPos(selEnd);
                    // For example, a selection from mid line 2 to mid line 4 gives 3 commands: the
                    // tail of line 2 from selBegin, all of line 3, and line 4 up to selEnd.
                    int numLines = endLine - startLine + 1;
                    String[] commands = new String[numLines];
                   
                    // get the first line
                    int firstLineEnd = Math.min(getLineEndNoEOL(startLine), selEnd);
                    commands[0] = getText(selBegin, firstLineEnd - selBegin);                        
     
                    // get the intermediate lines
                    for (int i = 1; i < numLines-1; i++)
                        commands[i] = getLineTextNoEOL(startLine + i);

                    // get the last line
                    if (numLines > 1) {
                        int lastLineBegin = getLineStart(endLine);
                        commands[numLines-1] = getText(lastLineBegin, selEnd - lastLineBegin);
                    }

                    // evaluate the command and do not
                    // reset the editor buffer
                    fCommandWindow.evaluate(commands);
                }
            } catch (BadLocationException e) { 
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Add a new line to the edit buffer. If there are multiple items selected, then
     * put their concatenated command into the buffer instead.
     */
    private void addToBuffer() {        
        if (fHistoryTable.getSelectedRowCount() > 1) {
            // More than one selected row replaces the text with the concatenation of those
            // commands.
            setText(fHistoryTable.getSelectedString());
        } else {
            try {
                Document doc = getDocument();
                int position = getCaretPosition();
                // On the last line the newline goes to the end of the document, so the current
                // line is not split at the caret.
                if (getLineFromPos(position) == getNumLines() - 1) {
                    position = doc.getLength();
                }
                doc.insertString(position, "\n", null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clear the command text and the history selection.
     */
    void clear() {
        clearCommandText();
        fHistoryTable.clearSelection();
    }

    /**
     * Clear command text.
     */
    void clearCommandText() {
        setText("");
        fPartialCommand = null;
    }

    /** 
     * Change the command buffer to contain the previous command in the history. If we are currently editing a 
     * command, then only find a command that begins with the text in the edit buffer.
     */
    private void selectPrevious() {
        // if the table is empty, don't do anything
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        
        fIsNavigatingHistory = true;        
        // The text at the first navigation step becomes the prefix used for matching. It stays
        // until the text is edited outside navigation or cleared.
        if (fPartialCommand == null) {
            // if there's no partial command yet, make one
            fPartialCommand = getText();
        }
        int matchIndex = fHistoryTable.rowOfPreviousMatch(fPartialCommand, false);
        // With no earlier match the selection stays as it is. A non-empty prefix is put back in
        // case the text showed a history entry.
        if (matchIndex == -1) {
            // no matching command - no change to selection
            // set command text to partial command
            if (fPartialCommand.length() > 0) {
                setText(fPartialCommand);
            }
        } else {
            // we found a previous matching command
            setText(fHistoryTable.getCommand(matchIndex));
            fHistoryTable.setRowSelectionInterval(matchIndex, matchIndex);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(matchIndex, 0, true));
        }
        fIsNavigatingHistory = false;
    }

    /** 
     * Change the command buffer to contain the next command in the history. If we are currently editing a 
     * command, then only find a command that begins with the text in the edit buffer.
     */
    private void selectNext() {
        // if the table is empty, don't do anything
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        
        fIsNavigatingHistory = true;
        if (fPartialCommand == null) {
            // if there's no partial command yet, make one
            fPartialCommand = getText();
        }
        int matchIndex = fHistoryTable.rowOfNextMatch(fPartialCommand, false);
        // Moving past the newest match returns to the edit line: the prefix is restored and the
        // selection dropped.
        if (matchIndex == -1) {
            // no matching command - update selection
            // searching past the end, so set command to partial command
            if (fPartialCommand.length() > 0) {
                setText(fPartialCommand);
            } else {
                setText("");
            }
            fHistoryTable.clearSelection();
        } else {
            // we found a next matching command
            setText(fHistoryTable.getCommand(matchIndex));
            fHistoryTable.setRowSelectionInterval(matchIndex, matchIndex);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(matchIndex, 0, true));
        }
        fIsNavigatingHistory = false;
    }
    
    /**
     * Adds the previous matching command to the table rows selected
     */
    private void extendToPrevious() {
        // if the table is empty, don't do anything
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        
        fIsNavigatingHistory = true;
        if (fPartialCommand == null) {
            // if there's no partial command yet, make one
            fPartialCommand = getText();
        }
        int rowCount      = fHistoryTable.getRowCount();
        int selectedCount = fHistoryTable.getSelectedRowCount();
        int evaluateCount = fHistoryTable.getLastEvaluateCount();
        // With no prefix and no selection, the block from the last multi-command evaluation is
        // reselected when it still fits in the table. For example, 20 rows and an evaluate count
        // of 3 select rows 17 to 19.
        if (fPartialCommand.length() == 0 && selectedCount == 0 && evaluateCount > 1 && evaluateCount <=fHistoryTable.getRowCount()) {
            // we pick up where the last evaluation occurred
            fHistoryTable.setRowSelectionInterval(rowCount - evaluateCount, rowCount - 1);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(rowCount - evaluateCount, 0, true));
            
        } else {
            // Otherwise, extend the selection according to matching text
            int matchIndex = fHistoryTable.rowOfPreviousMatch(fPartialCommand, true);
            if (matchIndex != -1) {
                if (selectedCount > 0) {
                    // Grows the selection upward from the match to the row just above it. For
                    // example, with the top selected row at 12 and a match at 8, rows 8 to 11 are
                    // added.
                    fHistoryTable.addRowSelectionInterval(matchIndex, fHistoryTable.getSelectionModel().getMinSelectionIndex() - 1);
                } else {
                    // With no selection, the range runs from the match down to the newest row.
                    fHistoryTable.setRowSelectionInterval(matchIndex, rowCount - 1);
                }
                setText(fHistoryTable.getCommand(matchIndex));
                fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(matchIndex, 0, true));
            }
        }
        fIsNavigatingHistory = false;
    }

    /** 
     * Adds the next matching command to the table rows selected
     */
    private void extendToNext() {
        // if the table is empty, don't do anything
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        
        fIsNavigatingHistory = true;
        if (fPartialCommand == null) {
            // if there's no partial command yet, make one
            fPartialCommand = getText();
        }
        int matchIndex = fHistoryTable.rowOfNextMatch(fPartialCommand, true);
        if (matchIndex != -1) {
            // Grows the selection downward from the row after the current bottom to the match.
            fHistoryTable.addRowSelectionInterval(fHistoryTable.getSelectionModel().getMaxSelectionIndex() + 1, matchIndex);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(matchIndex, 0, true));
            
        } else if (fPartialCommand != null && fPartialCommand.length() != 0 || fHistoryTable.getSelectedRowCount() <= 0) {
            // Nothing to do
        } else {
            // searching past the end, so remove from selection
            int index = fHistoryTable.getSelectedRow();
            // Past the end with no prefix, the row returned by getSelectedRow is dropped from the
            // selection.
            fHistoryTable.removeRowSelectionInterval(index, index);
        }
        fIsNavigatingHistory = false;
    }
    
    /**
     * Keeps text selection and history selection apart: selecting text clears the table selection,
     * and a table selection collapses the text selection. Cut and copy are enabled while either
     * one exists.
     */
    private class SelectionMediator implements CaretListener, ListSelectionListener {
        public void caretUpdate(CaretEvent event) {
            boolean enabled;
            if (event.getDot() != event.getMark()) {
                // This fires valueChanged with no rows selected, which only recomputes the enabled
                // state and leaves the caret alone.
                fHistoryTable.clearSelection();
                enabled = true;
            } else {
                enabled = fHistoryTable.getSelectedRowCount() > 0;
            }
            // Cut and copy actions exist only after getAction has created them.
            if (fCutAction != null)
                fCutAction.setEnabled(enabled);
            if (fCopyAction != null)
                fCopyAction.setEnabled(enabled);
        }
        
        public void valueChanged(ListSelectionEvent event) {
            boolean enabled;
            if (fHistoryTable.getSelectedRowCount() > 0) {
                // Moving the dot onto the mark gives a caretUpdate with no text selection, which
                // leaves the table selection intact, so the two listeners do not loop.
                getCaret().setDot(getCaret().getMark());
                enabled = true;
            } else {
                enabled = getSelectionStart() != getSelectionEnd();
            }     
            if (fCutAction != null)
                fCutAction.setEnabled(enabled);
            if (fCopyAction != null)
                fCopyAction.setEnabled(enabled);
        }
    }

    public static class SyntaxKitClass extends MKit {
        @Override
        public String getContentType() { return MLanguage.M_MIME_TYPE; }
    }

    private class LocalTabInterface implements TabCompletionInterface {
        public JTextComponent getComponent() {
            return CommandInputPane.this;
        }

        /**
         * Completion considers the text from the start of the document.
         */
        public int getTabCompletionStartOffset() {
            return 0;
        }

        public JScrollPane getScrollPane() {
            return null;
        }

        public void processKey(KeyEvent e) {
            // The forwarded event goes through this pane's key listeners and bindings again.
            processKeyEvent(e);
        }

        public boolean isTabCompletionEnabled() {
            return fTabCompletionEnabled;
        }

        public ActionListener getDefaultInsertTabAction() {
            return fDefaultTabAction;
        }

        public boolean isComposing() {
            boolean result = false;
            // Default input contexts may throw UnsupportedOperationException; that case counts as
            // not composing.
            InputContext inputContext = getComponent().getInputContext();
            if (inputContext != null) {
                try {
                    result = inputContext.isCompositionEnabled();
                } catch (UnsupportedOperationException e) {
                    // catch not implemented exception thrown by
                    // default input contexts
                }
            }
            return result;
        }

        public void tabCompletionStarted() { }

        public List<TabCompletionResult> getAdditionalTabCompletions(
            final int i, final String s) {
            return Collections.emptyList();
        }       
    }
}
