/*
 * Mirrors a job's files from a remote host into a local directory through the "sftp" file-system
 * protocol. The constructor builds two tracking maps, for state files and data files, holding the
 * last known attributes of each path. It fills them from the local directory tree, overlaid with
 * the files already sent. runChore lists remote attributes for each category and compares them
 * with a snapshot of its map to find changed and removed paths. It copies the changed ones into a
 * temporary directory, then commits: it deletes and untracks removed paths and copies new content
 * into the local location, recording each new entry's attributes. A single lock guards the maps,
 * the cancel flag and the in-flight remote future, so cancel() from another thread can stop a
 * running chore, while an atomic flag reports whether anything changed.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture.FileAttributes;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;
import com.mathworks.toolbox.distcomp.util.FileDeleter;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helper class for the {@link MirrorFilesTask}. The {@link #runChore()}
 * method does the actual work of locally mirroring the files. Most of the other methods here
 * are accessors and helpers for the state.
 */
final class MirrorFilesHelper {

    /**
     * Source of the local and remote data locations, the state, data and exclusion path sets, the
     * job id and the delete flags; copy() shares it rather than copying it.
     */
    private final MirrorFilesInfo fMirrorFilesInfo;
    private final String fHostname;
    private final ParameterMap fParameterMap;
    /**
     * Set by a commit that saw any changed or removed path; getAndResetReduceInterval reads and
     * clears it in one atomic step.
     */
    private final AtomicBoolean fReduceInterval = new AtomicBoolean(false);
    /**
     * Guards fStateFiles, fDataFiles, fCanceled and fFuture; it is reentrant, so copy() can hold
     * it while copyStateFileMap and copyDataFileMap take it again.
     */
    private final Lock fLock = new ReentrantLock();
    /**
     * cancel() signals every waiter on this condition after setting the cancel flag.
     */
    private final Condition fCompleted = fLock.newCondition();
    /**
     * Tracked state paths mapped to the attributes they had when last mirrored; a path absent here
     * is treated as new when it shows up in a remote listing.
     */
    private final Map<SharedPath, FileAttributes> fStateFiles;
    private final Map<SharedPath, FileAttributes> fDataFiles;
    /**
     * Only ever set to true, so once cancel() runs every later wasCanceled() check in this
     * instance sees it.
     */
    private boolean fCanceled = false;
    /**
     * Remote operation currently in progress, or null between operations; cancel() cancels
     * whatever is stored here.
     */
    private Future fFuture = null;

    /**
     * Mirrors the files described by jobFileInfo on hostname using pm for protocol configuration information.
     * 
     * @param jobFileInfo the files to mirror
     * @param hostname the remote host
     * @param pm the protocol configuration
     */
    MirrorFilesHelper(MirrorFilesInfo jobFileInfo, String hostname, ParameterMap pm) {
        fMirrorFilesInfo = jobFileInfo;
        fHostname = hostname;
        fParameterMap = pm;
        fStateFiles = new LinkedHashMap<SharedPath, FileAttributes>();
        fDataFiles = new LinkedHashMap<SharedPath, FileAttributes>();

        // Combine the attributes read from the local file system with the files already sent.
        Map<SharedPath, FileAttributes> localFiles = createLocalAttributeMap(fMirrorFilesInfo);
        // Entries for sent files take precedence over the file system data
        localFiles.putAll(fMirrorFilesInfo.getSentFiles());
        Logger.LOGGER.finest(logPrefix() + "localFiles are " + localFiles);

        // Excluded paths are dropped first, and state paths are tested before data paths, so a
        // path matching both is tracked only as a state file; a path matching neither is not
        // tracked at all.
        for (SharedPath originalKey : localFiles.keySet()) {
            if (!originalKey.containsPath(fMirrorFilesInfo.getExcludeFromMirror())) {
                if ((originalKey.containsPath(fMirrorFilesInfo.getStateFilePaths()))) {
                    fStateFiles.put(originalKey, localFiles.get(originalKey));
                } else if (originalKey.containsPath(fMirrorFilesInfo.getDataFilePaths())) {
                    fDataFiles.put(originalKey, localFiles.get(originalKey));
                }
            }
        }
        Logger.LOGGER.finest(logPrefix() + "local data files are " + fDataFiles);
        Logger.LOGGER.finest(logPrefix() + "local state files are " + fStateFiles);
    }

