package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyledLabel;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractUndoAction;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A JTable implementation for drawing the commands stored in the parallel
 * command history
 */
class CommandHistoryTable extends MJTable implements Actions.Contributor {

    private ParallelCommandWindow fCommandWindow; // Reference to ParallelCommandWindow
    private OutputComponent fOutputComponent;
    // This variable keeps track of how many commands were evaluated at the most recent
    // "evaluate selection" by the user.
    private int fLastEvaluateCount;
    private boolean fEvaluationEnabled = true;
    private DragSource fDragSource;
    private String fLongestPrompt;

    /**
     * These three are view indices into the column model. They can shift when the prompt column is
     * removed. Use the REPEAT_COLUMN, PROMPT_COLUMN and COMMAND_COLUMN constants for model lookups
     * instead.
     */
    private int fRepeatColumnIndex = 0; // Column for indicating how many times each command was repeated
    private int fPromptColumnIndex = 1; // Column for showing the user prompt used.
    private int fCommandColumnIndex = 2; // Column for the actual command text.

    private MouseListener fMouseListener = new LocalMouseListener();

    private MJAbstractAction fUndoAction = new UndoAction();
    private MJAbstractAction fCutAction = new CutAction();
    private MJAbstractAction fCopyAction = new CopyAction();
    private MJAbstractAction fDeleteAction = new DeleteAction();
    private MJAbstractAction fSelectAllAction = new SelectAllAction();
    private MJAbstractAction fClearAction = new ClearAction();
    private MJAbstractAction fEvaluateAction = new EvaluateAction();
    private MJAbstractAction fShowOutputAction = new ShowOutputAction();
    private MJAbstractAction fCreateMFileAction = new CreateMFileAction();
    private MJAbstractAction fCreateShortcutAction = new CreateShortcutAction();

    // Error icon, if an error has occurred when executing that line.
    private static final ImageIcon ERROR_ICON = new ImageIcon(CommandHistoryTable.class.getResource("resources/error.gif"));

    /**
     * Model column indices. They never change, even when the prompt column is hidden, so every
     * getValueAt call on the model uses these.
     */
    private static final int REPEAT_COLUMN = 0;
    private static final int PROMPT_COLUMN = 1;
    private static final int COMMAND_COLUMN = 2;

    private static final int MAX_REPEAT_DISPLAYED = 9;

