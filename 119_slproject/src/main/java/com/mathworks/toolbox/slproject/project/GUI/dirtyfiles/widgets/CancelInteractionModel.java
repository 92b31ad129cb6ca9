/*
 * Adds a cancel action that marks the model aborted, then calls close(false) on each listener;
 * nothing resets the flag afterwards.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelInteractionModel extends AbstractDialogInteractionModel
{
    private final AtomicBoolean fIsAborted;

    public CancelInteractionModel()
    {
        fIsAborted = new AtomicBoolean(false);
    }

    public Runnable cancelAction()
    {
        return new Runnable()
        {
            public void run()
            {
                // Set before notifying, so a listener that checks isAborted inside close already
                // sees true.
                fIsAborted.set(true);
                for (DialogCloseListener listener : fListeners) {
                    listener.close(false);
                }
            }
        };
    }

    public boolean isAborted()
    {
        return fIsAborted.get();
    }
}
