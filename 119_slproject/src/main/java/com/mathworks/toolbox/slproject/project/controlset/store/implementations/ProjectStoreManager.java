/*
 * Extends ProjectStore with the operations the decorators need. These are: lookup of a loaded
 * project by root file, bulk add and remove of entries keyed by root, a walk over the hierarchy
 * with a Processor, and a map from each loaded project to a collection of loaded projects.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Processor;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface ProjectStoreManager extends ProjectStore {
    public LoadedProject getEntry(File key) throws ProjectException;

    public void addEntriesToStore(Map<File, LoadedProject> newEntries) throws ProjectException;

    public void removeEntriesFromStore(Collection<File> keys) throws ProjectException;

    public void traverseHierarchy(Processor runOnControlSet) throws ProjectException;

    public Map<LoadedProject, Collection<LoadedProject>> getConnectivity();

}
