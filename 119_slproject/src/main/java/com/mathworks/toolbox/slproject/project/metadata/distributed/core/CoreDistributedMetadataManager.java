/*
 * Base for metadata managers that keep their metadata as files on disk. Each instance holds a
 * read/write lock pair, a dispatcher of file-change listeners, a file status cache and the root
 * metadata handler. Writes follow a fixed sequence: listeners get a pre-write message naming the
 * existing, new and deleted files, the change is made, a post-write message follows, and the
 * status cache is cleared. process pools the files from UpdateFilesJob instances and runs the jobs
 * inside that sequence, while writeCoreMetadataFile does the same for the single root file. Static
 * helpers read and write XML nodes and delete files, retrying once after a short pause when the
 * first attempt fails.
 */
package com.mathworks.toolbox.slproject.project.metadata.distributed.core;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileChangeRequestDispatcher;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ErrorReportingReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataXMLUtil;
import com.mathworks.toolbox.slproject.project.metadata.distributed.core.util.UpdateFilesJob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;

public abstract class CoreDistributedMetadataManager implements MetadataManager {

    /**
     * Both locks come from one ReentrantReadWriteLock, so readers exclude the writer; this class
     * only hands them out and never locks them itself.
     */
    private final Lock fReadLock;
    private final Lock fWriteLock;

    private final FileChangeRequestDispatcher fFileChangeRequestDispatcher;
    private final FileStatusCache fFileStatusCache;
    private final CoreMetadataHandler fCoreMetadataHandler;

    /**
     * Protected so subclasses can consult it; this class only adds to it, and the hash set
     * collapses duplicate names.
     */
    protected final Collection<String> fIgnorableFileNames;
    private final Collection<File> fIgnorableDirectories;

    /**
     * Shared empty and unmodifiable, so adding to it throws UnsupportedOperationException.
     */
    protected static final Collection<File> NO_FILES = Collections.unmodifiableCollection(new ArrayList<File>());

    protected CoreDistributedMetadataManager(final FileStatusCache fileStatusCache,
                                             final CoreMetadataHandler coreMetadataHandler) {

        fFileStatusCache = fileStatusCache;
        fCoreMetadataHandler = coreMetadataHandler;
        fFileChangeRequestDispatcher = new FileChangeRequestDispatcher();
        final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        fReadLock = lock.readLock();
        fWriteLock = lock.writeLock();
        fIgnorableFileNames = new HashSet<String>();
        fIgnorableDirectories = new HashSet<File>();
    }

    /**
     * Add a directory to ignore when computing the project hierarchy
     *
     * @param directory
     */
    protected void addIgnorableDirectory(File directory) {
        fIgnorableDirectories.add(directory);
    }

