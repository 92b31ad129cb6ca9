package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ValueUpdateRegistry is a convenience class that lets users register
 * ActionListeners so that they are notified when matlab workspace has changed.
 * 
 */
class ValueUpdateRegistry { 
    private static ActionListener sListener = null;
    
    private ValueUpdateRegistry() { }

    static {
        // Runs once when the class loads; all registered listeners share this single workspace
        // observer.
        MatlabWorkspaceListener.addWorkspaceChangeObserver(new InterestHandler());
    }

    /**
     * @param obs the ActionListener to add.
     */
    static synchronized void register(ActionListener obs) {
        if (obs == null) {
            return;
        }
        // The multicaster chains listeners, leaving sListener null once all are removed; null
        // listeners are ignored.
        sListener = AWTEventMulticaster.add(sListener, obs);
    }

    /**
     * @param obs the ActionListener to remove.
     */
    static synchronized void unregister(ActionListener obs) {
        if (obs == null) {
            return;
        }
        sListener = AWTEventMulticaster.remove(sListener, obs);
    }

    private static class InterestHandler implements WorkspaceObserver {
        public void workspaceUpdate(WorkspaceChange update, WhosInformation info) {
            final ActionListener listener = sListener;
            if (listener != null) {
                // The event id carries the change summary; the command string is always "FOO".
                listener.actionPerformed(new ActionEvent(this, update.summarizeAsInt(), "FOO"));
            }
        }
    }

}
