package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * This is a skeletal base implementation for the {@link FolderReferenceManager}s that use a
 * {@link MetadataManager} and related classes to implement their functionality.
 * 
 */
public abstract class FolderReferenceManagerBase<T extends FolderReference> implements FolderReferenceManager<T> {
    /**
     * Keys inside each reference's "Info" node: REF_KEY holds the stored path string, and TYPE_KEY
     * selects which ReferenceReader rebuilds it.
     */
    private static final String TYPE_KEY = "Type";
    private static final String REF_KEY = "Ref";

    private final ProjectMetadataManagerSet fProjectMetadataManagerSet;
    private final Collection<ReferenceReader<T>> fReferenceReaders;

    /**
     * The readers are copied, so later changes to the caller's collection have no effect. Their
     * order matters because read() uses the first reader that accepts a type.
     */
    protected FolderReferenceManagerBase(ProjectMetadataManagerSet projectMetadataManagerSet, Collection<ReferenceReader<T>> referenceReaders) {
        fProjectMetadataManagerSet = projectMetadataManagerSet;
        fReferenceReaders = new ArrayList<ReferenceReader<T>>(referenceReaders);
    }

    /**
     * @return the {@link MetadataPath} for the root of this type of {@link FolderReference}.
     */
    protected abstract MetadataPath getReferencesRootPath();

    /**
     * Performs any type-specific validation on the given {@link FolderReference} to be added.
     * Should throw an exception explaining how it fails validation, otherwise.
     * @param resolvedFolder the absolute {@link File} reference to be added.
     */
    protected abstract void validateReference(File resolvedFolder) throws ProjectException;

    /**
     * Throws an exception with a descriptive message stating that the given {@link File} cannot
     * be added as a reference because it is a duplicate entry.
     * @throws ProjectException always
     */
    protected abstract void throwDuplicateEntryException(File resolvedFolder) throws ProjectException;

