package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.text.VerticalLinePainter;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;

/**
 * Handles drag and drop for the Command Window, both as the drag source and as the drop target.
 * State is kept in static fields, so the single instance from getInstance serves every event.
 */
public class CWDragDropImpl implements DropTargetListener, DragGestureListener, DragSourceListener
{
    private int fAction = 0;
    private static XCmdWndView sCWView;
    private static CmdWinDocument sDoc;
    private static CWDragDropImpl sImpl;
    /**
     * True from the source-side dragEnter until dragDropEnd. drop() uses it to tell a drag of this
     * view's own selection from one that comes from elsewhere.
     */
    private boolean fIsDragSource = false;
    /**
     * Set by the first target-side dragEnter and cleared only by dragExit or drop. While it is
     * set, any further dragEnter is rejected.
     */
    private static boolean sDragEntered = false;
    private static Highlighter.HighlightPainter sVerticalPainter =  new VerticalLinePainter();
    protected Object fTokenHighlightKey;

    private CWDragDropImpl(XCmdWndView cwView) {
        // cwView has already been created.
        sCWView = cwView;
        sDoc = CmdWinDocument.getInstance();
        // The new object stores itself here. getInstance returns this field, not the result of
        // new.
        sImpl = this;
    }

    /**
     * Only the view passed on the first call is used. Later cwView arguments are ignored once an
     * instance exists.
     */
    static CWDragDropImpl getInstance(XCmdWndView cwView) {
        if (sImpl == null) {
            new CWDragDropImpl(cwView);
        }
        return sImpl;
    }

    static boolean getDragEntered() {
        return sDragEntered;
    }

