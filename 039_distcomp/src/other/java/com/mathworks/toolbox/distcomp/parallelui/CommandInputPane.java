package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.services.binding.MatlabKeyBindings;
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
 * Text pane for the command buffer. Supports navigating the command history
 * with the arrow keys. A partially typed command restricts the navigation to
 * history entries matching it.
 */

class CommandInputPane extends SyntaxTextPane implements Actions.Contributor {
    
    private ParallelCommandWindow fCommandWindow;
    private CommandHistoryTable fHistoryTable;

    /** Command buffer when recalling previous commands. */
    private String fPartialCommand;
    
    /** True when selecting history commands with arrow keys to avoid double handling. */
    private boolean fIsNavigatingHistory;

    private boolean fTabCompletionEnabled;
    
    private Action fCutAction;
    private Action fCopyAction;
    private TabCompletionAction fTabAction;
    private ActionListener fDefaultTabAction;

    private static final String CLEAR_ACTION_KEY            = "clear-command";
    private static final String PREVIOUS_COMMAND_ACTION_KEY = "previous-command";
    private static final String NEXT_COMMAND_ACTION_KEY     = "next-command";

    private static final String COMPLETE_COMMAND_ACTION_KEY   = "complete-command";
    private static final String EVALUATE_SELECTION_ACTION_KEY = "evaluate-selection";

    private static final TextContextMenu sContextMenuInstance;

