/*
 * Process-wide holder of extension factories and view node factories, both filled from the
 * ImplementorsCache when the singleton is built. After that, extension factories can be added or
 * removed at run time, while view factories have no mutators. Both getters return a new ArrayList
 * snapshot, so callers can iterate or modify the result without affecting the stored lists.
 */
package com.mathworks.toolbox.slproject.project.extensions;

import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNodeFactory;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class OsgiProjectExtensionProvider {

    /**
     * Created eagerly when the class initializes, so the cache lookups in the constructor run at
     * that point.
     */
    private static final OsgiProjectExtensionProvider INSTANCE = new OsgiProjectExtensionProvider();

    public static OsgiProjectExtensionProvider getInstance() {
        return INSTANCE;
    }

    private final Collection<ProjectExtensionFactory> fExtensionFactories;
    private final Collection<ProjectViewNodeFactory> fViewFactories;

    private OsgiProjectExtensionProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();
        // CopyOnWriteArrayList lets add and remove run while other threads copy the list in the
        // getters, without ConcurrentModificationException.
        fExtensionFactories = new CopyOnWriteArrayList<ProjectExtensionFactory>();
        fExtensionFactories.addAll(cache.getImplementors(ProjectExtensionFactory.class));
        fViewFactories = new CopyOnWriteArrayList<ProjectViewNodeFactory>();
        fViewFactories.addAll(cache.getImplementors(ProjectViewNodeFactory.class));
    }

    public void addExtensionFactory(ProjectExtensionFactory factory) {
        fExtensionFactories.add(factory);
    }

    public void removeExtensionFactory(ProjectExtensionFactory factory) {
        fExtensionFactories.remove(factory);
    }

    public Collection<ProjectExtensionFactory> getExtensionFactories() {
        return new ArrayList<ProjectExtensionFactory>(fExtensionFactories);
    }

    public Collection<ProjectViewNodeFactory> getViewFactories() {
        return new ArrayList<ProjectViewNodeFactory>(fViewFactories);
    }
}
