/*
 * Holds a process-wide current project control set for the MATLAB API. When none is set, it falls
 * back to the first loaded top-level project.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public class MatlabAPICurrentContext {

    /**
     * Null means no override is set; the AtomicReference lets set swap in a value and return the
     * old one in a single atomic step.
     */
    private static final AtomicReference<ProjectControlSet> sCurrentContext = new AtomicReference<>(null);

    /**
     * Returns the value it replaced, so a caller can restore it afterwards; passing null removes
     * the override.
     */
    public static ProjectControlSet set(ProjectControlSet projectControlSet) {
        return sCurrentContext.getAndSet(projectControlSet);
    }

    public static ProjectControlSet get() {
        ProjectControlSet projectControlSet = sCurrentContext.get();
        if (projectControlSet != null) {
            return projectControlSet;
        }
        // The fallback takes the first project in the store's iteration order; if no project is
        // loaded either, null is returned.
        Collection<LoadedProject> projects = SingletonProjectStore.getInstance().getTopLevelProjects();
        if (! projects.isEmpty()) {
            Iterator<LoadedProject> it = projects.iterator();
            return it.next().getProjectControlSet();
        }
        return projectControlSet;
    }
}
