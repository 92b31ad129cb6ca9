/*
 * Contract for registering dialog close listeners, getting a continue action, and asking whether
 * the dialog was aborted.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

public interface DialogInteractionModel
{
    public void addListener(DialogCloseListener listener);

    public Runnable continueAction();

    public boolean isAborted();

    public interface DialogCloseListener
    {
        public void close(boolean close);
    }
}
