/*
 * Fans each check runner callback out to every listener in a group, in the order they were added,
 * so the group can be registered once and its members changed later.
 */
package com.mathworks.toolbox.slproject.project.upgrade.util;

import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A composite {@link CheckRunner.Listener} that wraps a collection of them. Listeners can be
 * added and removed from the group.
 */
public class CheckRunnerGroupListener implements CheckRunner.Listener {

    /**
     * Copy-on-write, so a member may be added or removed while a callback loop runs; that loop
     * keeps using the snapshot it started with.
     */
    private final Collection<CheckRunner.Listener> fListeners = new CopyOnWriteArrayList<CheckRunner.Listener>();

    /**
     * Duplicates are kept: a listener added twice is called twice per event, and one
     * removeListener call removes only its first copy.
     */
    public void addListener(CheckRunner.Listener listener) {
        fListeners.add(listener);
    }

    public void removeListener(CheckRunner.Listener listener) {
        fListeners.remove(listener);
    }

    /**
     * A member that throws stops the loop; later members miss that callback and the exception
     * reaches the caller.
     */
    @Override
    public void runningCheckOn(File file) {
        for (final CheckRunner.Listener listener : fListeners) {
            listener.runningCheckOn(file);
        }
    }

    @Override
    public void runningFixOn(File file) {
        for (final CheckRunner.Listener listener : fListeners) {
            listener.runningFixOn(file);
        }
    }

    @Override
    public void ranAnalysisOn(File file) {
        for (final CheckRunner.Listener listener : fListeners) {
            listener.ranAnalysisOn(file);
        }
    }

    @Override
    public void ranUpgradeOn(File file) {
        for (final CheckRunner.Listener listener : fListeners) {
            listener.ranUpgradeOn(file);
        }
    }
}
