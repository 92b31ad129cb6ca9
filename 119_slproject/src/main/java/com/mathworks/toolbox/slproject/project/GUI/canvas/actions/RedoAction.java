/*
 * Toolbar redo action that calls redo on an Undoable a fixed number of times per click, on the
 * project executor. It starts disabled. Each onStateChange callback reads the redo state on a
 * SwingWorker background thread and then sets the enabled flag in done, on the event thread.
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
 * Action for redoing the previous undone undoable's action
 */
public class RedoAction extends MJAbstractAction implements UndoableListener
{
    private final Undoable fUndoable;
    /**
     * Number of redo steps per click; zero or a negative value makes a click do nothing.
     */
    private final int fTimes;
    private final ExceptionHandler fExceptionHandler;

    public RedoAction(final Undoable undoable,
                      final int times,
                      final ExceptionHandler exceptionHandler)
    {
        super(Desktop.getString(null, "action.Redo"));
        fUndoable = undoable;
        fTimes = times;
        fExceptionHandler = exceptionHandler;
        putValue(Action.LARGE_ICON_KEY, IconEnumerationUtils.getIcon("/com/mathworks/common/icons/resources/", "redo_ts_16.png"));
        setEnabled(false);
    }

    public void actionPerformed(final ActionEvent ignored)
    {
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                // The first ProjectException ends the loop. Steps already redone stay redone, and
                // only that exception reaches the handler.
                try
                {
                    for (int i = 0; i < fTimes; i++)
                    {
                        fUndoable.redo();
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
        // Reading the redo state happens in the background, while setEnabled is applied in done on
        // the event thread.
        new SwingWorker<Boolean, Object>()
        {
            protected Boolean doInBackground() throws Exception
            {
                return fUndoable.getRedoState() == UndoableState.READY;
            }

            protected void done()
            {
                try
                {
                    // get rethrows any failure from doInBackground. In that case the failure is
                    // logged and the enabled flag keeps its previous value.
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
