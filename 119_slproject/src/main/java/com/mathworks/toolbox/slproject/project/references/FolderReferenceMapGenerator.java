package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates various mappings between reference locations and the {@link FolderReference}s
 * themselves for ease of lookups.
 * 
 */
public class FolderReferenceMapGenerator<T extends FolderReference> {

    final private FolderReferenceManager<T> fFolderReferenceManager;

    public FolderReferenceMapGenerator(FolderReferenceManager<T> folderReferenceManager) {
        fFolderReferenceManager = folderReferenceManager;
    }

    /**
     * Generates a map of absolute reference {@link File} locations to the
     * respective {@link FolderReference}s having the locations.
     * 
     * @return the reference map.
     * @throws ProjectException if there was a problem reading the references.
     */
    public Map<File, Collection<T>> generateReferenceMap() throws ProjectException {
        // Keys are getLocation() values as returned, not canonicalised. Several references can
        // share one location, so each key maps to a list.
        Map<File, Collection<T>> referenceMap = new HashMap<File, Collection<T>>();
        for (T reference : fFolderReferenceManager.getReferences()) {
            File referenceLocation = reference.getLocation();
            Collection<T> references = referenceMap.get(referenceLocation);
            if (references == null) {
                references = new ArrayList<T>();
            }
            references.add(reference);
            referenceMap.put(referenceLocation, references);
        }
        return referenceMap;
    }

    /**
     * Finds associated {@link FolderReference}s for the specified resolved reference
     * {@link File} locations.
     * 
     * @param resolvedReferences the locations to look up.
     * @return the matching {@link FolderReference} instances.
     * @throws ProjectException if there was a problem reading the references.
     */
    public Collection<T> lookup(Collection<File> resolvedReferences) throws ProjectException {
        // The map is rebuilt on every call. Lookup keys must equal the stored locations exactly
        // under File.equals, and locations with no reference contribute nothing.
        Map<File, Collection<T>> referenceMap = generateReferenceMap();

        Collection<T> matchedReferences = new ArrayList<T>();
        for (File referenceLocation : resolvedReferences) {
            Collection<T> references = referenceMap.get(referenceLocation);
            if (references != null) {
                matchedReferences.addAll(references);
            }
        }

        return matchedReferences;
    }

    /**
     * Creates a {@link FolderReference} to {@link ProjectControlSet} map for the
     * references whose projects are loaded.
     * 
     * @return the map.
     * @throws ProjectException if there was a problem generating the map.
     */
    public Map<T, ProjectControlSet> generateControlSetMap() throws ProjectException {
        ProjectStoreManager storeManager = SingletonProjectStore.getInstance();
        Collection<T> references = fFolderReferenceManager.getReferences();
        Map<T, ProjectControlSet> controlSetMap = new HashMap<T, ProjectControlSet>();

        // Only references whose project is loaded and has a control set appear in the result.
        for (T folderReference : references) {
            try {
                // The project store is keyed by the canonical folder, not by getLocation() as
                // stored.
                LoadedProject loadedProject = storeManager.getEntry(folderReference.getLocation().getCanonicalFile());
                if (loadedProject != null) {
                    ProjectControlSet projectControlSet = loadedProject.getProjectControlSet();
                    if (projectControlSet != null) {
                        controlSetMap.put(folderReference, projectControlSet);
                    }
                }
            } catch (Exception problemWithThisReference) {
                // A failure for one reference is logged and skipped, so the others still make it
                // into the map.
                ProjectExceptionHandler.logException(problemWithThisReference);
            }
        }

        return controlSetMap;
    }
}
