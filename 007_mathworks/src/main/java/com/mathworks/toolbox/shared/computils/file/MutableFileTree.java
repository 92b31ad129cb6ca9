package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.util.collections.CopyOnWriteList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MutableFileTree implements FileTree {
    private final Collection<Listener> fListeners = new CopyOnWriteList<>();

    private final File fRoot;
    /**
     * Volatile so that readers on other threads see a newly built tree. update swaps in the whole
     * tree at once.
     */
    private volatile FileTree fDelegate;

    public MutableFileTree(File root) {
        fRoot = root;
        fDelegate = new ImmutableFileTree(new ArrayList<>(), fRoot);
    }

    public void update(Iterable<File> fileTree) {
        fDelegate = new ImmutableFileTree(fileTree, fRoot);
        // Listeners run on the thread that calls update, after the new tree is already visible.
        broadcastChange();
    }

    private void broadcastChange() {
        for (Listener fListener : fListeners) {
            fListener.structureChanged();
        }
    }

    public void add(Listener listener) {
        fListeners.add(listener);
    }

    public void remove(Listener listener) {
        fListeners.remove(listener);
    }

    /**
     * Delegate to the most recently assigned tree
     *
     * Note this isn't threadsafe if you want to gather state from all these these calls since the delegate may have been
     * updated between calls.
     */
    @Override
    public Collection<File> getFolders() {
        return fDelegate.getFolders();
    }

    @Override
    public Collection<File> getChildren(File folder) {
        return fDelegate.getChildren(folder);
    }

    public interface Listener {
        void structureChanged();
    }
}
