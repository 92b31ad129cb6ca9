/*
 * Keeps a list of dialog close listeners and hands out a continue action that, when run, calls
 * close(true) on every listener registered so far; subclasses decide isAborted.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractDialogInteractionModel implements DialogInteractionModel
{
    protected final Collection<DialogCloseListener> fListeners;

    public AbstractDialogInteractionModel()
    {
        // Copy-on-write lets listeners be added during an action's loop without a
        // ConcurrentModificationException.
        fListeners = new CopyOnWriteArrayList<DialogCloseListener>();
    }

    public void addListener(DialogCloseListener listener)
    {
        fListeners.add(listener);
    }

    public Runnable continueAction()
    {
        return new Runnable()
        {
            public void run()
            {
                for (DialogCloseListener listener : fListeners) {
                    listener.close(true);
                }
            }
        };
    }
}
