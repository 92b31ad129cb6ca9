package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelIDSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An implementation of {@link ProjectManager} that speeds up the project manager by
 * caching the labels of files
 */
public class ProjectManagerLabelCaching extends ProjectManagerDecorator {
    /**
     * Keys are the File objects exactly as passed. File.equals compares pathnames, so "a/b" and
     * "./a/b" are cached separately.
     */
    final private Map<File, Collection<FileLabel>> fFileLabelsMap = new ConcurrentHashMap<>();
    final private Map<File, Collection<LabelIDSet>> fLabelIDsMap = new ConcurrentHashMap<>();
    final private Map<LabelIDSet, Label> fUUIDLabelConversionMap = new ConcurrentHashMap<>();
    /**
     * The maps keep single operations thread-safe. The lock pair makes invalidation exclusive with
     * the check-then-load in getLabels.
     */
    private final Lock fReadLock;
    private final Lock fWriteLock;

    /**
     * Constructor.
     *
     * @param projectManager a delegate project manager to delegate to
     *
     * @throws ProjectException in case delegate has issues
     */
    public ProjectManagerLabelCaching(ProjectManager projectManager) throws ProjectException {
        super(projectManager);
        handleProjectEvents(projectManager);

        final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        fReadLock = readWriteLock.readLock();
        fWriteLock = readWriteLock.writeLock();
    }

    private void handleProjectEvents(ProjectManager projectManager) {
        projectManager.addListener(new AbstractProjectEventsListener() {
            @Override
            public boolean isHighPriority() {
                return true; // Needs to be handled quickly
            }

            @Override
            public void fileListUpdated(Collection<File> fileList) {
                // Only the listed files are dropped. Label and category changes can touch any
                // file, so those events wipe everything.
                removeEntriesFromCache(fileList);
            }

            @Override
            public void labelModified(Label label) {
                wipeCache();
            }

            @Override
            public void categoryDeleted(Category category) {
                wipeCache();
            }

            @Override
            public void categoryAdded(Category category) {
                wipeCache();
            }

            @Override
            public void categoryRenamed(Category category) {
                wipeCache();
            }

            @Override
            public void metadataChanged() {
                wipeCache();
            }

            @Override
            public void fileLabelsChanged(Collection<File> files) {
                removeEntriesFromCache(files);
            }
        });
    }

    /**
     * Remove all of the Label/Category information from the cache for certain files.
     *
     * @param files project files stored on disk
     */
    public void removeEntriesFromCache(Iterable<File> files) {
        // Taking the write lock stops getLabels from loading and storing an entry while the
        // removal is in progress. A null iterable throws after locking, and finally still unlocks.
        fWriteLock.lock();
        try {
            for (File file : files) {
                fLabelIDsMap.remove(file);
                fFileLabelsMap.remove(file);
            }
        } finally {
            fWriteLock.unlock();
        }
    }

    @Override
    public void move(File from, File to, Attribute... attributes) throws ProjectException {
        super.move(from, to, attributes);
        // The whole cache is wiped because the move can change paths of children too, leaving
        // entries keyed by old paths.
        wipeCache();
    }

    @Override
    public Collection<FileLabel> addLabels(Collection<File> fileList, Collection<Label> labelList) throws ProjectException {
        // Entries are dropped before delegating, so they are gone even if the delegate throws, and
        // the next read reloads.
        removeEntriesFromCache(fileList);
        return super.addLabels(fileList, labelList);
    }

    @Override
    public void removeLabels(Collection<File> fileList, Collection<Label> labelList) throws ProjectException {
        removeEntriesFromCache(fileList);
        super.removeLabels(fileList, labelList);
    }

    /**
     * Returns the FileLabel objects for a file/directory. If the information has been retrieved
     * previously then the cached version is used.
     *
     * @param fileInProject project file stored on disk
     * @return FileLabels or an empty collection
     */
    @Override
    public Collection<FileLabel> getLabels(File fileInProject) throws ProjectException {
        // The fast path runs under the shared read lock, so concurrent cache hits do not block
        // each other.
        fReadLock.lock();
        try {
            Collection<FileLabel> labels = fFileLabelsMap.get(fileInProject);
            if (labels != null) {
                return labels;
            }
        } finally {
            fReadLock.unlock();
        }

        // Looks like we're going to need some more information
        fWriteLock.lock();
        try {
            final Collection<FileLabel> labels = fFileLabelsMap.get(fileInProject);
            if (labels != null) { // another thread got it
                return labels;
            }

            // The load runs under the write lock, so a slow delegate blocks all readers and
            // invalidation. The delegate must not return null, since ConcurrentHashMap rejects
            // null values.
            final Collection<FileLabel> fileLabels = super.getLabels(fileInProject);
            // The same collection instance is returned to every later caller until invalidation.
            fFileLabelsMap.put(fileInProject, fileLabels);
            return fileLabels;
        } finally {
            fWriteLock.unlock();
        }
    }

    private void wipeCache() {
        fWriteLock.lock();
        try {
            fFileLabelsMap.clear();
            fLabelIDsMap.clear();
            fUUIDLabelConversionMap.clear();
        } finally {
            fWriteLock.unlock();
        }
    }

    /**
     * Returns the LabelIDSets for a file/directory. If the information is already available then
     * the cached version is returned to improve performance.
     *
     * @param fileInProject path to file or directory
     * @return a Collection of LabelIDSets or an empty collection
     */
    @Override
    public Collection<LabelIDSet> getLabelIDSets(File fileInProject) throws ProjectException {
        // Misses are loaded under the read lock only, so two threads may load the same file and
        // the last put wins.
        fReadLock.lock();
        try {
            Collection<LabelIDSet> labelIDSets = fLabelIDsMap.get(fileInProject);
            if (labelIDSets != null) {
                return labelIDSets;
            }

            labelIDSets = super.getLabelIDSets(fileInProject);
            fLabelIDsMap.put(fileInProject, labelIDSets);
            return labelIDSets;

        } catch (ProjectException e) {
            final Collection<LabelIDSet> emptyList = new ArrayList<>();
            fLabelIDsMap.put(fileInProject, emptyList);
            return emptyList; // Not found
        } finally {
            fReadLock.unlock();
        }
    }
}