    @Override
    public Collection<T> getReferences() throws ProjectException {
        // An undefined root means no references have been added yet. It yields an empty list, and
        // nothing is created by this read.
        MetadataPath referencesRootPath = getReferencesRootPath();
        final MetadataManager metadataManager = fProjectMetadataManagerSet.getMetadataManager();
        Lock readLock = metadataManager.getReadLock();
        readLock.lock();
        try {
            if (!metadataManager.isPathDefined(referencesRootPath)) {
                return Collections.emptyList();
            }

            Collection<T> references = new ArrayList<T>();
            for (MetadataPath childPath : metadataManager.getChildLocations(referencesRootPath)) {
                // Only children whose leaf type is "Reference" are entries. Other children under
                // the root are skipped.
                if (!childPath.getLeaf().getType().equals("Reference")) {
                    continue;
                }
                T reference = read(childPath, metadataManager);
                // read() returns null when no reader supports the stored type, so such entries are
                // left out rather than failing the whole list.
                if (reference != null) {
                    references.add(reference);
                }
            }
            return references;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Creates a {@link FolderReference} instance of the subtype for the {@link MetadataNode}
     * at the given {@link MetadataPath}. Assumes the given path is for a {@link FolderReference}.
     * @throws ProjectException if there was a problem reading the {@link MetadataNode}
     */
    private T read(MetadataPath path, MetadataManager manager) throws ProjectException {
        MetadataNode infoNode = manager.get(path);
        String type = infoNode.get(TYPE_KEY);
        // The first matching reader wins. The stored REF value is handed over unparsed, together
        // with the leaf location.
        for (ReferenceReader<T> reader : fReferenceReaders) {
            if (reader.isTypeSupported(type)) {
                String location = path.getLeaf().getLocation();
                String serialized = infoNode.get(REF_KEY);
                return reader.read(serialized, location);
            }
        }
        return null;
    }

    @Override
    public void addReferences(final Collection<T> references) throws ProjectException {
        MetadataPath referencesRootPath = getReferencesRootPath();
        final MetadataManager metadataManager = fProjectMetadataManagerSet.getMetadataManager();
        // The root is created up front so that the first add on a project with no references has a
        // parent path to write under.
        metadataManager.ensurePathsAreDefined(Collections.singleton(referencesRootPath));
        Map<MetadataPath, MetadataNode> nodesBySpecification = new HashMap<MetadataPath, MetadataNode>();

        Lock writeLock = metadataManager.getWriteLock();
        writeLock.lock();
        // Existing entries are read once and every incoming reference is checked against this same
        // snapshot.
        final Collection<T> fExistingEntries = getReferences();
        try {
            for (T reference : references) {
                // The canonical file is used only for the duplicate check and validation. What
                // gets stored is getStoredPath(), which may be relative.
                File resolvedFolder = resolveToRoot(reference);
                ensureReferenceNotAlreadyHeld(resolvedFolder, fExistingEntries);
                // Perform type-specific validation,
                validateReference(resolvedFolder);

                // then prepare the metadata for storage.
                MetadataNode infoNode = new MetadataNodeSpecification("Info");
                infoNode.put(REF_KEY, reference.getStoredPath());
                infoNode.put(TYPE_KEY, reference.getType());
                // The map is keyed by metadata path, so two references in one batch that map to
                // the same path leave only the later one.
                nodesBySpecification.put(getPathFor(reference, referencesRootPath), infoNode);
            }
            // Nothing is written until every reference has passed the duplicate check and
            // validation. One failure aborts the whole batch.
            metadataManager.set(nodesBySpecification);
        } finally {
            writeLock.unlock();
        }
    }

    protected MetadataPath getPathFor(FolderReference reference, MetadataPath referencesRootPath) {
        return fProjectMetadataManagerSet.getMetadataPathManager().getReferencePath(reference, referencesRootPath);
    }

    private void ensureReferenceNotAlreadyHeld(File referenceLocation, Collection<T> existingReferences) throws ProjectException {
        for (T reference : existingReferences) {
            try {
                // Both sides are canonical, so symlinked or ".."-containing spellings of the same
                // folder count as duplicates.
                if (reference.getLocation().getCanonicalFile().equals(referenceLocation)) {
                    throwDuplicateEntryException(referenceLocation);
                }
            } catch (IOException ignored) {
                // If we can't resolve the existing {@link File} properly, then we should continue trying
                // to move forward.
            }
        }
    }

    /**
     * Resolves a reference to get the absolute {@link File}.
     * @throws ProjectException if it is unable to resolve the path.
     */
    public static File resolveToRoot(FolderReference reference) throws ProjectException {
        File root;
        try {
            // Canonicalising resolves ".." and symbolic links, giving the form used for all
            // duplicate and equality checks. A failure is reported with the absolute path.
            root = reference.getLocation().getCanonicalFile();
        } catch (IOException e) {
            throw new CoreProjectException("reference.exception.resolve", reference.getLocation().getAbsolutePath(), e);
        }
        return root;
    }

    @Override
    public void removeReferences(final Collection<T> references) throws ProjectException {
        final MetadataManager metadataManager = fProjectMetadataManagerSet.getMetadataManager();
        Collection<MetadataPath> pathsToDelete = new ArrayList<MetadataPath>();
        MetadataPath referencesRootPath = getReferencesRootPath();

        Lock writeLock = metadataManager.getWriteLock();
        writeLock.lock();
        try {
            for (T reference : references) {
                // Get the fully-distinguished name for the reference to remove.
                MetadataPath pathToRemove = getPathFor(reference, referencesRootPath);

                // Make sure the metadata we want to remove really exists in the metadata model.
                if (metadataManager.isPathDefined(pathToRemove)) {
                    // References not present in the metadata are skipped, so removing an unknown
                    // reference is silently a no-op.
                    pathsToDelete.add(pathToRemove);
                }
            }
        
            // Remove the entries en masse.
            metadataManager.remove(pathsToDelete);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public T getRootReferenceFor(File file) throws ProjectException {
        final File containingFolder = file.getParentFile();
        // If the file is an absolute root, return null.
        if (containingFolder == null) {
            return null;
        }
        // A trailing separator is appended to both sides so that a prefix match stops at folder
        // boundaries. For example, reference "/p/lib" becomes "/p/lib/". File "/p/lib/x/a.m" has
        // parent "/p/lib/x/" and matches. File "/p/libs/a.m" has parent "/p/libs/" and does not.
        final String containingPath = containingFolder.getAbsolutePath() + File.separator;
        final String fileName = file.getAbsolutePath() + File.separator;
        try {
            // Look for a {@link FolderReference} whose path is a prefix of the
            // path of interest.
            T result = null;
            int resultLength = -1;
            for (T reference : getReferences()) {
                String resolvedPath = reference.getLocation().getCanonicalPath() + File.separator;
                // The second test matches the reference folder itself, for example "/p/lib/" equal
                // to "/p/lib/". With nested references, the innermost one, the longest path, is
                // returned.
                if ((containingPath.startsWith(resolvedPath) || fileName.equals(resolvedPath)) && resolvedPath.length() > resultLength) {
                    result = reference;
                    resultLength = resolvedPath.length();
                }
            }
            return result;
        } catch (IOException ignored) {
            // Read failures are logged and treated as "no containing reference" instead of
            // propagating.
            ProjectExceptionHandler.logException(ignored);
            return null;
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            return null;
        }
    }

    @Override
    public boolean isReference(File location) {
        try {
            for (T reference : getReferences()) {
                // The argument is compared as given against canonical locations, so it must
                // already be canonical, as from resolveToRoot, to match.
                if (reference.getLocation().getCanonicalFile().equals(location)) {
                    return true;
                }
            }
        } catch (IOException ignored) {
            ProjectExceptionHandler.logException(ignored);
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
        return false;
    }

}