    // TODO: This is not kosher programming, replace with a file locking scheme
    private static void waitABitInCaseOfFileReads() {
        try {
            // On interruption the interrupt flag is restored and the method returns early instead
            // of throwing, so callers go on to their retry either way.
            Thread.sleep(300); // allows async file-reading process to complete ?
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Write out the core metadata, if the core metadata is not defined.
     *
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException
     */
    protected void writeCoreMetadataFile() throws ProjectException {
        final File rootMetadataFile = fCoreMetadataHandler.getRootMetadataFile();
        // Only existence is checked, not content, so a root file already present is left untouched
        // and no messages or cache changes occur.
        if (FileUtil.exists(rootMetadataFile)) {
            return;
        }

        final Set<File> filesToWrite = Collections.singleton(rootMetadataFile);
        final Collection<File> filesToDelete = new ArrayList<File>();
        // One empty list serves as both the unchanged set and the deleted set, since this write
        // only creates the root file.
        final Collection<File> filesToDoNothing = filesToDelete;
        fFileChangeRequestDispatcher.dispatchPreWriteMessage(filesToDoNothing, filesToWrite, filesToDelete);
        fCoreMetadataHandler.createCoreMetadata();
        fFileChangeRequestDispatcher.dispatchPostWriteMessage(filesToDoNothing, filesToWrite, filesToDelete);
        // Only the root file's cached status is dropped, not the whole cache.
        fFileStatusCache.clear(filesToWrite);
    }

    /*
     TODO: This is broken -- a better job would remove as many files a possible and then re-raise the exception(s). In
     general, this file should be bypassed entirely...
    */
    protected static void removeFiles(Collection<File> filesToDelete) throws ProjectException {

        // The collection passed in is changed in place, so callers must pass a modifiable one;
        // purging first limits the read-only check and the loop to files that exist.
        purgeNonExistentFiles(filesToDelete);
        // Runs before any deletion, so if it throws, no file has been removed yet.
        errorOnDeletingReadOnlyFiles(filesToDelete);

        boolean succeeded = true;
        // The first pass swallows failures so that every file gets an attempt. For example, with
        // three files where only the second fails, the first and third are deleted, succeeded
        // becomes false, and the later purge leaves just the second.
        for (File fileToDelete : filesToDelete) {
            try {
                removeFile(fileToDelete);
            } catch (ProjectException e) {
                succeeded = false;
            }
        }

        if (succeeded) {
            return;
        }

        waitABitInCaseOfFileReads();

        purgeNonExistentFiles(filesToDelete);
        // The second pass lets the first failure propagate, so any files after it in the
        // collection stay undeleted.
        for (File fileToDelete : filesToDelete) {
            removeFile(fileToDelete);
        }
    }

    private static void errorOnDeletingReadOnlyFiles(Collection<File> filesToDelete) throws ProjectException {
        new ErrorReportingReadOnlyFileHandler().makeWritable(filesToDelete);
    }

    /**
     * Missing entries are collected first and removed afterwards, because removing while iterating
     * the same collection would throw ConcurrentModificationException for the standard
     * collections.
     */
    protected static void purgeNonExistentFiles(Collection<File> directoriesToDelete) {
        Collection<File> nonExistentDirectories = new ArrayList<File>();
        for (File directoryToDelete : directoriesToDelete) {
            if (!FileUtil.exists(directoryToDelete)) {
                nonExistentDirectories.add(directoryToDelete);
            }
        }
        directoriesToDelete.removeAll(nonExistentDirectories);
    }

    /**
     * A missing file is a no-op. Directories are deleted recursively through commons-io, other
     * files through forceDelete, and any IOException is wrapped in a CoreProjectException.
     */
    protected static void removeFile(File file) throws ProjectException {
        if (!FileUtil.exists(file)) {
            return;
        }

        try {
            if (file.isDirectory()) {
                FileUtils.deleteDirectory(file);
            } else {
                FileUtils.forceDelete(file);
            }
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Lock getReadLock() {
        return fReadLock;
    }

    /**
     * {@inheritDoc}
     */
    public Lock getWriteLock() {
        return fWriteLock;
    }

    /**
     * {@inheritDoc}
     */
    public void register(FileChangeRequestListener listener) {
        fFileChangeRequestDispatcher.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void unRegister(FileChangeRequestListener listener) {
        fFileChangeRequestDispatcher.remove(listener);
    }

    public void refresh() {
    }

    /**
     * Writes the specified mapping of {@link MetadataNode} nodes, keyed by the
     * file to write to, out to disk.
     *
     * @param metadataNodeMap mapping between a metadata node and a file 
     * to save this node to
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException
     */
    protected void writeMetadataNodes(Map<File, MetadataNode> metadataNodeMap) throws ProjectException {
        // Each entry is written on its own with no pre- or post-write messages; the first failing
        // write throws and leaves later entries unwritten.
        for (Map.Entry<File, MetadataNode> metadataNodeMapEntry : metadataNodeMap.entrySet()) {
            MetadataNode metadataNode = metadataNodeMapEntry.getValue();
            File file = metadataNodeMapEntry.getKey();
            write(file, metadataNode);
        }
    }

    /**
     * Only IOException is wrapped, with the file attached for the message; runtime exceptions pass
     * through unchanged.
     */
    protected static MetadataNode read(File nodeFile) throws ProjectException {
        try {
            return MetadataXMLUtil.readMetadata(nodeFile);
        } catch (IOException e) {
            throw new CoreProjectException("exception.metadata.distributed.ProjectDefFile.cantLoad", nodeFile, e);
        }
    }

    protected static void write(final File file, final MetadataNode metadataNode) throws ProjectException {
        try {
            writeMetadata(file, metadataNode);
        } catch (IOException e) {
            throw new CoreProjectException("exception.metadata.distributed.ProjectDefFile.cantCreate", file, e);
        }
    }

    /**
     * Write the metadata to the file. If the first attempt fails, waits briefly
     * and tries once more.
     */
    private static void writeMetadata(File file, MetadataNode metadataNode) throws IOException {
        // Only an IOException triggers the single retry; a second failure propagates to write,
        // which wraps it.
        try {
            MetadataXMLUtil.writeMetadata(file, metadataNode);
        } catch (IOException e) {
            waitABitInCaseOfFileReads();
            MetadataXMLUtil.writeMetadata(file, metadataNode);
        }
    }

    /**
     * Classifies each file by whether it exists at call time. process calls this before any job
     * runs, so a file a job creates is still reported as new.
     */
    private static void partition(final Iterable<File> filesToModify,
                               final Collection<File> newFiles,
                               final Collection<File> existingFiles) {

        for (File someFile : filesToModify) {
            if (FileUtil.exists(someFile)) {
                existingFiles.add(someFile);
            } else {
                newFiles.add(someFile);
            }
        }
    }


    protected void	process(UpdateFilesJob...jobs) throws ProjectException {
        process(Arrays.asList(jobs));
    }
    protected void	process(final Iterable<UpdateFilesJob> updateDriverLoadReferencesTasks)
        throws ProjectException {

        // Files from all jobs are pooled so listeners get one pre-write and one post-write message
        // for the whole batch; duplicates across jobs are kept.
        final Collection<File> allFilesToUpdate = new ArrayList<File>();
        Collection<File>    existingFilesToUpdate = new ArrayList<File>();
        Collection<File>    newFiles = new ArrayList<File>();

        final Collection<File> allFilesToDelete = new ArrayList<File>();

        for(UpdateFilesJob job : updateDriverLoadReferencesTasks) {
            allFilesToUpdate.addAll(job.getFilesToWrite());
            allFilesToDelete.addAll(job.getFilesToDelete());

        }

        partition(allFilesToUpdate, newFiles, existingFilesToUpdate);

        // Sent before any job runs, so if this throws, nothing on disk has changed.
        fFileChangeRequestDispatcher.dispatchPreWriteMessage(existingFilesToUpdate, newFiles, allFilesToDelete);

        try {
            // The iterable is traversed a second time here, so it must be re-iterable; if a job
            // fails, the post-write message is skipped.
            for (UpdateFilesJob deleteJob : updateDriverLoadReferencesTasks) {
                deleteJob.run();
            }
            fFileChangeRequestDispatcher.dispatchPostWriteMessage(existingFilesToUpdate, newFiles, allFilesToDelete);
        } finally {
            // The whole cache is cleared in finally, even after a failed job, because any subset
            // of the files may have changed.
            fFileStatusCache.clearAll();
        }
    }

    /**
     * Add a collection of file names to be ignored by this manager
     */
    public void addIgnorableFileNames(Collection<String> fileNames) {
        fIgnorableFileNames.addAll(fileNames);
    }

    /**
     * Get the directories that this manager should ignore
     * @return a copy of the ignored directories
     */
    public Collection<File> getDirectoriesToIgnore() {
        // Returns a fresh list, so changes made by the caller do not reach the ignored set.
        return new ArrayList(this.fIgnorableDirectories);
    }
}
