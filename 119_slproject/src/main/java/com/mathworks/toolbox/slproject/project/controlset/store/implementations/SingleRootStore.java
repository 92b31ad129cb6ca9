/*
 * Decorator that keeps one top-level project open unless the project canvas factory reports
 * multi-instance mode; in that mode isInvalid is true and both overrides pass straight through. In
 * single mode, adding a project first removes each current top-level project. Top-level projects
 * handed out are wrapped so that stopping their control set removes the project from the store
 * instead of stopping the delegate.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSetDecorator;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.SuccessfullyLoadedProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class SingleRootStore extends ProjectStoreDecorator {

    private static boolean isInvalid() {
        return ProjectCanvasFactorySingleton.getInstance().isMultiInstance();
    }

    public SingleRootStore(ProjectStoreManager projectStore) {
        super(projectStore);
    }

    @Override
    public LoadedProject addTopLevelProject(File toAdd) throws ProjectException {
        if(isInvalid()) {
            return super.addTopLevelProject(toAdd);
        }
        for (LoadedProject topLevel : super.getTopLevelProjects()) {
            super.removeTopLevelProject(topLevel.getProjectRoot());
        }
        return convertToAutoRemovingProject(super.addTopLevelProject(toAdd));
    }

    @Override
    public Collection<LoadedProject> getTopLevelProjects() {
        if(isInvalid()) {
            return super.getTopLevelProjects();
        }
        // New wrappers are built on every call, so two calls return distinct objects for the same
        // underlying project.
        Collection<LoadedProject> convertedProjects = new ArrayList<>();
        for (LoadedProject cached : super.getTopLevelProjects()) {
            convertedProjects.add(convertToAutoRemovingProject(cached));
        }
        return convertedProjects;
    }

    private class AutoRemovingProjectControlSet extends ProjectControlSetDecorator {
        private AutoRemovingProjectControlSet(ProjectControlSet control) {
            super(control);
        }

        @Override
        public void stop() throws ProjectException {
            // stop is not forwarded to the delegate. Instead the project is removed through the
            // wrapped store, keyed by the delegate's project root.
            SingleRootStore.super.removeTopLevelProject(getDelegate().getProjectManager().getProjectRoot());
        }
    }

    private LoadedProject convertToAutoRemovingProject(LoadedProject cached) {
        return new SuccessfullyLoadedProject(new AutoRemovingProjectControlSet(cached.getProjectControlSet()));
    }
}
