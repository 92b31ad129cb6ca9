/*
 * Base class for the store decorators: every ProjectStoreManager method forwards unchanged to the
 * wrapped store. Subclasses override only the calls they alter and reach the next store through
 * super, so decorators can be stacked with each wrapping the one below. Because listener
 * registration is forwarded too, store events are raised by the wrapped store, not by the
 * decorator itself.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.cmlinkutils.types.Change;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Processor;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class ProjectStoreDecorator implements ProjectStoreManager {
    /**
     * The next store in the chain. It is set once in the constructor, and every forwarded call
     * ends here; the constructor does not check it for null.
     */
    private final ProjectStoreManager fProjectStore;

    public ProjectStoreDecorator(ProjectStoreManager projectStore) {
        fProjectStore = projectStore;
    }

    @Override
    public Collection<LoadedProject> getTopLevelProjects() {
        return fProjectStore.getTopLevelProjects();
    }

    @Override
    public LoadedProject removeTopLevelProject(File topLevelProject) throws ProjectException {
        return fProjectStore.removeTopLevelProject(topLevelProject);
    }

    @Override
    public LoadedProject getEntry(File key) throws ProjectException {
        return fProjectStore.getEntry(key);
    }

    @Override
    public void addEntriesToStore(Map<File, LoadedProject> newEntries) throws ProjectException {
        fProjectStore.addEntriesToStore(newEntries);
    }

    @Override
    public void removeEntriesFromStore(Collection<File> toRemove) throws ProjectException {
        fProjectStore.removeEntriesFromStore(toRemove);
    }

    /**
     * Listeners are registered on the wrapped store, so this decorator keeps no listener list of
     * its own.
     */
    @Override
    public void addListener(ProjectStore.Listener listener) {
        fProjectStore.addListener(listener);
    }

    @Override
    public void removeListener(ProjectStore.Listener listener) {
        fProjectStore.removeListener(listener);
    }

    @Override
    public Change<LoadedProject> refresh() throws ProjectException {
        return fProjectStore.refresh();
    }

    @Override
    public LoadedProject addTopLevelProject(File toAdd) throws ProjectException {
        return fProjectStore.addTopLevelProject(toAdd);
    }

    @Override
    public void traverseHierarchy(Processor runOnControlSet) throws ProjectException {
        fProjectStore.traverseHierarchy(runOnControlSet);
    }

    @Override
    public Map<LoadedProject,Collection<LoadedProject>> getConnectivity() {
        return fProjectStore.getConnectivity();
    }
}
