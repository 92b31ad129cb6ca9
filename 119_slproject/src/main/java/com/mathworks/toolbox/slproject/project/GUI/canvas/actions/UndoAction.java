/*
 * Toolbar undo action that calls undo on an Undoable a fixed number of times per click, running
 * the loop on the project executor. It begins disabled. Each onStateChange callback checks whether
 * the undo state is READY on a SwingWorker background thread and applies the result to the enabled
 * flag in done, on the event thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.UndoableListener;
import com.mathworks.toolbox.slproject.project.undo.UndoableState;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.widgets.desk.Desktop;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingWorker;

/**
 * Action for undoing an undoable's action
 */
public class UndoAction extends MJAbstractAction implements UndoableListener
{
    private final Undoable fUndoable;
    /**
     * Steps undone per click; with zero or less, the loop body never runs.
     */
    private final int fTimes;
    private final ExceptionHandler fExceptionHandler;

    public UndoAction(final Undoable undoable,
                      final int times,
                      final ExceptionHandler exceptionHandler)
    {
        super(Desktop.getString(null, "action.Undo"));

        fUndoable = undoable;
        fTimes = times;
        fExceptionHandler = exceptionHandler;
        putValue(Action.LARGE_ICON_KEY, IconEnumerationUtils.getIcon("/com/mathworks/common/icons/resources/", "undo_ts_16.png"));
        setEnabled(false);
    }

    public void actionPerformed(final ActionEvent ignored)
    {
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                // A ProjectException aborts the remaining steps. Undos already done are kept, and
                // the exception is passed to the handler.
                try
                {
                    for (int i = 0; i < fTimes; i++)
                    {
                        fUndoable.undo();
                    }
                }
                catch (ProjectException e)
                {
                    fExceptionHandler.handle(e);
                }
            }
        });
    }

    public void onStateChange()
    {
        // The state read happens off the event thread; done then sets the enabled flag on it.
        new SwingWorker<Boolean, Object>()
        {
            protected Boolean doInBackground() throws Exception
            {
                return fUndoable.getUndoState() == UndoableState.READY;
            }

            protected void done()
            {
                try
                {
                    // If doInBackground failed, get throws. The failure is logged and the enabled
                    // flag is not changed.
                    setEnabled(get());
                }
                catch (Exception e)
                {
                    ProjectExceptionHandler.logException(e);
                }
            }
        }.execute();
    }
}
