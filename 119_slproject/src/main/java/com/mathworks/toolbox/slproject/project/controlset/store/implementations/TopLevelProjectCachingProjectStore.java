/*
 * During removeTopLevelProject the store freezes a snapshot of the top-level projects and of every
 * project in the connectivity map. getTopLevelProjects and getEntry answer from that snapshot
 * until the removal returns or throws. After that the snapshot is dropped and every listener added
 * here receives cacheUpdated. A refreshCompleted event also triggers cacheUpdated, but only when
 * no removal is running, so listeners get a single update at the end of a removal.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.util.collections.CopyOnWriteList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the top level projects and loaded entries while a top level project is being removed.
 */
public class TopLevelProjectCachingProjectStore extends ProjectStoreDecorator {

    /**
     * This is non-null only while a removal is in progress; it is volatile so other threads see it
     * being set and cleared.
     */
    private volatile Collection<LoadedProject> fTopLevelProjects = null;
    private final Map<File, LoadedProject> fLoadedProjects = new ConcurrentHashMap<File, LoadedProject>();
    private final Collection<Listener> fListeners = new CopyOnWriteList<Listener>();

    public TopLevelProjectCachingProjectStore(ProjectStoreManager projectStore) {
        super(projectStore);
        addListener(new AbstractProjectStoreListener() {
            @Override
            public void refreshCompleted() {
                    if (fTopLevelProjects == null) {
                        fListeners.forEach(Listener::cacheUpdated);
                    }
                }
            });
    }

    @Override
    public LoadedProject removeTopLevelProject(File topLevelProject) throws ProjectException {
        fTopLevelProjects = super.getTopLevelProjects();
        // The cache is keyed by project root. For example, with connectivity keys A, B and C,
        // getEntry on B's root keeps returning the cached B even after the wrapped store has
        // dropped it.
        super.getConnectivity().keySet().forEach(cached -> {
            LoadedProject prev = fLoadedProjects.put(cached.getProjectRoot(), cached);
        });
        try {
            return super.removeTopLevelProject(topLevelProject);
        }
        finally {
            fTopLevelProjects = null;
            fLoadedProjects.clear();
            fListeners.forEach(Listener::cacheUpdated);
        }
    }

    @Override
    public LoadedProject getEntry(File key) throws ProjectException {
        final LoadedProject cached = fLoadedProjects.get(key);
        return cached == null ? super.getEntry(key) : cached;
    }

    @Override
    public Collection<LoadedProject> getTopLevelProjects() {
        if (fTopLevelProjects == null) {
            return super.getTopLevelProjects();
        }
        // A fresh copy is returned on each call, so callers cannot alter the snapshot.
        return new ArrayList<LoadedProject>(fTopLevelProjects);
    }

    public void addListener(Listener listener) {
        super.addListener(listener);
        fListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        fListeners.remove(listener);
        super.removeListener(listener);
    }

}
