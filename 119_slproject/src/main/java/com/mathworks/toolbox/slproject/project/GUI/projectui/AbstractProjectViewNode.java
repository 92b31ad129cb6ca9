/*
 * Base for project view nodes: no toolstrip factories, always visible, and a set of disposables
 * added by subclasses that are all disposed together when the node is disposed.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractProjectViewNode implements ProjectViewNode {

    /**
     * CopyOnWriteArraySet lets dispose iterate while other threads add, and holds a disposable
     * added twice only once.
     */
    private final Collection<Disposable> fDisposables =
        new CopyOnWriteArraySet<Disposable>();

    public Collection<ProjectToolStripFactory> getToolStripFactories() {
        return Collections.emptyList();
    }

    public boolean isVisible() {
        return true;
    }

    public void dispose() {
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
        // Cleared so a second dispose call does not dispose the same objects again.
        fDisposables.clear();
    }

    protected void addDisposable(Disposable disposable) {
        fDisposables.add(disposable);
    }

}