    /**
     * Inserts input string at the passed in docPos, on the command line if
     * inserted at/in front of the prompt and updates the caret's location.
     * @param docPos the document position in the Command Window
     * @param s the string to insert
     */
    private void insertDropString(int docPos, String s)
    {
        try {
            // A drop on or before the prompt goes to the end of the prompt line, so text above the
            // command line is never edited.
            if (sDoc.isInOrBeforeThePrompt(docPos)) {
                //Paste out near the end of the prompt.
                sDoc.insertString(sDoc.getPromptLineEndOffset(true), s, null);
                sCWView.getCaret().setDot(sDoc.getPromptLineEndOffset(true));
            } else {
                //Drop on the line where the drop occurred and update caret
                //location to just after inserted string.
                sDoc.insertString(docPos, s, null);
                // The caret is placed just after the inserted text. For example, dropping "abc" at
                // 10 leaves the dot at 13.
                sCWView.getCaret().setDot(docPos + s.length());
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

   /**
    * Starts dragging the selected text for copy or move gestures.
    */
    public void dragGestureRecognized(DragGestureEvent event) {
        int dragAction = event.getDragAction();
        // Only copy and move gestures start a drag. Any other action returns before a cursor or
        // payload is built.
        if (dragAction != DnDConstants.ACTION_COPY && dragAction != DnDConstants.ACTION_MOVE) {
            return;
        }

        Cursor cursor;
        switch (event.getDragAction()) {
            case DnDConstants.ACTION_COPY:
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                break;
            case DnDConstants.ACTION_MOVE:
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                break;
            default:
                return;
        }

        // The payload is the current selection as plain text. On a successful move, dragDropEnd
        // cuts whatever is selected at that time.
        Transferable selection = new StringSelection(sCWView.getSelectedText());

        // start the drag operation; failures are ignored.
        try {
            sCWView.getDragSource().startDrag(event, cursor, selection, this);
        } catch (Exception e) { }
    }

    /**
     * Required method by DragSourceListener interface
     * @param event DragSourceDragEvent
     */
    public void dragEnter(DragSourceDragEvent event)
    {
        // The src could also be from another JVM, in which case is will not be
        // this one.
        fIsDragSource = true;
        fAction = event.getUserAction();

        Cursor cursor = null;
        Cursor currentCursor = event.getDragSourceContext().getCursor();

        // The cursor is replaced only when it differs from the one for the current action. Any
        // other action gets the copy cursor.
        switch (event.getUserAction()) {
            case DnDConstants.ACTION_MOVE:
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE)) ) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                }
                break;
            case DnDConstants.ACTION_COPY:
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)) ) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                }
                break;
            default:
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                break;
        }

        if (cursor != null) {
            event.getDragSourceContext().setCursor(cursor);
        }

    } // dragEnter(DragSourceDragEvent dsde)

    /**
     * Required method by DragSourceListener interface
     * @param event DragSourceEvent
     */
    public void dragExit(DragSourceEvent event)
    {
        event.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }

    /**
     * Required method by DragSourceListener interface
     * @param event DragSourceDragEvent
     */
    public void dragOver(DragSourceDragEvent event)
    {
        fAction = event.getUserAction();

        Cursor cursor = null;
        Cursor currentCursor = event.getDragSourceContext().getCursor();

        // Same cursor rule as dragEnter, applied on every move of the pointer.
        switch (event.getUserAction()) {
            case DnDConstants.ACTION_MOVE:
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE)) ) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                }
                break;
            case DnDConstants.ACTION_COPY:
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)) ) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                }
                break;
            default:
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                break;
        }

        if (cursor != null) {
            event.getDragSourceContext().setCursor(cursor);
        }
    }

     /**
      * Required method by DragSourceListener interface
      */
     public void dropActionChanged(DragSourceDragEvent event)
     {
     }

    /**
     * Required method by DragSourceListener interface
     * @param event DragSourceDropEvent
     */
    public void dragDropEnd(DragSourceDropEvent event)
    {
        // does the drop action require anything be deleted and did things
        // go OK?
        if (event.getDropSuccess() && event.getDropAction() == DnDConstants.ACTION_MOVE) {
            // delete the selected text.
            Action cutAction = CmdWinEditorKit.getActionByName("Cut");
            // The text is removed through the editor's Cut action. If Cut is disabled, nothing is
            // deleted, although the drop succeeded.
            if (cutAction.isEnabled()) {
                cutAction.actionPerformed(new ActionEvent(sCWView, 0, null));
            }
            XCaret.dragDropEnd();
            clearHighlights();

        }
        // This is reset whether or not the drop succeeded, so the next drop is not mistaken for a
        // drag of this view's own selection.
        fIsDragSource = false;

     } // dragDropEnd(DragSourceDropEvent dsde)

    /**
     * Required method by DropTargetListener interface
     * @param event DropTargetDragEvent
     */
     public void dragEnter(DropTargetDragEvent event)
     {
        // Ensure we can't dnd into app more than once.  Get DnD unstuck.
        if (!sDragEntered) {
            // This is set before the flavors are checked. A rejected drag therefore still blocks
            // re-entry until dragExit or drop clears it.
            sDragEntered = true;

            if ( !event.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                 !event.isDataFlavorSupported(DataFlavor.plainTextFlavor) &&
                 !event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

                // Search the current flavors manually for plain unicode text.
                DataFlavor[] possibleFlavors = event.getCurrentDataFlavors();
                DataFlavor result = null;
                boolean foundFlavor = false;
                for ( int i = 0; i < possibleFlavors.length; i++ ) {
                    // A source may offer text/plain unicode without offering stringFlavor. A drag
                    // offering it is still accepted for copy or move.
                    foundFlavor = possibleFlavors[i].equals(DataFlavor.getTextPlainUnicodeFlavor());
                    if ( foundFlavor ) {
                        break;
                    }
                }
                if ( foundFlavor ) {
                    event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                    return;
                }
                event.rejectDrag();
                return;
            }

            // Only a file list without any text flavor is dropped as a copy.
            if ( !event.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                 !event.isDataFlavorSupported(DataFlavor.plainTextFlavor) ) {
                // Files are run, loaded or opened rather than moved, so only a copy is offered.
                event.acceptDrag(DnDConstants.ACTION_COPY);
                return;
            }

            event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        } else {
             event.rejectDrag();
        }
     }

     /**
      * Required by DropTargetListener interface
      * @param event DropTargetEvent
      */
     public void dragExit(DropTargetEvent event)
     {
         sDragEntered = false;
         clearHighlights();
     }

    /**
     * Required by DropTargetListener interface.
     * @param event The DropTargetDragEvent
     */
    public void dragOver(DropTargetDragEvent event)
    {
        int pos = sCWView.viewToModel(event.getLocation());
        // The marker is clamped to the end of the prompt line. This is the same place
        // insertDropString uses for drops on or before the prompt.
        if (!sDoc.isAfterThePrompt(pos))
            pos = sDoc.getPromptLineEndOffset(true);

        try {
            // The old marker is removed before the new one is added, so at most one insertion line
            // is shown.
            clearHighlights();

            // The highlight has zero width (pos, pos). VerticalLinePainter draws it as the
            // insertion marker.
            fTokenHighlightKey = sCWView.getHighlighter().addHighlight(pos, pos, sVerticalPainter);
        }
        catch (BadLocationException e) { Log.logException(e); }
    }

    /**
     * Clears previous highlights.
     */
    private void clearHighlights()
    {
        if (fTokenHighlightKey != null) {
            sCWView.getHighlighter().removeHighlight(fTokenHighlightKey);
            fTokenHighlightKey = null;
        }
    }

  /**
    * Responds to the drop event. The event carries the Transferable
    * with the data to be dropped, the coordinates of the drop point
    * and the requested drop action.
   */
    public void drop(DropTargetDropEvent event)
    {
        clearHighlights();
        // This is cleared here as well as in dragExit, so that the next drag can enter.
        sDragEntered = false;
        sDoc.setUserInitialized();

        int action;
        action = event.getDropAction();

        // When a source offers both text and a file list, text wins.
        if (event.isDataFlavorSupported(DataFlavor.stringFlavor)) {

            // Accept the action that the sender requested.
            if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
                event.acceptDrop(DnDConstants.ACTION_MOVE);
            } else if (event.getDropAction() == DnDConstants.ACTION_COPY) {
                event.acceptDrop(DnDConstants.ACTION_COPY);
            } else if (event.getDropAction() == DnDConstants.ACTION_COPY_OR_MOVE) {
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                event.rejectDrop();
                return;
            }

            Transferable transferable = event.getTransferable();
            String droppedText = null;
            try {
                droppedText = (String)transferable.getTransferData (DataFlavor.stringFlavor);
            }
            catch (UnsupportedFlavorException e) { Log.logException(e); }
            catch (IOException e) { Log.logException(e); }
            // Prompts are stripped and surrounding whitespace is trimmed, so text copied from
            // earlier command lines drops as bare commands.
            droppedText = Prompt.stripPrompts(droppedText).trim();

            Point myPoint = event.getLocation();
            int docPosition = sCWView.viewToModel(myPoint);

            int selStart = sCWView.getSelectionStart();
            int selEnd = sCWView.getSelectionEnd();
            // This branch covers this view's own drag with an empty selection, or a drop outside
            // the selection. A drop inside the selection falls to the last branch, which inserts
            // nothing.
            if (fIsDragSource && (selStart == selEnd || docPosition >= selEnd ||
                         docPosition < selStart) ) {

                // On initial drag from a line of current input.
                // force the action to be a COPY instead of a MOVE, b/c we can't
                // delete data from current input.
                if (!sDoc.isAfterThePrompt(selStart) || !sDoc.isAfterThePrompt(selEnd))
                    action = DnDConstants.ACTION_COPY;

                if (action == DnDConstants.ACTION_MOVE) {
                    int selLen = sCWView.getSelectedText().length();

                    // if droping after selection, then adjust new dot location.
                    if (docPosition >= selEnd) {
                        // Removing the selection shifts later positions left by its length. For
                        // example, with a selection of 20..25 and a drop at 40, the text is
                        // inserted at 35. The position is first clamped to the document length.
                        docPosition = Math.min(docPosition, sCWView.getDocument().getLength()) - selLen;
                    }

                    // delete the selected text.
                    try {
                        // The removal must come before the insertion, because docPosition has
                        // already been shifted to account for it.
                        sDoc.remove(selStart, selLen);
                    }
                    catch (BadLocationException e) { Log.logException(e); }
                }
                insertDropString(docPosition, droppedText);
            } else if (!fIsDragSource) {
                // check for selected text and delete it
                XCaret caret = (XCaret)sCWView.getCaret();
                caret.removeSelection();
                insertDropString(docPosition, droppedText);
            } else {
                // check for selected text and delete it
                ((XCaret)sCWView.getCaret()).removeSelection();
            }

            event.dropComplete(true);
            Window window = SwingUtilities.getWindowAncestor(CmdWin.getInstance());
            if (window != null) {
                window.toFront();
            }
            CmdWin.getInstance().requestFocus();

        } else if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

            // A file drop is always accepted as a copy, whatever action was requested.
            event.acceptDrop(DnDConstants.ACTION_COPY);

            Transferable transferable = event.getTransferable();

            //decode the files dropped onto the command window

            File[] files = null;
            try {
                files = MJDataFlavor.decodeJavaFileListFlavor(transferable);
            }
            catch (UnsupportedFlavorException e) { Log.logException(e); }
            catch (IOException e) { Log.logException(e); }
            if (files == null) {
                event.dropComplete(false);
                return;
            }

            for (int i = 0; i < files.length; i++){
                //build a command for each file and execute it in the
                //command window

                String filePath = files[i].getAbsolutePath();

                String cmdToBeEvaluated = null;

                // The checks run in this order: .m files are run, .mat files are loaded,
                // directories become the current folder, and anything else goes to uiopen. Each
                // path sits inside a single-quoted MATLAB literal, so single quotes in it are
                // quoted first.
                if (MLFileUtils.isMFile(filePath)) {
                    cmdToBeEvaluated = "run('" + StringUtils.quoteSingleQuotes(filePath) + "')";
                }

                else if (MLFileUtils.isMatFile(filePath)) {
                    cmdToBeEvaluated = "load('" + StringUtils.quoteSingleQuotes(filePath) + "')";
                }


                else if (files[i].isDirectory()) {
                    cmdToBeEvaluated = "cd('" + StringUtils.quoteSingleQuotes(filePath) + "')";
                }

                else {
                    cmdToBeEvaluated = "uiopen('" + StringUtils.quoteSingleQuotes(filePath) + "',1)";
                }

                 if (cmdToBeEvaluated != null) {
                    // One command is executed per file, in the order of the dropped list.
                    CmdWinMLIF.doExecuteCommand(cmdToBeEvaluated);
                 }
            }

            event.dropComplete(true);
            Window window = SwingUtilities.getWindowAncestor(CmdWin.getInstance());
            if (window != null) {
                window.toFront();
            }
            CmdWin.getInstance().requestFocus();

        } else {
            event.rejectDrop();
        }
    } // drop

    /**
    * Required method by DropTargetListener interface
     * @param event DropTargetDragEvent
    */
    public void dropActionChanged(DropTargetDragEvent event)
    {
    }
}