    /**
     * Converts a MirrorFilesInfo to a fileAttributeMap like the one used with
     * {@link ListFileAttributesFuture}.
     * 
     * @param mirrorFilesInfo
     * @return the attributes of the files below the local data location
     */
    private static Map<SharedPath, FileAttributes> createLocalAttributeMap(MirrorFilesInfo mirrorFilesInfo) {
        Map<SharedPath, FileAttributes> toReturn = new LinkedHashMap<SharedPath, FileAttributes>();
        // Walks the whole local data location, so every file already on disk counts as mirrored
        // with its local length until a remote listing says otherwise.
        recursiveFillLocalValueMapFor(mirrorFilesInfo.getLocalDataLocation(), toReturn, mirrorFilesInfo);
        return toReturn;
    }

    private static void recursiveFillLocalValueMapFor(File rootFile,
                                                      Map<SharedPath, FileAttributes> appendToThis,
                                                      MirrorFilesInfo mirrorInfo) {
        // A missing path contributes nothing; for a missing local data location the map stays
        // empty and every remote file is seen as new.
        if (rootFile.exists()) {
            long length = rootFile.length();
            boolean isDirectory = rootFile.isDirectory();
            // The key is the path relative to the local data location, and fileName is where that
            // same relative path lives under the remote data location.
            SharedPath key = new SharedPath(rootFile, mirrorInfo.getLocalDataLocation());
            String fileName = key.getRemotePath(mirrorInfo.getRemoteDataLocation());
            // The local data location itself resolves to exactly the remote data location and is
            // left out, so the root is never tracked; its descendants still are.
            if (!mirrorInfo.getRemoteDataLocation().equals(fileName)) {
            	FileAttributes value = new FileAttributes(fileName, length, 0, isDirectory, "localhost");
                appendToThis.put(key, value);
            }

            // A directory's own entry is added before its children, so the map holds the tree in
            // pre-order.
            if (isDirectory) {
            	// listFiles() can return null if the directory cannot be read.
            	File[] files = rootFile.listFiles();
            	if (files != null) {
            		for (File file : files) {
            			recursiveFillLocalValueMapFor(file, appendToThis, mirrorInfo);
            		}	
            	} else {
            		Logger.LOGGER.warning(rootFile.toString() + " is a directory but listFiles() returned null. Directory not traversed.");
            	}
            }
        }
    }

    /**
     * Used only by copy(): the maps are snapshotted, while the new instance gets its own lock,
     * condition, cancel flag (false), reduce flag (false) and no active future.
     */
    private MirrorFilesHelper(MirrorFilesHelper other) {
        fMirrorFilesInfo = other.fMirrorFilesInfo;
        fHostname = other.fHostname;
        fParameterMap = other.fParameterMap;
        fStateFiles = other.copyStateFileMap();
        fDataFiles = other.copyDataFileMap();
    }

    /**
     * Holding the lock during construction keeps both map snapshots consistent with each other
     * against concurrent puts and removes.
     */
    MirrorFilesHelper copy() {
        try {
            fLock.lock();
            return new MirrorFilesHelper(this);
        } finally {
            fLock.unlock();
        }
    }

    MirrorFilesInfo getJobFileInfo() {
        return fMirrorFilesInfo;
    }

    String getHostname() {
        return fHostname;
    }

    ParameterMap getParameterMap() {
        return fParameterMap;
    }

    /**
     * Every mutation of a tracking map goes through the lock so it cannot interleave with a
     * snapshot taken by copy() or a retrieve step.
     */
    private void putInStateFileMap(SharedPath fileName, FileAttributes value) {
        try {
            fLock.lock();
            fStateFiles.put(fileName, value);
        } finally {
            fLock.unlock();
        }
    }

    private void removeFromStateFileMap(SharedPath fileName) {
        try {
            fLock.lock();
            fStateFiles.remove(fileName);
        } finally {
            fLock.unlock();
        }
    }

    private void putInDataFileMap(SharedPath fileName, FileAttributes value) {
        try {
            fLock.lock();
            fDataFiles.put(fileName, value);
        } finally {
            fLock.unlock();
        }
    }

