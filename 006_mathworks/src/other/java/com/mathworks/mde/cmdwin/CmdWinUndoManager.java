package com.mathworks.mde.cmdwin;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Single instance shared through getInstance, listening to both undoable edits and document
 * changes. Each undo step is a CWCompoundEdit that is added to the manager while still open and
 * collects document edits as they arrive.
 */
class CmdWinUndoManager extends UndoManager implements DocumentListener
{
    private static CWCompoundEdit sCompoundEdit = null;
    private static UndoableEditListener sUndoListener = null;
    private static CmdWinDocument sCWDoc;
    private static XCmdWndView sCWView;
    private static Action sUndoAction;
    private static Action sRedoAction;
    private static boolean sGroupEdit = false;
    private static CmdWinUndoManager sCmdWinUndoManager = null;

        /**
         * The static fields are set only here, so the first getInstance call with arguments fixes
         * the document, view and actions for all later calls.
         */
        private CmdWinUndoManager( CmdWinEditorKit cwkit, CmdWinDocument cwDoc, XCmdWndView cwView)
        {
            sCWDoc = cwDoc;
            sCWView = cwView;
            sUndoAction = CmdWinEditorKit.getActionByName("undo-action");
            sRedoAction = CmdWinEditorKit.getActionByName("redo-action");
            sCWDoc.addUndoableEditListener(this);
            sCWDoc.addDocumentListener(this);

            reset();
        }

        public void changedUpdate( final DocumentEvent e)
        {
            insertUpdate(e);
        }

        private void endEdit()
        {
            // An open compound with no edits is kept rather than ended, so no empty undo steps are
            // added.
            if (sCompoundEdit.isDirty() || !sCompoundEdit.isInProgress())
            {
                sCompoundEdit.end();
                if (canRedo())
                {
                    sCompoundEdit.die();
                }
                // A fresh open compound follows the ended one, so later edits always have a step
                // to join.
                startEdit();
            }
        }

        void endEditGroup()
        {
            endEdit();
            sGroupEdit = false;
            setEnablement();
        }

        static CmdWinUndoManager getInstance()
        {
            // null until the three-argument getInstance has run once.
            return sCmdWinUndoManager;
        }

        static CmdWinUndoManager getInstance(CmdWinEditorKit cwkit, CmdWinDocument cwDoc, XCmdWndView cwView)
        {
            if (sCmdWinUndoManager == null)
            {
                sCmdWinUndoManager = new CmdWinUndoManager(cwkit, cwDoc, cwView);
            }
            return sCmdWinUndoManager;
        }

        public void insertUpdate( final DocumentEvent e)
        {
            setEnablement();
        }

        private DocumentEvent.EventType fPreviousType = null;
        private boolean isSignificantChange(AbstractDocument.DefaultDocumentEvent event)
        {
            // During a group edit every change joins the current compound.
            if (sGroupEdit)
            {
                return false;
            }
            boolean significant = true;
            if (!sCompoundEdit.isInProgress())
            {
                // No edit in progress
            }
            else if (event.getType() != fPreviousType)
            {
                // The previous edit was a different type from this one (e.g. insert vs. remove)
                fPreviousType = event.getType();
            }
            else
            {
                int previousOffset = sCompoundEdit.getOffsetOfPreviousEdit();
                int offsetDifference = 0;
                if (previousOffset != -1)
                {
                    offsetDifference = previousOffset - event.getOffset();
                }
                // Same-type edits of at most one character, within one offset of the previous
                // edit, join the current compound. Example: inserts at 10 then 11 differ by -1, so
                // a typing run becomes one undo step. A change of edit type starts a new one.
                if (event.getLength() <= 1 && Math.abs(offsetDifference) <= 1)
                {
                    // Insert or removal of a single character at the same location as previous edit.
                    // We make an exception for single character edits to occur within a single
                    // CompoundEdit.  This allows a long series of single-character insertions
                    // to be treated as one CompoundEdit.
                    significant = false;
                }
            }

            return significant;
        }

        public void removeUpdate( final DocumentEvent e)
        {
            insertUpdate(e);
        }

        void reset()
        {
            // History is cleared only when no compound exists yet, the current one holds edits or
            // earlier steps exist, so repeated resets on a clean state do nothing.
            if ((sCompoundEdit == null) || sCompoundEdit.isDirty() || edits.size() > 1)
            {
                discardAllEdits();
                startEdit();
                setEnablement();
            }
        }

