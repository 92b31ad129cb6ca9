/*
 * Passes each view-node notification on to every registered listener, so one notifier can be given
 * to a node while several parties react to it. Each callback walks the listener list in the order
 * listeners were added. getContext does not delegate and returns the context given at
 * construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectViewNodeNotifierGroup implements ProjectViewNode.Notifier {
    /**
     * Copy-on-write, so a listener added during a broadcast does not disturb the loop already
     * running; that loop sees the list as it was when it began.
     */
    private final Collection<ProjectViewNode.Notifier> fListeners = new CopyOnWriteArrayList<ProjectViewNode.Notifier>();
    private final ViewContext fComponentHandler;

    public ProjectViewNodeNotifierGroup(ViewContext handler) {
        fComponentHandler = handler;
    }

    public void addListener(final ProjectViewNode.Notifier listener) {
        fListeners.add(listener);
    }

    public void pathChanged() {
        for (final ProjectViewNode.Notifier notifier : fListeners) {
            notifier.pathChanged();
        }
    }

    public void iconChanged() {
        for (final ProjectViewNode.Notifier notifier : fListeners) {
            notifier.iconChanged();
        }
    }

    public void toolStripsChanged() {
        for (final ProjectViewNode.Notifier notifier : fListeners) {
            notifier.toolStripsChanged();
        }
    }

    public void requestDisplay() {
        for (final ProjectViewNode.Notifier notifier : fListeners) {
            notifier.requestDisplay();
        }
    }

    public void visibilityChanged() {
        for (final ProjectViewNode.Notifier notifier : fListeners) {
            notifier.visibilityChanged();
        }
    }

    public ViewContext getContext() {
        return fComponentHandler;
    }
}