    private void removeFromDataFileMap(SharedPath fileName) {
        try {
            fLock.lock();
            fDataFiles.remove(fileName);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns a snapshot so the retrieve steps can compare against it during long remote calls
     * without holding the lock.
     */
    private Map<SharedPath, FileAttributes> copyStateFileMap() {
        try {
            fLock.lock();
            return new LinkedHashMap<SharedPath, FileAttributes>(fStateFiles);
        } finally {
            fLock.unlock();
        }
    }

    private Map<SharedPath, FileAttributes> copyDataFileMap() {
        try {
            fLock.lock();
            return new LinkedHashMap<SharedPath, FileAttributes>(fDataFiles);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * The flag is set before the future is cancelled, so code returning from the cancelled remote
     * call sees wasCanceled() as true.
     */
    void cancel() {
        try {
            fLock.lock();
            fCanceled = true;
            if (fFuture != null) {
                fFuture.cancel();
            }
            Logger.LOGGER.finest(logPrefix() + " fCompleted signaled");
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        Logger.LOGGER.fine(logPrefix() + "Canceled");
    }

    private boolean wasCanceled() {
        try {
            fLock.lock();
            return fCanceled;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * If there is work to be done, it is done. If the task was canceled while it was running,
     * this method will return false. Otherwise it returns true. Through various helper methods
     * this method calls {@link FileSystemManipulator#list(com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand, String, ParameterMap)}
     * to determine what files to copy, {@link FileSystemManipulator#copyFile(com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand, String, ParameterMap)}
     * if they do need to be copied, and then moves the files locally.
     * 
     * @return false if canceled during the run, true otherwise
     * @throws JobNotMirroredException
     */
    boolean runChore() throws JobNotMirroredException {
        // Stays null if createTempDir throws, which deleteTempDir tolerates.
        File tempDir = null;
        try {
            tempDir = createTempDir();
            // State files are listed and fetched before data files; a cancel arriving between the
            // two makes the data step return empty results at once.
            MirrorResults retrieveStateFiles = retrieveStateFiles(tempDir);
            MirrorResults retrieveDataFiles = retrieveDataFiles(tempDir);

            // A cancel during retrieval discards everything fetched: nothing is deleted, moved or
            // recorded locally, and the tracking maps are unchanged.
            if (!wasCanceled()) {
                // You must remove deleted files before adding new ones. 
                commitRetrievedFiles(retrieveDataFiles, retrieveStateFiles, tempDir);
                return true;
            } else {
                Logger.LOGGER.finest(logPrefix() + " canceled during run.");
                return false;
            }
        } finally {
            // Runs after success, cancellation or a JobNotMirroredException, so the temporary
            // copies never outlive the chore.
            deleteTempDir(tempDir);
        }
    }

    private void commitRetrievedFiles(MirrorResults retrieveDataFiles, MirrorResults retrieveStateFiles,
                                      File tempDir) throws JobNotMirroredException {
        // Local deletion depends on the per-category flag, but untracking below always happens, so
        // a kept local file that later reappears remotely is treated as new and copied again.
        if (fMirrorFilesInfo.deleteDataFiles()) {
            deleteFilesOnLocal(retrieveDataFiles.getRemovedFiles());
        }
        stopTrackingFilesDeletedOnRemote(retrieveDataFiles.getRemovedFiles(), false);

        // Data files are committed fully before state files; an IOException while moving data
        // files ends the commit with no state files committed.
        moveFilesFromTempToLocal(tempDir, retrieveDataFiles.getChangedFiles(), false);

        if (fMirrorFilesInfo.deleteStateFiles()) {
            deleteFilesOnLocal(retrieveStateFiles.getRemovedFiles());
        }
        stopTrackingFilesDeletedOnRemote(retrieveStateFiles.getRemovedFiles(), true);

        moveFilesFromTempToLocal(tempDir, retrieveStateFiles.getChangedFiles(), true);

        // Any change or removal in either category requests a shorter interval; a run that found
        // nothing leaves the flag as it was.
        if (!retrieveDataFiles.getChangedFiles().isEmpty() || !retrieveDataFiles.getRemovedFiles().isEmpty()
            || !retrieveStateFiles.getChangedFiles().isEmpty() || !retrieveStateFiles.getRemovedFiles().isEmpty()) {
            requestReducedInterval();
        }
    }

    private File createTempDir() throws JobNotMirroredException {
        try {
            // Any IOException from creating the directory becomes a JobNotMirroredException
            // carrying the job id.
            File tempDir = FileUtils.createUniqueTempDir("fileMirror", true);
            Logger.LOGGER.finer(logPrefix() + "Created " + tempDir);
            return tempDir;
        } catch (IOException e) {
            throw new JobNotMirroredException("Could not create temporary directory.",
                                              fMirrorFilesInfo.getJobId(),
                                              e);
        }
    }

    /**
     * A directory that vanished on its own is only warned about; deletion failures are handed to
     * FileDeleter by recursiveDelete.
     */
    private void deleteTempDir(File tempDir) {
        Logger.LOGGER.finest(logPrefix() + "Attempting to delete " + tempDir);
        if (tempDir != null) {
            if (tempDir.exists()) {
                recursiveDelete(tempDir);
            } else {
                Logger.LOGGER.warning(logPrefix() + tempDir.toString() + " does not exist.");
            }
        }
    }

    private MirrorResults retrieveStateFiles(File tempDir) throws JobNotMirroredException {
        return retrieveFiles(tempDir, fMirrorFilesInfo.getStateFilePaths(),
                             fMirrorFilesInfo.getExcludeFromMirror(), copyStateFileMap());
    }

    private MirrorResults retrieveDataFiles(File tempDir) throws JobNotMirroredException {
        return retrieveFiles(tempDir, fMirrorFilesInfo.getDataFilePaths(),
                             fMirrorFilesInfo.getExcludeFromMirror(), copyDataFileMap());
    }

    /**
     * Example: tracked {a, b}, remote listing gives attributes for {a, c} with a's attributes
     * differing, and reports d missing. Changed becomes {a, c}, and removed becomes {d} plus ({a,
     * b} minus {a, c}), giving {d, b}. Paths that go missing during the copies are then added to
     * removed.
     */
    private MirrorResults retrieveFiles(File tempDir, Set<SharedPath> fileNamesToMirror,
                                        Set<SharedPath> excludeFromMirror,
                                        Map<SharedPath, FileAttributes> localFiles) throws JobNotMirroredException {
        Logger.LOGGER.finest(logPrefix() + "localFiles are " + localFiles);
        if (!wasCanceled()) {
            // Lists only the configured paths for this category; names the remote side reports as
            // missing start the removed set.
            MirrorResults lastGetFileAttributes = findRemoteFileInfo(fileNamesToMirror);
            Set<SharedPath> removedFilesSet = lastGetFileAttributes.getRemovedFiles();
            Logger.LOGGER.finest(logPrefix() + "removedFiles are " + removedFilesSet);
            Set<SharedPath> changedFiles = findChangedFiles(localFiles,
                                                            lastGetFileAttributes.getChangedFiles());
            // Filter out the root and anything from excludeFromMirror
            changedFiles.remove(new SharedPath(""));
            // Exclusions are applied after the comparison so excluded remote paths are never
            // fetched, even if they are new.
            removeExcluded(changedFiles, excludeFromMirror);
            Logger.LOGGER.finest(logPrefix() + "will retrieve " + changedFiles);

            // Compares against the whole listing rather than the filtered changed set, so an
            // unchanged or excluded path that still exists remotely is not counted as removed.
            removedFilesSet.addAll(findRemovedFiles(localFiles, lastGetFileAttributes.getChangedFiles()));
            Logger.LOGGER.finest(logPrefix() + "removedFiles are " + removedFilesSet);

            MirrorResults results = retrieveFiles(changedFiles, tempDir, excludeFromMirror);

            // A path that disappeared between the listing and its copy ends up removed, not
            // changed.
            removedFilesSet.addAll(results.getRemovedFiles());
            Logger.LOGGER.finest(logPrefix() + "removedFiles are " + removedFilesSet);
            return new MirrorResults(results.getChangedFiles(), removedFilesSet);
        }
        // Reached only when already canceled; runChore then also sees the flag and skips the
        // commit.
        return new MirrorResults(Collections.<SharedPath, FileAttributes> emptyMap(),
                                 Collections.<SharedPath> emptySet());
    }

    /**
     * Exact matches go first via removeAll, then the iterator drops every remaining path for which
     * containsPath reports a match against the exclusion set; Iterator.remove avoids modifying the
     * set while looping over it.
     */
    private void removeExcluded(Set<SharedPath> files, Set<SharedPath> excludeFromMirror) {
        files.removeAll(excludeFromMirror);
        Iterator<SharedPath> iter = files.iterator();
        while (iter.hasNext()) {
            if (iter.next().containsPath(excludeFromMirror)) {
                iter.remove();
            }
        }
    }

    private MirrorResults findRemoteFileInfo(Set<SharedPath> remoteFiles) throws JobNotMirroredException {
        try {
            // Shared paths are turned into absolute remote paths under the remote data location
            // before being sent.
            Set<String> remotePaths = SharedPath.sharedPathsToRemotePaths(remoteFiles, fMirrorFilesInfo.getRemoteDataLocation());
        	ListFileAttributesCommand command = new ListFileAttributesCommand(remotePaths);
            FileSystemManipulator remote = getFileSystemManipulator();

            Logger.LOGGER.finest(logPrefix() + "looking for info on" + remoteFiles);
            ListFileAttributesFuture listFuture = remote.list(command, fHostname, fParameterMap);
            // Registered so cancel() can reach the listing while getFileAttributes waits for it.
            setActiveFuture(listFuture);
            // Remote path keys are converted back to shared paths so they match the keys of the
            // tracking maps.
            Map<SharedPath, FileAttributes> lastGetFileAttributes = SharedPath.remotePathKeysToSharedPathKeys(listFuture.getFileAttributes(), fMirrorFilesInfo.getRemoteDataLocation());
            setActiveFuture(null);

            Logger.LOGGER.finest(logPrefix() + "got info on " + lastGetFileAttributes);
            Set<SharedPath> removedFilesSet = SharedPath.remotePathsToSharedPaths(listFuture.getMissingFileNames(), fMirrorFilesInfo.getRemoteDataLocation());
            Logger.LOGGER.finest(logPrefix() + "findRemoteFileInfo removed was " + removedFilesSet);
            return new MirrorResults(lastGetFileAttributes, removedFilesSet);
        } catch (DispatchException e) {
            // Dispatch, fulfillment and interruption failures are all reported as the job not
            // being mirrored, with the cause attached.
            throw new JobNotMirroredException(fMirrorFilesInfo.getJobId(), e);
        } catch (FulfillmentException e) {
            throw new JobNotMirroredException(fMirrorFilesInfo.getJobId(), e);
        } catch (InterruptedException e) {
            throw new JobNotMirroredException(fMirrorFilesInfo.getJobId(), e);
        }
    }

    /**
     * Each pass takes one pending path and copies it; whatever the copy brings back is struck from
     * the pending set. Example: pending {dir, dir/x, dir/y} where copying dir returns attributes
     * for all three, so one pass empties the set. The set only shrinks, at least one path per
     * pass, so the loop runs at most count times.
     */
    private MirrorResults retrieveFiles(Set<SharedPath> changedFiles, File tempFileDir,
                                        Set<SharedPath> excludeFromMirror) throws JobNotMirroredException {

        // Bound the loop by the initial number of files to retrieve
        int count = changedFiles.size();
        Map<SharedPath, FileAttributes> retrievedFiles = new LinkedHashMap<SharedPath, FileAttributes>();
        Set<SharedPath> removedFiles = new LinkedHashSet<SharedPath>();
        while (!wasCanceled() && !changedFiles.isEmpty() && count > 0) {
            count--;
            SharedPath fileName = changedFiles.iterator().next();
            changedFiles.remove(fileName);
            // The copy goes into the temporary directory at the same relative path it will have
            // locally.
            File localFile = fileName.getLocalPath(tempFileDir);
            String remoteFileName = fileName.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation());
            createAncestorDirectoriesIfNeeded(localFile);
            // The exclusions travel with each copy command as remote paths.
            Set<String> remoteExcludes = SharedPath.sharedPathsToRemotePaths(excludeFromMirror, fMirrorFilesInfo.getRemoteDataLocation());
            CopyFromRemoteCommand command = new CopyFromRemoteCommand(localFile, remoteFileName, remoteExcludes);
            
            FileSystemManipulator remote = getFileSystemManipulator();
            try {
                FileSystemManipulatorFuture future = (FileSystemManipulatorFuture) remote.copyFile(command, fHostname, fParameterMap);
    
                setActiveFuture(future);
                Logger.LOGGER.finest(logPrefix() + "created copyFuture for " + remoteFileName);
                // Blocks until the copy finishes; the registered future lets cancel() stop it, and
                // the loop condition then ends further passes.
                future.awaitEnd();
                setActiveFuture(null);
    
                Set<SharedPath> newCopied = SharedPath.remotePathsToSharedPaths(future.getFileAttributes().keySet(), fMirrorFilesInfo.getRemoteDataLocation());
                Logger.LOGGER.finer(logPrefix() + "future retrieved " + newCopied);
                changedFiles.removeAll(newCopied);
                // Records every path the copy reported with its remote attributes; these become
                // the changed files moved by moveFilesFromTempToLocal.
                retrievedFiles.putAll(SharedPath.remotePathKeysToSharedPathKeys(future.getFileAttributes(), fMirrorFilesInfo.getRemoteDataLocation()));

                // Names the copy reported as missing are not retried and are reported as removed.
                Set<SharedPath> missingCopied = SharedPath.remotePathsToSharedPaths(future.getMissingFileNames(), fMirrorFilesInfo.getRemoteDataLocation());
                changedFiles.removeAll(missingCopied);
                removedFiles.addAll(missingCopied);
                Logger.LOGGER.finest(logPrefix() + changedFiles.size() + " remain.");
            } catch (DispatchException e) {
                throw new JobNotMirroredException(fMirrorFilesInfo.getJobId(), e);
            } catch (FulfillmentException e) {
                throw new JobNotMirroredException(fMirrorFilesInfo.getJobId(), e);
            } catch (InterruptedException e) {
                throw new JobNotMirroredException(fMirrorFilesInfo.getJobId(), e);            
            } finally {
                // Clears the active future on every exit, including exceptions, so cancel() never
                // targets an operation that has already ended.
                setActiveFuture(null);
            }
        }
        if (!wasCanceled() && !changedFiles.isEmpty()) {
            Logger.LOGGER.warning(logPrefix()
                                  + "Count limit used to stop the while loop. Unable to retrieve "
                                  + changedFiles);
        }
        Logger.LOGGER.finest(logPrefix() + "retrieved " + retrievedFiles.size());
        Logger.LOGGER.finest(logPrefix() + "retrieveFiles will remove " + removedFiles);
        return new MirrorResults(retrievedFiles, removedFiles);
    }

    /**
     * Written under the lock so cancel() sees either the current future or null, never a stale
     * one.
     */
    private void setActiveFuture(Future future) {
        try {
            fLock.lock();
            fFuture = future;
        } finally {
            fLock.unlock();
        }
    }

    private FileSystemManipulator getFileSystemManipulator() {
        try {
			// The "sftp" protocol is assumed to be registered; its absence is treated as a
			// programming error, an AssertionError, not a mirroring failure.
			return (FileSystemManipulator) ProtocolProvider.getInstance().getProtocolByType("sftp");
		} catch (NoSuchProtocolException e) {
			AssertionError ae = new AssertionError("Someone's removed sftp from the ProtocolProvider");
			ae.initCause(e);
			throw ae;
		}
    }

    /**
     * Finds the remote files that are new or whose attributes differ from the local ones.
     * 
     * @param localFilesAttributes
     * @param remoteFilesAttributes
     * @return the changed files
     */
    private Set<SharedPath> findChangedFiles(Map<SharedPath, FileAttributes> localFilesAttributes,
                                             Map<SharedPath, FileAttributes> remoteFilesAttributes) {
        // Only paths present remotely are examined; tracked paths missing from the listing are
        // handled by findRemovedFiles.
        Set<SharedPath> toReturn = new LinkedHashSet<SharedPath>();
        for (SharedPath fullPath : remoteFilesAttributes.keySet()) {
            FileAttributes localValue = localFilesAttributes.get(fullPath);
            Logger.LOGGER.finest("Looking for changes to " + fullPath + " last attributes where "
                                 + localValue);
            // No tracked entry means the path was never mirrored or was untracked, so it is
            // fetched.
            if (localValue == null) {
                toReturn.add(fullPath);
                Logger.LOGGER.finest("Added to changed files because " + fullPath
                                     + " did not exist in the local files.");
            } else if (remoteFilesAttributes.get(fullPath).differentFileAttributes(localValue)) {
                toReturn.add(fullPath);
                Logger.LOGGER.finest("Added to changed files because " + fullPath
                                     + " had different attributes.");
            }
        }
        return toReturn;
    }

    private Set<SharedPath> findRemovedFiles(Map<SharedPath, FileAttributes> localFilesAttributes,
                                             Map<SharedPath, FileAttributes> remoteFilesAttributes) {
        Logger.LOGGER.finest(logPrefix() + "findRemovedFiles from " + localFilesAttributes.keySet());
        Logger.LOGGER.finest(logPrefix() + "findRemovedFiles using " + remoteFilesAttributes.keySet());
        // Set difference of tracked keys minus listed keys, keeping the tracked order; an empty
        // tracked map yields an empty result.
        Set<SharedPath> toReturn = new LinkedHashSet<SharedPath>(localFilesAttributes.keySet());
        toReturn.removeAll(remoteFilesAttributes.keySet());
        Logger.LOGGER.finest(logPrefix() + "findRemovedFiles will remove " + toReturn);
        return toReturn;
    }

    private void createAncestorDirectoriesIfNeeded(File file) {
        File parentFile = file.getParentFile();
        // Failure to create the parents is only logged; the copy or move that follows then fails
        // or is skipped on its own.
        if (!parentFile.exists()) {
            if (parentFile.mkdirs()) {
                Logger.LOGGER.finer(logPrefix() + "created ancestor directories for " + file);
            } else {
                Logger.LOGGER.warning(logPrefix() + "could not create ancestor directories for "
                                      + file);
            }
        }
    }

    private void deleteFilesOnLocal(Set<SharedPath> filesWithoutDirs) {
        Logger.LOGGER.finest(logPrefix() + "To delete " + filesWithoutDirs);
        for (SharedPath fileNameToRemove : filesWithoutDirs) {
            // Each removed path is resolved under the local data location and deleted with its
            // whole subtree; failures are logged, not thrown.
            File local = fileNameToRemove.getLocalPath(fMirrorFilesInfo.getLocalDataLocation());
            if (recursiveDelete(local)) {
                Logger.LOGGER.finer(logPrefix() + "Deleted " + local);
            } else {
                Logger.LOGGER.warning(logPrefix() + "Could not delete " + local);
            }
        }
    }

    /**
     * Untracking is independent of local deletion, so the tracking maps follow the remote side
     * even when local files are kept.
     */
    private void stopTrackingFilesDeletedOnRemote(Set<SharedPath> files, boolean isStateFile) {
        Logger.LOGGER.finest(logPrefix() + files + " deleted from remote and no longer tracked");
        for (SharedPath fileToRemove : files) {
            if (isStateFile) {
                removeFromStateFileMap(fileToRemove);
            } else {
                removeFromDataFileMap(fileToRemove);
            }
        }
    }

    /**
     * Moves files from tempFileDir to the local data location. If a non-directory exists locally
     * where a directory is to be created, it is deleted first.
     * 
     * @param tempFileDir
     * @param changedFiles
     * @param isStateFile
     * @throws JobNotMirroredException
     */
    private void moveFilesFromTempToLocal(File tempFileDir,
                                          Map<SharedPath, FileAttributes> changedFiles,
                                          boolean isStateFile) throws JobNotMirroredException {
        Logger.LOGGER.finest(logPrefix() + "moveFilesFromTempToLocal called with " + changedFiles.size());
        // An entry is tracked only after its directory exists or its file was copied, so anything
        // that fails here stays untracked and is seen as changed on the next run.
        for (SharedPath fileName : changedFiles.keySet()) {

            File src = fileName.getLocalPath(tempFileDir);
            File dest = fileName.getLocalPath(fMirrorFilesInfo.getLocalDataLocation());
            createAncestorDirectoriesIfNeeded(dest);

            if (src.isDirectory()) {
                // An existing directory at the destination is reused and just tracked with the new
                // attributes.
                if (dest.exists()) {
                    if (dest.isDirectory()) {
                        putInFileMap(fileName, changedFiles.get(fileName), isStateFile);
                    } else {
                        // If the blocking file cannot be deleted now, dest still exists, so the
                        // mkdir step is skipped and the directory stays untracked until a later
                        // run.
                        boolean deleted = dest.delete();
                        if (deleted) {
                            Logger.LOGGER.finer(logPrefix() + "Deleted " + dest);
                        }
                        if (!deleted) {
                            Logger.LOGGER.warning(logPrefix() + "Could not delete " + dest
                                                  + ". Handing off to FileDeleter");
                            FileDeleter.getInstance().deleteFileLater(dest);
                        }
                    }
                }
                if (!dest.exists()) {
                    // mkdir is enough because createAncestorDirectoriesIfNeeded already made the
                    // parents.
                    if (dest.mkdir()) {
                        putInFileMap(fileName, changedFiles.get(fileName), isStateFile);
                        Logger.LOGGER.finer(logPrefix() + "Created " + dest);
                    } else {
                        Logger.LOGGER.warning(logPrefix() + "Could not create " + dest);
                    }
                }
            } else if (src.isFile()) {
                try {
                    // Copies rather than renames; the temporary copy is removed later with the
                    // whole temp directory by runChore.
                    org.apache.commons.io.FileUtils.copyFile(src, dest);
                } catch (IOException e) {
                    throw new JobNotMirroredException(logPrefix() + "Failed to move " + src + " to "
                                                      + dest, fMirrorFilesInfo.getJobId(), e);
                }
                Logger.LOGGER.finer(logPrefix() + "Moved " + src + " to " + dest);
                putInFileMap(fileName, changedFiles.get(fileName), isStateFile);
            } else {
                // Such an entry is neither copied nor tracked.
                Logger.LOGGER.warning(logPrefix() + src.toString() + " is not a file or a directory");
            }
        }
        Logger.LOGGER.finest(logPrefix() + "moveFilesFromTempToLocal completed with " + changedFiles.size());
    }

    private void putInFileMap(SharedPath fileName, FileAttributes value, boolean isStateFile) {
        if (isStateFile) {
            putInStateFileMap(fileName, value);
            Logger.LOGGER.finest(logPrefix() + "Added " + fileName + " to " + fStateFiles);
        } else {
            putInDataFileMap(fileName, value);
            Logger.LOGGER.finest(logPrefix() + "Added " + fileName + " to " + fDataFiles);
        }
    }

    /**
     * Children are deleted before their directory because File.delete only removes an empty
     * directory.
     */
    private boolean recursiveDelete(File file) {
        boolean toReturn = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The non-short-circuit & keeps deleting the remaining children after one
                    // fails.
                    toReturn = toReturn & recursiveDelete(child);
                }
            }
        }
        if (file.exists()) {
            if (file.delete()) {
                Logger.LOGGER.finer(logPrefix() + "Deleted " + file);
            } else {
                Logger.LOGGER.warning(logPrefix() + "Could not delete " + file
                                      + ". Handing off to FileDeleter");
                // FileDeleter is asked to delete later, but this call still returns false because
                // the file is still present.
                FileDeleter.getInstance().deleteFileLater(file);
            }
        }
        // Success means the path no longer exists, whatever the individual delete calls returned.
        toReturn = toReturn && !file.exists();
        return toReturn;
    }

    private void requestReducedInterval() {
        fReduceInterval.set(true);
    }

    boolean getAndResetReduceInterval() {
        // Reports and clears in one atomic step, so each request for a shorter interval is
        // consumed exactly once.
        return fReduceInterval.getAndSet(false);
    }

    String logPrefix() {
        return "Mirror files for job " + fMirrorFilesInfo.getJobId() + " on " + fHostname + ": ";
    }

    /**
     * Pairs the paths with attributes to record and the paths to untrack or delete; it holds the
     * given collections directly, and retrieveFiles adds to the removed set it gets from
     * findRemoteFileInfo.
     */
    private final static class MirrorResults {
        private final Map<SharedPath, FileAttributes> fChangedFiles;
        private final Set<SharedPath> fRemovedFiles;

        MirrorResults(Map<SharedPath, FileAttributes> changedFiles, Set<SharedPath> removedFiles) {
            fChangedFiles = changedFiles;
            fRemovedFiles = removedFiles;
        }

        Map<SharedPath, FileAttributes> getChangedFiles() {
            return fChangedFiles;
        }

        Set<SharedPath> getRemovedFiles() {
            return fRemovedFiles;
        }
    }
}