        private void setEnablement()
        {
            // modify enabledness of the undo and redo actions based on the undo and redo list
            sUndoAction.setEnabled( canUndo());
            sRedoAction.setEnabled(canRedo());
        }

        private void startEdit()
        {
            sCompoundEdit = new CWCompoundEdit();
            addEdit(sCompoundEdit);
        }

        // While a group edit is active, every change joins the current compound edit.
        void startEditGroup()
        {
            endEdit();
            sGroupEdit = true;
        }

        public void undoableEditHappened(final UndoableEditEvent undoableEditEvent)
        {
            // The cast requires the document to report AbstractDocument.DefaultDocumentEvent
            // edits.
            AbstractDocument.DefaultDocumentEvent aEvent = (AbstractDocument.DefaultDocumentEvent)undoableEditEvent.getEdit();
            // An edit that cannot be undone discards the whole undo and redo history.
            if (!aEvent.canUndo())
            {
                // Do not register this edit since we can't undo it
                reset();
            }
            else
            {
                boolean isSigChange = isSignificantChange(aEvent);
                // A significant change closes the current step first, so this edit opens a new
                // one.
                if (isSigChange)
                {
                    endEdit();
                }
                sCompoundEdit.addEdit(undoableEditEvent.getEdit());
                setEnablement();
            }
        }

        private class CWCompoundEdit extends CompoundEdit
        {
            boolean checkingIfICan = false;
            int fPrevious = -1;

            public boolean isDirty()
            {
                return super.edits.size() > 0;
            }

            public boolean canUndo()
            {
                // CompoundEdit refuses undo and redo while in progress. Reporting not in progress
                // during these checks lets the still-open compound be undone or redone.
                checkingIfICan = true;
                boolean result = super.canUndo();
                checkingIfICan = false;

                return result;
            }
            public boolean canRedo()
            {
                checkingIfICan = true;
                boolean result = super.canRedo();
                checkingIfICan = false;

                return result;
            }

            int getOffsetOfPreviousEdit()
            {
                // Offset of the most recent edit, or -1 when there is none; used by the
                // single-character grouping rule.
                AbstractDocument.DefaultDocumentEvent aDD = (AbstractDocument.DefaultDocumentEvent) lastEdit();
                if (aDD != null)
                {
                    return aDD.getOffset();
                }
                else
                {
                    return -1;
                }
            }

            public boolean isInProgress()
            {
                if (checkingIfICan)
                {
                    return false;
                }
                return super.isInProgress();
            }

            public void redo() throws CannotUndoException
            {
                int nextCaret = -1;
                UndoableEdit ude = lastEdit();
                if (ude instanceof AbstractDocument.DefaultDocumentEvent)
                {
                    AbstractDocument.DefaultDocumentEvent aDD = (AbstractDocument.DefaultDocumentEvent) ude;
                    // After redo, the caret goes to the last edit's offset plus its length.
                    nextCaret = aDD.getOffset() + aDD.getLength();
                }

                super.redo();

                // Must come after we've done the edit since this will update the syntax highlighting
                sCWDoc.syntaxUpdate();

                if (nextCaret != -1)
                {
                    Caret caret = sCWView.getCaret();
                    // The caret moves only when it is an XCaret.
                    if (caret instanceof XCaret)
                    {
                        caret.setDot(nextCaret);
                    }
                }
            }

            public void undo() throws CannotUndoException
            {
                int nextCaret = -1;
                // The caret target is the first edit's offset plus its length.
                if (edits.size() > 0)
                {
                    // We undo from the end to the beginning, so use the positioning of the first one...
                    UndoableEdit ude = (UndoableEdit) edits.elementAt(0);
                    if (ude instanceof AbstractDocument.DefaultDocumentEvent)
                    {
                        AbstractDocument.DefaultDocumentEvent aDD = (AbstractDocument.DefaultDocumentEvent) ude;
                        nextCaret = aDD.getOffset() + aDD.getLength();
                    }
                }
                super.undo();
                // Ending the compound after undo stops new edits from joining a step that has been
                // undone.
                end();

                // Must come after we've done the edit since this will update the syntax highlighting
                sCWDoc.syntaxUpdate();

                if (nextCaret != -1)
                {
                    Caret caret = sCWView.getCaret();
                    if (caret instanceof XCaret)
                    {
                        caret.setDot(nextCaret);
                    }
                }
            }
        }

}