    /**
     * Construct a new CommandHistoryTable based on the supplied
     * OutputCollection object.
     */
    CommandHistoryTable(ParallelCommandWindow commandWindow,
                        OutputCollection outputCollection,
                        OutputComponent outputComponent,
                        Actions actions,
                        int maxPromptLength,
                        boolean promptDisplayed)
    {
        super(outputCollection.getTableModel());

        // Store reference to the ParallelCommandWindow
        fCommandWindow = commandWindow;

        fOutputComponent = outputComponent;

        fLongestPrompt = Prompt.getLongestString(maxPromptLength);

        // The table takes no keyboard focus, which fits getActionFocusComponent returning null.
        setFocusable(false);
        setTableHeader(null);
        setShowGrid(false);
        setRightSelectionEnabled(true);
        setCellViewerEnabled(true);

        // Set renderer for the repeat column
        TableColumn repeatColumn = getColumnModel().getColumn(fRepeatColumnIndex);
        repeatColumn.setResizable(false);
        repeatColumn.setCellRenderer(new RepeatRenderer());

        // Set the renderer for the Prompt column
        TableColumn promptColumn = getColumnModel().getColumn(fPromptColumnIndex);

        // Check to see if the prompt column should be made visible
        if (promptDisplayed) {
            promptColumn.setResizable(false);
            promptColumn.setCellRenderer(new PromptRenderer());
        } else {
            // If the prompt column is not to be displayed, remove it from the column model.
            // The command column then moves one position to the left.
            getColumnModel().removeColumn(promptColumn);
            // -1 marks the prompt column as absent. getPromptColumnWidth and updateColumnWidths
            // test for it, and it must never be passed to getColumn. The command column's view
            // index drops from 2 to 1.
            fPromptColumnIndex = -1;
            fCommandColumnIndex--;
        }

        // Create and set renderer for the Command column
        TableColumn commandColumn = getColumnModel().getColumn(fCommandColumnIndex);
        commandColumn.setCellRenderer(new CommandRenderer());

        addMouseListener(fMouseListener);

        // Add listener to update actions when the selection changes
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateActions();
            }
        });

        // Add listener to automatically scroll to the bottom when a new command
        // is added and to update the 'undo' menu item
        getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(final TableModelEvent e) {
                // Only inserts scroll. Deletes and updates leave the view where it is.
                if (e.getType() == TableModelEvent.INSERT) {
                    // If a row was added, scroll down to the bottom.
                    scrollToBottom();

                }

                OutputCollection.CommandTableModel model =
                        (OutputCollection.CommandTableModel) getModel();
                // Runs for every model change, not only inserts, so undo availability follows
                // deletions and undos made anywhere.
                fUndoAction.setEnabled(model.anythingToUndo());
            }
        });

        // Register this component as an Actions.Contributor so it can receive some function actions.
        actions.registerContribution(Actions.Type.UNDO, this);
        actions.registerContribution(Actions.Type.DELETE, this);
        actions.registerContribution(Actions.Type.CLEAR_HISTORY, this);

        // Turn on drag handling
        enableDragHandling(true);

        // Add the DragListeners
        fDragSource = new DragSource();
        DragListener dragListener = new DragListener();
        // Registered as a drop target only so that drops onto the table can be rejected. The table
        // acts purely as a drag source.
        new DropTarget(this, dragListener);
        fDragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY_OR_MOVE,
                dragListener);
    }


    /**
     * Automatically scroll to the bottom when the table is first displayed
     */
    public void addNotify() {
        super.addNotify();
        // Called again here because before the table is added to a hierarchy there is no enclosing
        // scroll pane to scroll.
        scrollToBottom();
    }


    /**
     * Make sure column widths get updated
     */
    public void setFont(Font f) {
        super.setFont(f);
        // setFont can run during the superclass constructor, before this class's fields are
        // assigned. This guard skips sizing until fCommandWindow is set. Widths and row height are
        // computed only here, so they stay at their defaults until a font is set on the finished
        // table.
        if (fCommandWindow != null) {
            updateColumnWidths();
            updateRowHeight();
        }
    }


    /**
     * Disable command evaluation.
     */
    void suspendEvaluation() {
        fEvaluationEnabled = false;
        fEvaluateAction.setEnabled(false);
    }


    /**
     * Enable command evaluation.
     */
    void resumeEvaluation() {
        fEvaluationEnabled = true;
        // Re-enables evaluation only when rows are selected, the same rule as in updateActions.
        fEvaluateAction.setEnabled(getSelectedRowCount() > 0);
    }


    /**
     * Get the Function Action object.  Implementation of Actions.Contributor.
     *
     * @param type Function Key
     * @return The Action to be performed by the Function key.
     */
    public Action getAction(Actions.Type type) {
        // Only the three types registered in the constructor are answered. Any other type gets
        // null.
        if (type == Actions.Type.UNDO)
            return fUndoAction;
        else if (type == Actions.Type.DELETE)
            return fDeleteAction;
        else if (type == Actions.Type.CLEAR_HISTORY)
            return fClearAction;
        else return null;
    }


    /**
     * Get the focus component for the contributed actions.  Implementation of
     * Actions.Contributor.  Returns null since there is no meaningful focus
     * component for this implementation.
     */
    public Component getActionFocusComponent() {
        return null;
    }


    /**
     * Override the getPreferredScrollableViewportSize method to return
     * the preferred size of the table provided that it is less than the
     * default size.
     *
     * @return Dimension of Preferred Viewport Size
     */

    public Dimension getPreferredScrollableViewportSize() {
        Dimension vps = super.getPreferredScrollableViewportSize();
        Dimension ps = getPreferredSize();
        // The height is capped at the rows' own height, so a short history does not reserve empty
        // space. For example, 3 rows of 18 pixels give 54 instead of the default.
        if (ps.height < vps.height) {
            vps.height = ps.height;
        }
        return vps;
    }


    /**
     * Get the instance of the mouse listener.  This listener will handle whatever
     * popups may be required.
     *
     * @return Mouse listener for right-clicks, etc.
     */
    MouseListener getContextMouseListener() {
        return fMouseListener;
    }


    /**
     * Get the width of the repeat column.
     */
    int getRepeatColumnWidth() {
        return getColumnModel().getColumn(fRepeatColumnIndex).getPreferredWidth();
    }


    /**
     * Get the width of the prompt column.
     */
    int getPromptColumnWidth() {
        // With no prompt column the width is 0.
        if (fPromptColumnIndex < 0) {
            return 0;
        } else {
            return getColumnModel().getColumn(fPromptColumnIndex).getPreferredWidth();
        }
    }


    /**
     * Set widths of the prompt column to be just wide enough to
     * display the widest prompt in use plus a little extra space.
     */
    private void updateColumnWidths() {
        // Do we have a prompt column or not?
        if (fPromptColumnIndex >= 0) {
            // Get a size that is good for the number of repeat columns that can be shown.
            TableColumn column = getColumnModel().getColumn(fRepeatColumnIndex);
            // Sizes the repeat column for the count MAX_REPEAT_DISPLAYED + 1 = 10, which
            // RepeatRenderer draws as "10x". This relies on the cell renderer set in the
            // constructor, because a column without an explicit renderer returns null here.
            Dimension d = column.getCellRenderer().getTableCellRendererComponent(this, new Integer(MAX_REPEAT_DISPLAYED + 1), false, false, 0, 0).getPreferredSize();
            column.setMaxWidth(d.width);
            column.setPreferredWidth(d.width);

            // Get a size that is good for the prompt string.
            column = getColumnModel().getColumn(fPromptColumnIndex);
            d = column.getCellRenderer().getTableCellRendererComponent(this, fLongestPrompt, false, false, 0, 0).getPreferredSize();
            // Adds 2 pixels plus a tenth of the row height as spacing. For example, a 40x16 prompt
            // gives 40 + 2 + 1 = 43.
            int width = d.width + 2 + d.height / 10;
            column.setMaxWidth(width);
            column.setPreferredWidth(width);

        } else {
            // There is no prompt column, so size the repeat column to the longest prompt.
            TableColumn column = getColumnModel().getColumn(fRepeatColumnIndex);
            // Uses a throwaway PromptRenderer because this column's own renderer is a
            // RepeatRenderer, which would cast the prompt string to Integer.
            Dimension dimension = new PromptRenderer().getTableCellRendererComponent(this, fLongestPrompt, false, false, 0, 0).getPreferredSize();

            column.setMaxWidth(dimension.width);
            column.setPreferredWidth(dimension.width);
        }
    }


    /**
     * Set row height to just enough to display a prompt in the table font.
     */
    private void updateRowHeight() {

        // Get the preferred size of a rendered prompt
        Dimension dimension = new PromptRenderer().getTableCellRendererComponent(this, "P_", false, false, 0, 0).getPreferredSize();

        // Set the table rowHeight to this dimension height
        setRowHeight(dimension.height);
    }


    /**
     * Return the row number of the previous command in the table that
     * matches the supplied string.  If the supplied string is length zero
     * then return the previous row.  The previous row is the previous row
     * above the top-most selection (of all selected rows).  If no rows are
     * selected, start at the last row.
     *
     * @param testString  String against which to check potential matches
     * @param includeComm <code>true<code> to consider commented lines, <code>false<code> to ignore them.
     */
    int rowOfPreviousMatch(String testString, boolean includeComm) {
        // Set start position for search for matching commands. Search back
        // from the selected minimum index. If no selection range then just
        // use the last index + 1
        int index = getSelectionModel().getMinSelectionIndex();
        // With no selection, the search starts from getRowCount(), so the first row examined is
        // the last one.
        if (index == -1) {
            index = getRowCount();
        }
        TableModel model = getModel();

        // An empty string means "nearest row", skipping comment rows unless includeComm is set.
        // With a non-empty string, includeComm is not consulted and any matching row counts.
        if (testString.length() == 0) {
            for (int row = index - 1; row >= 0; row--) {
                OutputCollection.CommandRecord command = (OutputCollection.CommandRecord) model.getValueAt(row, COMMAND_COLUMN);

                if (includeComm || !command.isComment()) {
                    return row;
                }
            }

        } else {
            for (int row = index - 1; row >= 0; row--) {
                OutputCollection.CommandRecord command = (OutputCollection.CommandRecord) model.getValueAt(row, COMMAND_COLUMN);
                if (command.matches(testString)) {
                    return row;
                }
            }
        }
        // Returns -1 when no row above the start point qualifies.
        return -1;
    }


    /**
     * Return the row number of the next command in the table that matches
     * the supplied string.  If the supplied string is length zero then
     * return the next row.  The next row is the next row after the
     * bottom-most selection (of all selected rows).
     *
     * @param testString  String against which to check potential matches
     * @param includeComm <code>true<code> to consider commented lines, <code>false<code> to ignore them.
     */
    int rowOfNextMatch(String testString, boolean includeComm) {
        // Set start position for search for matching commands. Search forward
        // from the selected maximum index. If no selection range then
        // do nothing.
        int selectionMaxIndex = getSelectionModel().getMaxSelectionIndex();
        // Unlike rowOfPreviousMatch, having no selection does not start from an end. It returns -1
        // straight away.
        if (selectionMaxIndex == -1) {
            return -1;
        }

        TableModel model = getModel();

        if (testString.length() == 0) {
            for (int row = selectionMaxIndex + 1; row < model.getRowCount(); row++) {
                OutputCollection.CommandRecord command = (OutputCollection.CommandRecord) model.getValueAt(row, COMMAND_COLUMN);

                if (includeComm || !command.isComment()) {
                    return row;
                }
            }


        } else {
            for (int row = selectionMaxIndex + 1; row < model.getRowCount(); row++) {
                OutputCollection.CommandRecord command = (OutputCollection.CommandRecord) model.getValueAt(row, COMMAND_COLUMN);
                if (command.matches(testString)) {
                    return row;
                }
            }
        }
        return -1;
    }


    /**
     * Get the command string at the specified row index
     *
     * @param row of the command
     * @return String
     */
    String getCommand(int row) {
        Object object = getModel().getValueAt(row, COMMAND_COLUMN);
        return object.toString();
    }


    /**
     * Get the command history count for the last evaluate command.
     */
    int getLastEvaluateCount() {
        return fLastEvaluateCount;
    }


    /**
     * Set the command history count for the last evaluate command.
     */
    void setLastEvaluateCount(int lastEvaluate) {
        fLastEvaluateCount = lastEvaluate;
    }


    /**
     * If the scrollpane beneath this table view is visible, this will
     * automatically scroll the viewport to show the last command in the table.
     * If the scrollpane is not visible, then it will do nothing.
     */
    void scrollToBottom() {
        // Also needed when not yet inside a scroll pane: getAncestorOfClass then returns null and
        // nothing happens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, CommandHistoryTable.this);
                if (scroller != null) {
                    JScrollBar vsb = scroller.getVerticalScrollBar();
                    if (vsb != null) {
                        // Maximum minus extent is the largest value the scroll bar accepts, so
                        // this shows the last row. The call is deferred to a later event, so the
                        // layout triggered by the change can run first and the range can include
                        // the new row.
                        vsb.setValue(vsb.getMaximum() - vsb.getModel().getExtent());
                    }
                }
            }
        });
    }


    /**
     * If the scrollpane beneath this table view is visible, this will
     * automatically scroll the viewport to show the first command in the table.
     * If the scrollpane is not visible, then it will do nothing.
     */
    void scrollToTop() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, CommandHistoryTable.this);
                if (scroller != null) {
                    JScrollBar vsb = scroller.getVerticalScrollBar();
                    if (vsb != null) {
                        vsb.setValue(vsb.getMinimum());
                    }
                }
            }
        });
    }


    /**
     * Returns one or more selected commands separated by new line characters.
     */
    String getSelectedString() {
        // If no rows are selected return an empty string
        if (getSelectedRowCount() == 0) {
            // Callers such as the editor and shortcut actions receive "" rather than null when
            // nothing is selected.
            return "";
        }

        // Get each selected row index from the row model.
        int[] selections = getSelectedRows();

        // Retrieve command string from each selected row and append
        // it to a string buffer.
        StringBuilder sb = new StringBuilder();
        TableModel model = getModel();
        for (int i = 0; i < selections.length; i++) {
            Object command = model.getValueAt(selections[i], COMMAND_COLUMN);
            sb.append(command.toString());
            sb.append('\n');
        }

        // Remove the trailing newline character
        if (sb.length() > 0) {
            // Drops only the final separator. Rows "a" and "b" give "a\nb".
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }


    /**
     * Copy the command(s) string into buffer and delete the selected commands.
     */
    void cutSelectedCommands() {
        // The copy must run first. deleteSelectedCommands clears the selection, so in the reverse
        // order nothing would be copied.
        copySelectedCommands();
        deleteSelectedCommands();
    }


    /**
     * Save the command(s) string in the clipboard buffer.
     */
    void copySelectedCommands() {
        if (getSelectedRowCount() == 0) {
            return;
        }

        String selected = getSelectedString();

        // Copy selected text into clipboard.
        if (selected.length() > 0) {
            // On X Windows the primary selection is set as well as the clipboard, so middle-click
            // paste also gets the commands.
            MJClipboard.getMJClipboard().setContents(selected, null);
            if (PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(selected);
            }
        }
    }


    /**
     * Delete the selected commands or row.
     */
    void deleteSelectedCommands() {
        if (getSelectedRowCount() == 0) {
            return;
        }

        OutputCollection.CommandTableModel model = (OutputCollection.CommandTableModel) getModel();
        // Deletes by row index, and the selection is cleared afterwards so it does not point at
        // rows that have shifted or vanished.
        model.delete(getSelectedRows());
        clearSelection();
    }


    /**
     * Evaluate the selected commands.
     */
    void evaluateSelectedCommands() {
        // If no rows are selected there is nothing to evaluate
        if (getSelectedRowCount() == 0) {
            return;
        }

        // Get the selected rows
        int[] selections = getSelectedRows();

        // Store the command strings from each row into an array.
        TableModel model = getModel();
        String[] commands = new String[selections.length];
        for (int i = 0; i < selections.length; i++) {
            OutputCollection.CommandRecord command = (OutputCollection.CommandRecord) model.getValueAt(selections[i], COMMAND_COLUMN);
            commands[i] = command.toString();
        }

        // Evaluate the command array
        fCommandWindow.evaluate(commands);

        // Indicate how many commands were evaluated.
        setLastEvaluateCount(selections.length);
    }


    /**
     * Update various actions associated with this table's popup menu.
     */
    private void updateActions() {
        boolean haveSelection = getSelectedRowCount() > 0;
        fCutAction.setEnabled(haveSelection);
        fCopyAction.setEnabled(haveSelection);
        fDeleteAction.setEnabled(haveSelection);
        // Evaluation needs both a selection and evaluation not being suspended. resumeEvaluation
        // recomputes the same condition.
        fEvaluateAction.setEnabled((fEvaluationEnabled && haveSelection));
        fShowOutputAction.setEnabled(haveSelection);
        fCreateMFileAction.setEnabled(haveSelection);
        fCreateShortcutAction.setEnabled(haveSelection);

        if (haveSelection) {
            // Grab the first selected index
            int firstIndex = getSelectionModel().getMinSelectionIndex();
            TableModel model = getModel();
            OutputCollection.CommandRecord commandRecord = (OutputCollection.CommandRecord)
                    model.getValueAt(firstIndex, COMMAND_COLUMN);
            // This overrides the enable set above. Only the first selected row's output
            // availability decides, matching ShowOutputAction, which shows only that row.
            fShowOutputAction.setEnabled(commandRecord.isOutputAvailable());
        }
    }


    /**
     * Undo action that restores the most recently deleted rows.
     */
    private class UndoAction extends AbstractUndoAction {
        UndoAction() {
            // Do not set an accelerator since this may interfere with
            // the Text Command History Undo.
            clearKeyBinding();
            setName(ParallelUI.sRes.getString("action.UndoHistoryDelete"));
            setButtonOnlyIcon(CommonIcon.UNDO.getIcon());
            DTMenuMergeTag.UNDO.setTag(this);
        }

        // Perform the actual undo of the deleted rows
        public void actionPerformed(ActionEvent e) {
            OutputCollection.CommandTableModel model = (OutputCollection.CommandTableModel) getModel();
            model.undoLastDeletion();
            clearSelection();

            // Update the undo button
            setEnabled(model.anythingToUndo());
        }
    }


    /**
     * Cut command implementation.  Cuts the selected commands.
     */
    private class CutAction extends AbstractCutAction {
        public void actionPerformed(ActionEvent e) {
            cutSelectedCommands();
        }
    }


    /**
     * Copy command implementation.  Copies the selected commands to the global
     * copy/paste buffer.  The commands may be pasted into other commands
     * windows such as the Command Window in MATLAB, or the one used here.
     */
    private class CopyAction extends AbstractCopyAction {
        CopyAction() {
            // Do not set an accelerator since this may interfere with
            // the Text Command History Copy
            clearKeyBinding();
        }

        public void actionPerformed(ActionEvent e) {
            copySelectedCommands();
        }
    }


    /**
     * Delete command implementation.  Deletes the selected commands.
     */
    private class DeleteAction extends MJAbstractAction {
        DeleteAction() {
            // Do not set an accelerator since this may interfere with
            // the Text Command History Backspace/Delete

            super(ParallelUI.sRes.getString("action.DeleteHistorySelection"));
            DTMenuMergeTag.DELETE.setTag(this);

            // Starts disabled. updateActions enables it once rows are selected.
            setEnabled(false);
        }


        public void actionPerformed(ActionEvent e) {
            deleteSelectedCommands();
        }
    }


    /**
     * Implementation of the "Select All" phrase.
     */
    private class SelectAllAction extends MJAbstractAction {

        SelectAllAction() {
            super(MJUtilities.intlString("action.SelectAll"));
        }


        public void actionPerformed(ActionEvent e) {
            selectAll();
        }
    }


    /**
     * Clear Command History implementation.  Clears the entire history.
     */
    private class ClearAction extends MJAbstractAction {
        ClearAction() {
            super(ParallelUI.sRes.getString("action.ClearCommandHistory"));
        }


        public void actionPerformed(ActionEvent e) {
            // Remove all the commands
            OutputCollection.CommandTableModel model = (OutputCollection.CommandTableModel) getModel();
            // Builds indices 0 to n-1, so clearing goes through the same delete path as deleting a
            // selection. An empty history gives an empty array.
            int[] indices = new int[model.getRowCount()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
            model.delete(indices);
        }
    }


    /**
     * Evaluate command implementation.  Actively evaluates the selected commands.
     */
    private class EvaluateAction extends MJAbstractAction {

        EvaluateAction() {
            super(ParallelUI.sRes.getString("action.EvaluateSelection"));
            setAccelerator(Utilities.getEvalStroke());
        }


        public void actionPerformed(ActionEvent e) {
            evaluateSelectedCommands();
            // Unlike double-click evaluation in mouseReleased, this path clears the selection
            // afterwards.
            clearSelection();
        }
    }


    /**
     * Display the latest output of the selected command or row.
     */
    private class ShowOutputAction extends MJAbstractAction {

        ShowOutputAction() {
            super(ParallelUI.sRes.getString("action.ShowOutput"));
        }


        public void actionPerformed(ActionEvent e) {
            // It is possible for there to be more than one command selected

            // Grab the first selected index
            int firstIndex = getSelectionModel().getMinSelectionIndex();

            // Show the corresponding output for this command
            if (firstIndex != -1) {
                TableModel model = getModel();
                OutputCollection.CommandRecord command = (OutputCollection.CommandRecord) model.getValueAt(firstIndex, COMMAND_COLUMN);
                fOutputComponent.showCorrespondingOutput(command);
            }
        }
    }


    /**
     * Open a new editor containing the selected commands
     */
    private class CreateMFileAction extends MJAbstractAction {
        CreateMFileAction() {
            super(ParallelUI.sRes.getString("action.CreateMFile"));
        }


        // Open the editor window
        public void actionPerformed(ActionEvent e) {
            MLEditorServices.getEditorApplication().newEditor(getSelectedString());
        }
    }


    /**
     * Open a dialog for creating a Shortcut Button
     */
    private class CreateShortcutAction extends MJAbstractAction {
        CreateShortcutAction() {
            super(ParallelUI.sRes.getString("action.CreateShortcut"));
        }


        // Open the shortcut editor
        public void actionPerformed(ActionEvent e) {
            ShortcutEditor.invoke(null,
                    getSelectedString(),
                    ShortcutUtils.getDefaultToolbarCategoryName());
        }
    }


    /**
     * Toggle custom error status for a row.
     */
    private class ToggleErrorAction extends MJAbstractAction {
        OutputCollection.CommandRecord iCommandRecord;
        Rectangle iUpdateRect;

        ToggleErrorAction(int row) {
            String name = "action.SetErrorStatus";

            // With row -1 the action stays disabled and iCommandRecord and iUpdateRect remain
            // null. actionPerformed depends on never being invoked in that state.
            if (row == -1) {
                setEnabled(false);
            } else {
                TableModel model = getModel();
                iCommandRecord = (OutputCollection.CommandRecord) model.getValueAt(row, COMMAND_COLUMN);
                name = (iCommandRecord.causedError()
                        ? "action.ClearErrorStatus"
                        : "action.SetErrorStatus");
                // Passing model index REPEAT_COLUMN as a view column works because the repeat
                // column is view column 0 in both layouts. Only that cell is repainted, since it
                // is where the error icon is drawn.
                iUpdateRect = getCellRect(row, REPEAT_COLUMN, false);
            }
            setName(ParallelUI.sRes.getString(name));
        }


        // Toggle the error status
        public void actionPerformed(ActionEvent e) {
            // Toggles the record that was current when the menu opened, even if rows have shifted
            // since.
            iCommandRecord.setCausedError(!iCommandRecord.causedError());
            repaint(iUpdateRect);
        }
    }


    /**
     * Mouse Listener to pop-up a contextual menu.
     */
    private class LocalMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release, because platforms differ on
            // which event carries it.
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }


        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            } else if (e.getClickCount() == 2 && fEvaluationEnabled) {
                // Double-clicked the mouse (Evaluate commands)
                evaluateSelectedCommands();
            }
        }


        private void showPopupMenu(MouseEvent e) {
            // Wrapped in ChildAction so the popup can give its own label while the shared action
            // keeps its name for the other menus it is registered in.
            ChildAction undoAction = new ChildAction(fUndoAction);
            undoAction.setName(ParallelUI.sRes.getString("action.UndoDelete"));

            ChildAction deleteAction = new ChildAction(fDeleteAction);
            deleteAction.setName(ParallelUI.sRes.getString("action.DeleteSelection"));

            MJPopupMenu popupMenu = new MJPopupMenu();
            popupMenu.add(undoAction);
            popupMenu.addSeparator();
            popupMenu.add(fCutAction);
            popupMenu.add(fCopyAction);
            popupMenu.add(fSelectAllAction);
            popupMenu.addSeparator();
            popupMenu.add(fEvaluateAction);
            popupMenu.add(fShowOutputAction);
            int row = rowAtPoint(e.getPoint());
            // A new action is built for each popup. It is bound to the row under the mouse, not to
            // the selection. Clicking below the last row gives -1.
            popupMenu.add(new ToggleErrorAction(row));
            popupMenu.add(fCreateMFileAction);
            popupMenu.addSeparator();
            popupMenu.add(deleteAction);
            popupMenu.add(fClearAction);
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }


    /**
     * Drag and Drop implementation.  Handles drag and drop, constructing transferable
     * objects to the target.
     */
    private class DragListener implements DragGestureListener, DragSourceListener, DropTargetListener {

        public void dragGestureRecognized(DragGestureEvent e) {
            // Return if no rows are selected
            if (getSelectedRowCount() == 0) {
                return;
            }

            String selectedString = getSelectedString();

            // Another empty case check
            if (selectedString == null || selectedString.length() == 0) {
                return;
            }

            // Construct a StringSelection transferable object
            StringSelection selection = new StringSelection(selectedString);
            // The transfer is plain text, newline-separated like a copy, with the drag image at
            // offset (0, 0).
            fDragSource.startDrag(e,
                    MJDragCursorUtilities.getCursor(1),
                    MJDragCursorUtilities.getMacImageToDrag(),
                    new Point(0, 0),
                    selection,
                    this);
        }


        public void dragEnter(DragSourceDragEvent e) {
            Cursor dragCursor = e.getDragSourceContext().getCursor();

            // If the drop action is not "copy" or the cursor differs from the drag cursor
            if (e.getUserAction() != DnDConstants.ACTION_COPY ||
                    !dragCursor.equals(MJDragCursorUtilities.getCursor(1))) {
                // Reset the cursor to the drag cursor
                dragCursor = MJDragCursorUtilities.getCursor(1);
                e.getDragSourceContext().setCursor(dragCursor);
            }
        }


        public void dragExit(DragSourceEvent e) {
            // Switches to a different drag cursor while the drag is outside any drop site.
            e.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
        }


        public void dragOver(DragSourceDragEvent e) {
            dragEnter(e);
        }


        // NOOP implementations to fulfill listener requirements
        public void dragDropEnd(DragSourceDropEvent e) {
        }


        public void dropActionChanged(DragSourceDragEvent e) {
        }


        // Drag-and-Drop NOOPs to Make This Drag Source Only
        public void dragEnter(DropTargetDragEvent dtde) {
        }


        public void dragExit(DropTargetEvent dte) {
        }


        public void dragOver(DropTargetDragEvent dtde) {
            // Reject all drops.
            dtde.rejectDrag();
        }


        public void drop(DropTargetDropEvent dtde) {
            // Reject all drops.
            dtde.rejectDrop();
        }


        public void dropActionChanged(DropTargetDragEvent dtde) {
            // Nothing to do here.
        }
    }


    /**
     * Table cell renderer for the repeat column.
     */
    private static class RepeatRenderer extends DefaultTableCellRenderer {

        RepeatRenderer() {
            setOpaque(false); // Make label transparent
            setIconTextGap(0); // Set gap between icon and text to be zero
            setHorizontalAlignment(SwingConstants.CENTER); // Show icons centered
        }


        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Get number of repetitions
            int repetitions = ((Integer) value).intValue();
            // A negative count marks an error. The icon replaces the count text entirely.
            if (repetitions < 0) {
                // The renderer is reused for every row, so both icon and text are reset on each
                // call.
                setText(null);
                setIcon(ERROR_ICON);
            } else {
                setIcon(null);

                // zero or 1 means don't print anything extra
                if (repetitions <= 1) {
                    setText(null);
                } else {
                    setText(repetitions + "x");
                }
            }

            return this;
        }
    }


    /**
     * Table cell renderer for the prompt column.
     */
    private static class PromptRenderer extends DefaultTableCellRenderer {

        PromptRenderer() {
            setOpaque(false); // Make label transparent
            setHorizontalAlignment(SwingConstants.RIGHT); // Justify prompts to the right
            setIconTextGap(0); // Set gap between icon and text to be zero

            // Create a border with insets to match what is used for
            // commands.
            setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 4));
        }


        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The table value is a prompt string.
            setText(value.toString());
            // The font is taken from the table on every call, so a changed table font reaches both
            // rendered cells and measurements.
            setFont(table.getFont());
            return this;
        }
    }


    /**
     * Table cell renderer for showing prompt and command control.  Controls
     * the look and feel of prompts, command strings, and selections.
     */
    private static class CommandRenderer extends StyledLabel implements TableCellRenderer {

        CommandRenderer() {
            // Ensure that display is opaque.
            setOpaque(true);

            // Set label to have some padding on the left, but none on the right.
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        }


        // This is the one place where we will determine what's to be displayed and how.
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // Cast the table cell value to a command record
            OutputCollection.CommandRecord record = (OutputCollection.CommandRecord) value;

            // The table value is just a command.
            setText(record.getCommandString());

            // Colorize if command is selected.
            TextStyleInfo textStyleInfo = null;
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());

            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());

                // Style ranges apply only to unselected rows, so their colours cannot override the
                // selection colours.
                textStyleInfo = record.getStyleInfo();
            }

            // Set the style ranges
            if (textStyleInfo == null) {
                // The ranges are cleared explicitly because this one label renders every row, and
                // a previous row's ranges would otherwise carry over.
                clearStyleRanges();
            } else {
                // This reads the record's style info again instead of using textStyleInfo, and
                // takes the ranges from that second read.
                setStyleRanges(record.getStyleInfo().getStyleRanges());
            }

            // Set font to that specified for the table
            setFont(table.getFont());

            return this;
        }
    }
}