    static {
        // One context menu is shared by every instance of this pane.
        sContextMenuInstance = new TextContextMenu(MatlabKeyBindings.getManager(),
                                                   "CommandWindow");
    }
    
    
    /**
     * Create new CommandInputPane.
     */
    CommandInputPane(ParallelCommandWindow commandWindow, CommandHistoryTable historyTable, Actions actions) {
        super();

        fCommandWindow = commandWindow;
        fHistoryTable = historyTable;
        
        // Registered before setContentType so that the content type can resolve to this kit.
        registerEditorKit(MLanguage.INSTANCE.getMimeType(), new SyntaxKitClass());
        setContentType(MLanguage.INSTANCE.getMimeType());
        setShowLineNumbers(false, false);
        setContextMenuEnabled(true, false);
        setSyntaxHighlightingEnabled(MLanguage.INSTANCE, true);
        setBorder(BorderFactory.createEmptyBorder());

        
        // Setup keymappings
        InputMap defaultInputMap = this.getInputMap(JComponent.WHEN_FOCUSED);

        InputMap inputMap = new InputMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLEAR_ACTION_KEY);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK), CLEAR_ACTION_KEY);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), PREVIOUS_COMMAND_ACTION_KEY);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK), NEXT_COMMAND_ACTION_KEY);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), DefaultEditorKit.beginLineAction);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK), DefaultEditorKit.endLineAction);
        inputMap.put(Utilities.getEvalStroke(), EVALUATE_SELECTION_ACTION_KEY);

        // Bind ctrl x/c/v explicitly under unix.
        if (PlatformInfo.isUnix())  {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), DefaultEditorKit.cutAction);
            // Bound to the input-only copy action, so Ctrl+C here never copies history rows.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "copy-command-selection");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), DefaultEditorKit.pasteAction);
        }
        
        // Keys not listed in this map fall back to the component's default bindings through the
        // parent; without it, ordinary editing keys would stop working.
        inputMap.setParent(defaultInputMap);
        this.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
        
        // Setup actions handling our specific actions
        this.getActionMap().put(CLEAR_ACTION_KEY, new ClearAction());
        this.getActionMap().put(PREVIOUS_COMMAND_ACTION_KEY, new PreviousCommandAction());
        this.getActionMap().put(NEXT_COMMAND_ACTION_KEY, new NextCommandAction());

        // Copy always acts on the text selection of the input pane.
        this.getActionMap().put(DefaultEditorKit.copyAction, new CopyCommandSelectionAction());
        // A separate instance from the one under copyAction; each registers its own caret listener
        // to track the selection.
        this.getActionMap().put("copy-command-selection", new CopyCommandSelectionAction());
        this.getActionMap().put(EVALUATE_SELECTION_ACTION_KEY, new EvaluateSelectionAction());
        
        // Setup keylistener to handle keys
        this.addKeyListener(new KeyHandler());

        setTabCompletionEnabled(ParallelUI.isTabCompletionEnabled());
        
        // Make sure the user can see the appearance states of the list selection by not having
        // the background change if we lose focus.
        // Then, listen for AppearanceFocusEvents, and make the fHistoryTable reflect these.
        fHistoryTable.setSelectionAppearanceReflectsFocus(false);
        AppearanceFocusDispatcher focusDispatcher = new AppearanceFocusDispatcher();
        focusDispatcher.addAppearanceFocusListener(new HistoryAppearanceFocusListener());
        this.addFocusListener(focusDispatcher);       
        
        // Listen to selection on selection changes and caret changes
        SelectionMediator selectionListener = new SelectionMediator();
        fHistoryTable.getSelectionModel().addListSelectionListener(selectionListener);
        this.addCaretListener(selectionListener);
        
        // Listen for text changes. Cancel navigation and clear history selection
        this.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                documentChanged();
            }
            
            public void removeUpdate(DocumentEvent e) {
                documentChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                documentChanged();
            }

            private void documentChanged() {
                // Without this flag, the setText calls made while recalling history would fire
                // this listener, drop fPartialCommand and clear the row just selected, so each
                // arrow press would lose the filter and the selection.
                if (!fIsNavigatingHistory) {
                    // If we're not in the middle of navigating the history,
                    // then that means the user has continued to type.
                    // Therefore, there is no partial command.
                    fPartialCommand = null;

                    // And we are not going to copy a selection of commands
                    // when a user types.
                    fHistoryTable.clearSelection();
                }      
            }
        });
        
        // getAction answers exactly these four types.
        actions.registerContribution(Actions.Type.CUT,        this);
        actions.registerContribution(Actions.Type.COPY,       this);
        actions.registerContribution(Actions.Type.PASTE,      this);
        actions.registerContribution(Actions.Type.SELECT_ALL, this);
    }

    boolean isTabCompletionEnabled() {
        return this.fTabCompletionEnabled;
    }
    
    private void setTabCompletionEnabled(boolean isEnabled) {
        // Acts only on a change of state; disabling clears the flag but leaves the TAB binding in
        // place, and LocalTabInterface reports the flag.
        if (fTabCompletionEnabled != isEnabled) {
            fTabCompletionEnabled = isEnabled;

            if (isEnabled) {
                // Create the tab action the first time it is used
                if (fTabAction == null) {
                    // Created once and reused whenever completion is enabled again.
                    fTabAction = new TabCompletionAction(new LocalTabInterface());
                }
                
                // Store the original TAB action
                if (fDefaultTabAction == null) {
                    // Captured only once, before TAB is rebound, so it stays the editor's own TAB
                    // action and never becomes the completion action on a later re-enable.
                    fDefaultTabAction = getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
                }

                // Bind the TAB action
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), COMPLETE_COMMAND_ACTION_KEY);                
                getActionMap().put(COMPLETE_COMMAND_ACTION_KEY, fTabAction);
            }
        }
    }

    public MJPopupMenu getContextMenu() {
        return sContextMenuInstance;
    }
    
    /** Clear the input pane and disable it. */
    void suspend() {
        // This setText also runs the document listener, which drops the partial command and the
        // history selection.
        setText(""); // Clear any text in the prompt
        setEnabled(false);
    }
    
    /** Enable the input pane again. */
    void resume() {
        setEnabled(true);
    }
    
    /**
     * Class implementing cut command operation.
     */
    private class CutAction extends AbstractCutAction {
        
        public void actionPerformed(ActionEvent e) {
            // A text selection takes precedence over selected history rows.
            if (getSelectionStart() != getSelectionEnd()) {
                CommandInputPane.this.cut();
            } else if (fHistoryTable.getSelectedRowCount() > 0) {
                fHistoryTable.cutSelectedCommands();
            }
        }
    }

    /**
     * Class implementing copy command operation.
     */
    private class CopyAction extends AbstractCopyAction {

        CopyAction() {
            clearKeyBinding();
        }
        
        public void actionPerformed(ActionEvent e) {
            if (getSelectionStart() != getSelectionEnd()) {
                CommandInputPane.this.copy();
            } else if (fHistoryTable.getSelectedRowCount() > 0) {
                fHistoryTable.copySelectedCommands();
            }
        }
    }
    
    /**
     * Class implementing paste command operation.
     */
    private class PasteAction extends AbstractPasteAction {
        
        PasteAction() {
            super(true);
        }
        
        public void actionPerformed(ActionEvent e) {
            CommandInputPane.this.paste();
        }
    }

    /**
     * Class implementing select all command operation.
     */
    private class SelectAllAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent e) {
            // Any text in the buffer is selected; only an empty buffer selects all history rows.
            if (CommandInputPane.this.getDocument().getLength() > 0) {
                CommandInputPane.this.selectAll();
            } else {
                fHistoryTable.selectAll();
            }
        }
    }

    /**
     * Copies the text selection of the input pane; enabled only while text is selected.
     */
    private class CopyCommandSelectionAction extends MJAbstractAction implements CaretListener {

        CopyCommandSelectionAction() {
            // The event argument is not read, so null is passed to set the initial enabled state
            // before the caret first moves.
            caretUpdate(null);
            CommandInputPane.this.addCaretListener(this);
        }
        
        public void actionPerformed(ActionEvent e) {
            CommandInputPane.this.copy();
        }

        public void caretUpdate(CaretEvent e) {
            setEnabled(getSelectionStart() != getSelectionEnd());
        }
    }

    private class ClearAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent actionEvent) {
            CommandInputPane.this.clear();
        }
    }

    private class PreviousCommandAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent actionEvent) {
            CommandInputPane.this.selectPrevious();
        }
    }

    private class NextCommandAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent actionEvent) {
            CommandInputPane.this.selectNext();
        }
    }
    
    private class EvaluateSelectionAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent actionEvent) {
            CommandInputPane.this.evaluateSelection();
        }
    }

    
    /**
     * Private class to handle key press and release events for this component.
     */
    private class KeyHandler implements KeyListener {

        boolean iForwardSubsequent;
        boolean iConsumeSubsequent;
        
        public void keyPressed(KeyEvent keyEvent) {
            // keyTyped and keyReleased of the same keystroke read these flags, so they are reset
            // on every press and set only by the branch that handles the key.
            iForwardSubsequent = iConsumeSubsequent = false;
            int keyCode = keyEvent.getKeyCode();
            int modifiers = keyEvent.getModifiers();
            
            /*
             * The sequence of events for key presses from AWT is:
             * - keyPressed(getKeyCode()),            + VK code + modifiers (non-portable)
             * - keyTyped(getKeyChar()),              + entered text (portable if char in range of current code page)
             * - keyReleased(getKeyCode()),           + VK code + modifiers (non-portable)
             */
                        
            if (keyCode == KeyEvent.VK_ENTER) {
                // Modifiers must match exactly; Enter with Ctrl or other modifiers is left
                // unconsumed for other handlers.
                if (modifiers == 0) {
                    // Execute commands
                    evaluate();
                } else if (modifiers == InputEvent.SHIFT_MASK) {
                    // Append line
                    addToBuffer();
                } else {
                    // Not handled
                    return;
                }
                keyEvent.consume();
                // Also swallows the following keyTyped, so the Enter character is not inserted
                // into the text.
                iConsumeSubsequent = true;
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                // Clear all
                clear();
                keyEvent.consume();
                iConsumeSubsequent = true;
            } else if (keyCode == KeyEvent.VK_A && modifiers == InputEvent.CTRL_MASK
                       && getNumLines() == 1 && getCaretPosition() == 0) {
                // Select all history rows if the caret is at the start of a single-line input
                fHistoryTable.selectAll();
                keyEvent.consume();
                iConsumeSubsequent = true;
            } else if (fHistoryTable.getRowCount() == 0 || getNumLines() > 1) {
                // History table is empty or input is a multi-line command - skip all other cases
                return;
            } else if (keyCode == KeyEvent.VK_UP) {
                if (modifiers == 0) {
                    // Select previous
                    selectPrevious();
                } else if (modifiers == InputEvent.SHIFT_MASK) {
                    // Add previous
                    extendToPrevious();
                } else {
                    // Not handled
                    return;
                }
                keyEvent.consume();
                iConsumeSubsequent = true;
            } else if (keyCode == KeyEvent.VK_DOWN) {
                if (modifiers == 0) {
                    // Select next
                    selectNext();
                } else if (modifiers == InputEvent.SHIFT_MASK) {
                    // Add next
                    extendToNext();
                } else {
                    // Not handled
                    return;
                }
                keyEvent.consume();
                iConsumeSubsequent = true;
            } else if ((keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN)
                       && (modifiers == 0 || modifiers == InputEvent.SHIFT_MASK)) {
                // Pass page up and page down to the history table
                setText("");
                // PageUp and PageDown go to the history table, and iForwardSubsequent sends the
                // matching keyTyped and keyReleased there too.
                fHistoryTable.dispatchEvent(keyEvent);
                keyEvent.consume();
                iForwardSubsequent = true;
            } else if (modifiers == 0 || modifiers == InputEvent.SHIFT_MASK) {
                // Home acts only with the caret at 0 and End only at the document end, so inside
                // the text they still move the caret normally.
                if (keyCode == KeyEvent.VK_HOME && getCaretPosition() == 0) {
                    // Clear input and select first
                    setText("");
                    if (modifiers == 0) {
                        fHistoryTable.setRowSelectionInterval(0, 0);
                    } else {
                        int first = fHistoryTable.getSelectionModel().getMinSelectionIndex();
                        // Guards an empty selection (-1) and a selection that already starts at
                        // row 0.
                        if (first > 0) {
                            fHistoryTable.addRowSelectionInterval(0, first);
                        }    
                    }
                    fHistoryTable.scrollToTop();
                    keyEvent.consume();
                    iConsumeSubsequent = true;
                } else if (keyCode == KeyEvent.VK_END && getCaretPosition() == getDocument().getLength()) {
                    // Select last
                    int last = fHistoryTable.getRowCount();
                    if (modifiers == 0) {
                        // The branch at the empty-history check guarantees at least one row, so
                        // last - 1 is a valid index; e.g. 5 rows selects row 4.
                        fHistoryTable.setRowSelectionInterval(last - 1, last - 1);
                    } else {
                        int first = fHistoryTable.getSelectionModel().getMaxSelectionIndex();
                        // Guards an empty selection (-1) and a selection that already reaches the
                        // last row.
                        if (first >= 0 && first < last - 1) {
                            fHistoryTable.addRowSelectionInterval(first, last - 1);
                        }    
                    }
                    fHistoryTable.scrollToBottom();
                    keyEvent.consume();
                    iConsumeSubsequent = true;
                }
            }

            // Delete the selected history commands when delete is pressed at the end of the input
            if (keyCode == KeyEvent.VK_DELETE && modifiers == 0 
                    && getCaretPosition() == getDocument().getLength()
                    && fHistoryTable.getSelectedRowCount() > 0) {
                // setText can clear the history selection through the document listener, so the
                // selected rows are deleted first.
                fHistoryTable.deleteSelectedCommands();
                setText("");
                keyEvent.consume();
                iConsumeSubsequent = true;
            }
        }

        public void keyTyped(KeyEvent keyEvent) {
            if (iConsumeSubsequent) {
                // Don't do any more processing of events
                keyEvent.consume();
            } else if (iForwardSubsequent) {
                // Pass the event along to the history table
                fHistoryTable.dispatchEvent(keyEvent);
            }
        }

        public void keyReleased(KeyEvent keyEvent) {
            if (iConsumeSubsequent) {
                keyEvent.consume();
            } else if (iForwardSubsequent) {
                fHistoryTable.dispatchEvent(keyEvent);
            }
        }
    }

    private class HistoryAppearanceFocusListener implements AppearanceFocusListener {
        public void appearanceFocusLost(AppearanceFocusEvent e) {
            fHistoryTable.useUnfocusedSelectionColors();
        }

        public void appearanceFocusGained(AppearanceFocusEvent e) {
            fHistoryTable.useFocusedSelectionColors();
        }
    }

    /**
     * Evaluate either the selected rows in the table or the text in the
     * input pane and clear the input buffer.
     */
    private void evaluate() {
        // Selected history rows take precedence over the typed text. clear() runs afterwards in
        // both cases, even when reading a line fails.
        if (fHistoryTable.getSelectedRowCount() > 0) {
            fHistoryTable.evaluateSelectedCommands();
        } else {
            // Evaluate the text in the command buffer
            try {
                // Put each line into an array
                String[] program = new String[getNumLines()];
                // One array entry per line of the buffer, without line terminators.
                for (int i = 0; i < program.length; ++i) {
                    program[i] = getLineTextNoEOL(i);
                }
                fCommandWindow.evaluate(program);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        clear();
    }
    
    private void evaluateSelection() {
        if (fHistoryTable.getSelectedRowCount() <= 0) {
            try {
                int selectionStart = getSelectionStart();
                int selectionEnd = getSelectionEnd();
                if (selectionStart != selectionEnd) {
                    int selectionStartLine = getLineFromPos(selectionStart);
                    int selectionEndLine = getLineFromPos(selectionEnd);
                    // Example: a selection from the middle of line 2 to the middle of line 4 gives
                    // 3 entries: the tail of line 2, all of line 3 and the head of line 4. Unlike
                    // evaluate(), the buffer is not cleared.
                    int lineCount = selectionEndLine - selectionStartLine + 1;
                    String[] program = new String[lineCount];
                    
                    // First line
                    program[0] = getText(selectionStart, Math.min(getLineEndNoEOL(selectionStartLine), selectionEnd) - selectionStart);

                    // Middle lines
                    for (int i = 1; i < lineCount - 1; i++) {
                        program[i] = getLineTextNoEOL(selectionStartLine + i);
                    }

                    // Last line
                    if (lineCount > 1) {
                        int lastLineStartOffset = getLineStart(selectionEndLine);
                        program[lineCount - 1] = getText(lastLineStartOffset, selectionEnd - lastLineStartOffset);

                    }

                    fCommandWindow.evaluate(program);
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        } else {
            fHistoryTable.evaluateSelectedCommands();
        }
    }
    
    /**
     * Add a new line to buffer or replace existing command with selection
     */
    private void addToBuffer() {
        // Two or more selected rows replace the buffer; with none or one, a newline is inserted
        // instead.
        if (fHistoryTable.getSelectedRowCount() > 1) {
            // Replace text from selected rows in the table
            setText(fHistoryTable.getSelectedString());
        } else {
            // Add a new line either after the current position or at the end
            try {
                Document doc = getDocument();
                int insertPosition = getCaretPosition();
                // On the last line the newline is appended at the end instead of splitting the
                // line at the caret.
                if (getLineFromPos(insertPosition) == getNumLines() - 1) {
                    insertPosition = doc.getLength();
                }
                doc.insertString(insertPosition, "\n", null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }
        
    /** Clear entire command buffer. */
    void clear() {
        this.clearCommandText();
        fHistoryTable.clearSelection();
    }
    
    /** Clear command line. */
    void clearCommandText() {            
        this.setText("");
        fPartialCommand = null;     
    }
    
    /** Fetch the previous matching command from the history. */
    private void selectPrevious() {
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        fIsNavigatingHistory = true;
        
        // If not already navigating history, fetch current command
        // so we can return to it later.
        if (fPartialCommand == null) {
            // Captured once per navigation, so repeated presses keep filtering by the originally
            // typed text instead of the last recalled command.
            fPartialCommand = getText();
        }        
        
        // Find previous row in table
        int row = fHistoryTable.rowOfPreviousMatch(fPartialCommand, false);
        // With no earlier match, a typed prefix is put back; with an empty prefix the recalled
        // text and selection are left as they are.
        if (row == -1) {
            if (fPartialCommand.length() > 0) {
                setText(fPartialCommand);
            }
        } else {        
            // Make the table change the current row and scroll to make it visible
            setText(fHistoryTable.getCommand(row));
            fHistoryTable.setRowSelectionInterval(row, row);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(row, 0, true));            
        }
        fIsNavigatingHistory = false;
    }
    
    /** Fetch the next matching command from the history. */
    private void selectNext() {
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        fIsNavigatingHistory = true;
        
        // If not already navigating history, fetch current command
        // so we can return to it later.
        if (fPartialCommand == null) {
            fPartialCommand = getText();
        }        
        
        // Find next row in table
        int row = fHistoryTable.rowOfNextMatch(fPartialCommand, false);
        // Moving past the newest match returns to the typed text and drops the row selection,
        // restoring the state before navigation began.
        if (row == -1) {
            if (fPartialCommand.length() > 0) {
                setText(fPartialCommand);
            } else {
                setText("");
            }            
            fHistoryTable.clearSelection();
        } else {        
            // Make the table change the current row and scroll to make it visible
            setText(fHistoryTable.getCommand(row));
            fHistoryTable.setRowSelectionInterval(row, row);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(row, 0, true));            
        }
        fIsNavigatingHistory = false;
    }
    
    /** Extend the history selection to the previous matching command. */
    private void extendToPrevious() {
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        fIsNavigatingHistory = true;
        
        // If not already navigating history, fetch current command
        // so we can return to it later.
        if (fPartialCommand == null) {
            fPartialCommand = getText();
        }
        
        int lastRow = fHistoryTable.getRowCount() - 1;
        
        int selected = fHistoryTable.getSelectedRowCount();
        int lastEvaluated = fHistoryTable.getLastEvaluateCount();
        
        // Example: 10 rows and a last evaluation of 3 commands selects rows 7 to 9. A count of 1,
        // or more than the row count, falls through to a normal match.
        if (fPartialCommand.length() == 0 && selected == 0 && lastEvaluated > 1 && lastEvaluated <= fHistoryTable.getRowCount()) {
            // Select last executed commands if nothing else is selected and no partial command
            fHistoryTable.setRowSelectionInterval(lastRow - lastEvaluated + 1, lastRow);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(lastRow - lastEvaluated + 1, 0, true));
        } else {
            // Find previous row in table
            int prevRow = fHistoryTable.rowOfPreviousMatch(fPartialCommand, true);
            if (prevRow != -1) {
                // Adds rows from the match up to just above the current selection, so it stays
                // contiguous; e.g. selection 7..9 and a match at 4 add rows 4..6.
                if (selected > 0) {
                    // Add rows from the previous match up to the first selected row
                    fHistoryTable.addRowSelectionInterval(prevRow, fHistoryTable.getSelectionModel().getMinSelectionIndex() - 1);
                } else {
                    // Select from previous to last if none is selected
                    fHistoryTable.setRowSelectionInterval(prevRow, lastRow);                    
                }
                // Unlike selectPrevious/Next we update the input field as well.
                setText(fHistoryTable.getCommand(prevRow));
                fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(prevRow, 0, true));                            
            }
        }
        fIsNavigatingHistory = false;
    }
    
    /** Extend the history selection to the next matching command. */
    private void extendToNext() {
        if (fHistoryTable.getRowCount() == 0) {
            return;
        }
        fIsNavigatingHistory = true;
        
        // If not already navigating history, fetch current command
        // so we can return to it later.
        if (fPartialCommand == null) {
            fPartialCommand = getText();
        }
        
        // Find next row in table
        int row = fHistoryTable.rowOfNextMatch(fPartialCommand, true);
        if (row != -1) {
            // Extend to include next row
            fHistoryTable.addRowSelectionInterval(fHistoryTable.getSelectionModel().getMaxSelectionIndex() + 1, row);
            fHistoryTable.scrollRectToVisible(fHistoryTable.getCellRect(row, 0, true));            
        } else if (fPartialCommand == null || (fPartialCommand.length() == 0 && fHistoryTable.getSelectedRowCount() > 0)) {
            // Drop the selected row from the selection
            int selected = fHistoryTable.getSelectedRow();
            fHistoryTable.removeRowSelectionInterval(selected, selected);
        }
        fIsNavigatingHistory = false;
    }
    
    private class SelectionMediator implements CaretListener, ListSelectionListener {
        public void caretUpdate(CaretEvent e) {
            boolean enableCopy = false;
            // A text selection and a history selection are kept mutually exclusive. Clearing the
            // rows fires valueChanged with no rows selected, which leaves the caret alone, so the
            // two listeners do not loop.
            if (e.getDot() != e.getMark()) {
                fHistoryTable.clearSelection();
                enableCopy = true;
            } else {
                enableCopy = fHistoryTable.getSelectedRowCount() > 0;
            }

            // Null until getAction first creates the cut action.
            if (fCutAction != null) {
                fCutAction.setEnabled(enableCopy);;
            }
            if (fCopyAction != null) {
                fCopyAction.setEnabled(enableCopy);
            }   
        }

        public void valueChanged(ListSelectionEvent e) {
            boolean enableCopy = false;
            if (fHistoryTable.getSelectedRowCount() > 0) {
                // Collapse any text selection while history rows are selected.
                getCaret().setDot(getCaret().getMark());
                enableCopy = true;
            } else {
                enableCopy = getSelectionStart() != getSelectionEnd();
            }

            if (fCutAction != null) {
                fCutAction.setEnabled(enableCopy);;
            }
            if (fCopyAction != null) {
                fCopyAction.setEnabled(enableCopy);
            }   
        }
    }

    //
    // Actions.Contributor methods
    //

    public Action getAction(Actions.Type type) {
        switch (type) {
          // Cut and copy are cached so SelectionMediator enables and disables the same instances
          // that were handed out; paste and select all are created per call and never toggled.
          case CUT:        if (fCutAction == null) {
                               fCutAction = new CutAction();
                           }
                           return fCutAction;
          case COPY:       if (fCopyAction == null) {
                               fCopyAction = new CopyAction();
                           }
                           return fCopyAction;
          case PASTE:      return new PasteAction();
          case SELECT_ALL: return new SelectAllAction();
          default:         return null;
        }
    }
    
    public java.awt.Component getActionFocusComponent() {
        return this;
    }

    public static class SyntaxKitClass extends MKit {
        public String getContentType() {
            return MLanguage.INSTANCE.getMimeType();
        }
    }

    private class LocalTabInterface implements TabCompletionInterface {
        public JTextComponent getComponent() {
            return CommandInputPane.this;
        }

        public int getTabCompletionStartOffset() {
            return 0;
        }

        public JScrollPane getScrollPane() {
            return null;
        }

        public void processKey(KeyEvent keyEvent) {
            // Routes the key back through this pane's own key processing, including KeyHandler.
            CommandInputPane.this.processKeyEvent(keyEvent);
        }

        public boolean isTabCompletionEnabled() {
            return fTabCompletionEnabled;
        }

        public ActionListener getDefaultInsertTabAction() {
            return fDefaultTabAction;
        }

        public boolean isComposing() {
            boolean composing = false;
            InputContext icontext = getComponent().getInputContext();
            // A component can have no input context, and querying composition may be unsupported,
            // so both cases count as not composing.
            if (icontext != null) {
                try {
                    composing = icontext.isCompositionEnabled();
                } catch (UnsupportedOperationException uoe) {
                    // Composition state unavailable; treat as not composing
                }
            }

            return composing;
        }

        public void tabCompletionStarted() {
            // Nothing to do
        }

        public Context getKeybindingContext() {
            return MatlabKeyBindings.getManager().getContext("CommandWindow");
        }
    }
}
