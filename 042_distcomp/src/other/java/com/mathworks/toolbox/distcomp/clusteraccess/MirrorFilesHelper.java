/*
 * Keeps a local copy of one job's files in step with a remote host over the sftp protocol. The
 * constructor records which local entries already exist, split into state and data maps. Each
 * runChore call lists the remote attributes of the configured paths, compares them with those
 * maps, copies new or changed entries into a fresh temp directory, and only then commits them to
 * the local location and updates the maps. Both maps, the cancel flag and the in-flight remote
 * future share one lock, so cancel can stop a run from another thread.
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

final class MirrorFilesHelper {
   
    private final MirrorFilesInfo fMirrorFilesInfo;
    private final String fHostname;
    private final ParameterMap fParameterMap;
    /**
     * Set after a commit that changed or removed anything, and cleared by
     * getAndResetReduceInterval, so each burst of activity is reported once to whoever polls it.
     */
    private final AtomicBoolean fReduceInterval = new AtomicBoolean(false);
    
    /**
     * Guards fStateFiles, fDataFiles, fCanceled and fFuture; remote calls run on copies of the
     * maps so the lock is never held while waiting on the network.
     */
    private final Lock fLock = new ReentrantLock();
    /**
     * Signaled by cancel to wake any thread waiting on it under fLock.
     */
    private final Condition fCompleted = fLock.newCondition();
    
    /**
     * Entries already mirrored locally, keyed by path, holding the attributes last seen for them;
     * insertion order is kept so iteration and logging follow discovery order.
     */
    private final Map<SharedPath, FileAttributes> fStateFiles;
    private final Map<SharedPath, FileAttributes> fDataFiles;
    private boolean fCanceled = false;
    /**
     * The remote list or copy operation currently running, or null between operations; cancel uses
     * it to abort work in progress.
     */
    private Future fFuture = null;

    MirrorFilesHelper(MirrorFilesInfo mirrorFilesInfo, String hostname, ParameterMap parameterMap) {
        fMirrorFilesInfo = mirrorFilesInfo;
        fHostname = hostname;
        fParameterMap = parameterMap;
        fStateFiles = new LinkedHashMap<SharedPath, FileAttributes>();
        fDataFiles = new LinkedHashMap<SharedPath, FileAttributes>();
        // Entries found on disk are merged with the files the job sent; putAll replaces the
        // attributes of any key present in both, so the sent-file attributes win while the on-disk
        // order is kept.
        Map<SharedPath, FileAttributes> localFiles = createLocalAttributeMap(fMirrorFilesInfo);
        localFiles.putAll(fMirrorFilesInfo.getSentFiles());
        Logger.LOGGER.finest(logPrefix() + "localFiles are " + localFiles);
        for (final SharedPath path : localFiles.keySet()) {
            // Exclusion is tested first and state before data, so a path matching both state and
            // data paths is tracked only as a state file, and a path matching neither is not
            // tracked at all.
            if(path.containsPath(fMirrorFilesInfo.getExcludeFromMirror())) {
                //If a path or parent of the path appears in the exclusion list ignore it.
            } else if(path.containsPath(fMirrorFilesInfo.getStateFilePaths())) {
                fStateFiles.put(path, localFiles.get(path));
            } else if(path.containsPath(fMirrorFilesInfo.getDataFilePaths())) {
                fDataFiles.put(path, localFiles.get(path));
            }
        }
        Logger.LOGGER.finest(logPrefix() + "local data files are " + fDataFiles);
        Logger.LOGGER.finest(logPrefix() + "local state files are " + fStateFiles);
    }
    
    /**
     * Walks the local data location depth first and returns one entry per existing file or
     * directory beneath it, each carrying the remote path it corresponds to.
     */
    private static Map<SharedPath, FileAttributes> createLocalAttributeMap(MirrorFilesInfo jfmfi) {
        Map<SharedPath, FileAttributes> attributeMap = new LinkedHashMap<SharedPath, FileAttributes>();
        recursiveFillLocalValueMapFor(jfmfi.getLocalDataLocation(), attributeMap, jfmfi);
        return attributeMap;
    }
    
    private static void recursiveFillLocalValueMapFor(File localDataLocation, Map<SharedPath, FileAttributes> attributeMap, MirrorFilesInfo mirrorFilesInfo) {
        // A missing root, or a child deleted during the walk, simply contributes no entries.
        if(! localDataLocation.exists()) {
            return;
        }
        long localSize = localDataLocation.length();
        boolean isDirectory = localDataLocation.isDirectory();
        // The path is made relative to the local data location so the same key can be mapped onto
        // the remote location or onto the temp directory later.
        SharedPath sharedPath = new SharedPath(localDataLocation, mirrorFilesInfo.getLocalDataLocation());
        String correctRemotePathToLocalhost = sharedPath.getRemotePath(mirrorFilesInfo.getRemoteDataLocation());
        // An entry whose remote path equals the remote data location itself is left out, so only
        // entries that map below it are recorded.
        if (!mirrorFilesInfo.getRemoteDataLocation().equals(correctRemotePathToLocalhost)) {
            // The local size and directory flag are recorded so findChangedFiles can later compare
            // them with what the remote listing reports for the same key.
            attributeMap.put(sharedPath, new FileAttributes(correctRemotePathToLocalhost, localSize, 0L, isDirectory, "localhost"));
        } 
        if(isDirectory) {
            File[] childFiles = localDataLocation.listFiles();
            // listFiles returns null on an I/O error or missing permission; the directory is then
            // recorded but its contents are not.
            if(childFiles != null) {
                for (File sub : childFiles) {
                    recursiveFillLocalValueMapFor(sub, attributeMap, mirrorFilesInfo);
                }
            } else {
                Logger.LOGGER.warning(localDataLocation.toString() + " is a directory but listFiles() returned null. Directory not traversed.");
            }
        }
    }
    
    /**
     * Gives the copy its own snapshots of both maps; cancel state, the active future and the
     * reduce-interval flag are not carried over and start fresh.
     */
    private MirrorFilesHelper(MirrorFilesHelper original) {
        fMirrorFilesInfo = original.fMirrorFilesInfo;
        fHostname = original.fHostname;
        fParameterMap = original.fParameterMap;

        fStateFiles = original.copyStateFileMap();
        fDataFiles = original.copyDataFileMap();
    }
    
    /**
     * The lock is held across the whole construction so both snapshots come from the same moment;
     * the nested copy methods take the same lock again, which a ReentrantLock allows.
     */
    MirrorFilesHelper copy() {
        fLock.lock();
        try {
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
    
    private void putInStateFileMap(SharedPath key, FileAttributes value) {
        fLock.lock();
        try {
            fStateFiles.put(key, value);
        } finally {
            fLock.unlock();
        }
    }
    
    private void removeFromStateFileMap(SharedPath key) {
        fLock.lock();
        try {
            fStateFiles.remove(key);
        } finally {
            fLock.unlock();
        }
    }
    
    private void putInDataFileMap(SharedPath key, FileAttributes value) {
        fLock.lock();
        try {
            fDataFiles.put(key, value);
        } finally {
            fLock.unlock();
        }
    }
    
    private void removeFromDataFileMap(SharedPath key) {
        fLock.lock();
        try {
            fDataFiles.remove(key);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Returns a snapshot so callers can iterate and compare without holding the lock while remote
     * work runs.
     */
    private Map<SharedPath, FileAttributes> copyStateFileMap() {
        fLock.lock();
        try {
            return new LinkedHashMap<SharedPath, FileAttributes>(fStateFiles);
        } finally {
            fLock.unlock();
        }
    }
    
    private Map<SharedPath, FileAttributes> copyDataFileMap() {
        fLock.lock();
        try {
            return new LinkedHashMap<SharedPath, FileAttributes>(fDataFiles);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Cancels in place: the flag stops further loop iterations and commits, while cancelling the
     * active future interrupts the remote call that is waiting right now.
     */
    void cancel() {
     fLock.lock();
     try {
         fCanceled = true;
         if(fFuture != null) {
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
        fLock.lock(); 
        try {
            return fCanceled;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns false when canceled, in which case nothing is written to the local location or to
     * the maps; returns true after a full commit, and propagates a JobNotMirroredException from
     * any step.
     */
    boolean runChore() throws JobNotMirroredException {
        File tempDir = null;
        try {
            tempDir = createTempDir();
            // Both sets of files are fetched into the temp directory before either is committed,
            // so a failure while fetching leaves the local copy and the maps untouched.
            MirrorResults stateFileResults = retrieveStateFiles(tempDir);
            MirrorResults dataFileResults = retrieveDataFiles(tempDir);
            if(wasCanceled()) {
                Logger.LOGGER.finest(logPrefix() + " canceled during run.");
                return false;
            }
            commitRetrievedFiles(dataFileResults, stateFileResults, tempDir);
        } finally {
          // Runs on success, cancel and exception alike; if createTempDir threw, tempDir is still
          // null and deleteTempDir does nothing.
          deleteTempDir(tempDir);
                  
        }
        return true;
    }

    /**
     * Data files are committed before state files; for each kind, removals are applied before
     * changed entries are copied in.
     */
    private void commitRetrievedFiles(MirrorResults dataFileResults, MirrorResults stateFileResults, File tempDir) 
      throws JobNotMirroredException{
        // Local copies of remotely removed files are deleted only when the job asks for it, but
        // they stop being tracked either way, so they are not reported as removed again on the
        // next run.
        if(fMirrorFilesInfo.deleteDataFiles()) {
            deleteFilesOnLocal(dataFileResults.getRemovedFiles());
        }
        stopTrackingFilesDeletedOnRemote(dataFileResults.getRemovedFiles(), false);
        moveFilesFromTempToLocal(tempDir, dataFileResults.getChangedFiles(), false);
        if(fMirrorFilesInfo.deleteStateFiles()) {
            deleteFilesOnLocal(stateFileResults.getRemovedFiles());
        }
        stopTrackingFilesDeletedOnRemote(stateFileResults.getRemovedFiles(), true);
        moveFilesFromTempToLocal(tempDir, stateFileResults.getChangedFiles(), true);
        // Any change or removal in either kind requests a shorter polling interval; a run that
        // found nothing leaves the flag alone.
        if(! (dataFileResults.getChangedFiles().isEmpty() && dataFileResults.getRemovedFiles().isEmpty()
           && stateFileResults.getChangedFiles().isEmpty() && stateFileResults.getRemovedFiles().isEmpty())){
            requestReducedInterval();
        } 
    }

    private File createTempDir() throws JobNotMirroredException {
        File tempDir;
        try {
            tempDir = FileUtils.createUniqueTempDir("fileMirror", true);
            Logger.LOGGER.finer(logPrefix() + "Created " + tempDir);
        } catch (IOException ie) {
            // Wraps the IOException with the job id so the caller sees a JobNotMirroredException.
            throw new CouldNotCreateTempDirException(fMirrorFilesInfo.getJobId(), ie);
        }
        return tempDir;
    }
    
    private static final class CouldNotCreateTempDirException extends JobNotMirroredException {
        CouldNotCreateTempDirException(int jobId, IOException ie) {
            super(ClusterAccessErrorCode.CouldNotCreateTempDir, jobId, ie);  
        }
        @Override
        protected Object[] getMessageArguments() {
            // Message arguments are the job id followed by the cause's localized message.
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }
    
    private void deleteTempDir(File tempDir) {
        Logger.LOGGER.finest(logPrefix() + "Attempting to delete " + tempDir);
        if(tempDir != null) {
            FileDeleter.deleteFile(tempDir);
        }
    }
    
    private MirrorResults retrieveStateFiles(File tempDir) throws JobNotMirroredException {
        return retrieveFiles(tempDir, fMirrorFilesInfo.getStateFilePaths(), fMirrorFilesInfo.getExcludeFromMirror(), copyStateFileMap());
    }

    private MirrorResults retrieveDataFiles(File tempDir) throws JobNotMirroredException {
        return retrieveFiles(tempDir, fMirrorFilesInfo.getDataFilePaths(), fMirrorFilesInfo.getExcludeFromMirror(), copyDataFileMap());
    }
    
    /**
     * Returns the entries fetched into tempDir together with every path now gone on the remote:
     * those the listing reported missing, tracked ones absent from the listing, and those the
     * copies reported missing. For example, with tracked {a, b} and a listing of {a with new
     * attributes, c}, it fetches {a, c} and reports b as removed.
     */
    private MirrorResults retrieveFiles(File tempDir, Set<SharedPath> pathsToFetch, Set<SharedPath> pathsToExclude,
      Map<SharedPath, FileAttributes> localFiles) throws JobNotMirroredException {
        Logger.LOGGER.finest(logPrefix() + "localFiles are " + localFiles);
        // A cancel seen here skips all remote work and yields empty results.
        if(wasCanceled()) {
            return new MirrorResults(Collections.<SharedPath, FileAttributes>emptyMap(), Collections.<SharedPath>emptySet());
        }
        MirrorResults remoteFiles = findRemoteFileInfo(pathsToFetch);
        Set<SharedPath> removedFiles = remoteFiles.getRemovedFiles();
        Logger.LOGGER.finest(logPrefix() + "removedFiles are " + removedFiles);
        
        Set<SharedPath> filesToRetrieve = findChangedFiles(localFiles, remoteFiles.getChangedFiles());
        // Drops the path built from an empty string so it is never fetched as an entry of its own.
        filesToRetrieve.remove(new SharedPath(""));
        removeExcluded(filesToRetrieve, pathsToExclude);
        Logger.LOGGER.finest(logPrefix() + "will retrieve " + filesToRetrieve);
        
        // Compares against the full listing, before exclusions were applied, so an excluded path
        // that still exists remotely is not counted as removed.
        removedFiles.addAll(findRemovedFiles(localFiles, remoteFiles.getChangedFiles()));
        Logger.LOGGER.finest(logPrefix() + "removedFiles are " + removedFiles);
        
        MirrorResults iRetrieved = retrieveFiles(filesToRetrieve, tempDir, pathsToExclude);
        removedFiles.addAll(iRetrieved.getRemovedFiles());
        Logger.LOGGER.finest(logPrefix() + "removedFiles are " + removedFiles);
        return new MirrorResults(iRetrieved.getChangedFiles(), removedFiles);
    }
    
    /**
     * Removes exact matches first, then any path that containsPath reports as matching the
     * exclusion set.
     */
    private void removeExcluded(Set<SharedPath> paths, Set<SharedPath> excludeFromMirror) {
        paths.removeAll(excludeFromMirror);
        Iterator<SharedPath> iter = paths.iterator();
        while(iter.hasNext()) {
            SharedPath p = iter.next();
            if(p.containsPath(excludeFromMirror)) {
                iter.remove();
            }
        }
    }
    
    /**
     * Lists remote attributes for the given paths in one call and translates the remote path keys
     * back to SharedPath keys; paths the remote reports missing come back as the removed set.
     */
    private MirrorResults findRemoteFileInfo(Set<SharedPath> names) throws JobNotMirroredException {
        try {
            Set<String> remotePaths = SharedPath.sharedPathsToRemotePaths(names, fMirrorFilesInfo.getRemoteDataLocation());
            ListFileAttributesCommand command = new ListFileAttributesCommand(remotePaths);
            FileSystemManipulator manipulator = getFileSystemManipulator();
            Logger.LOGGER.finest(logPrefix() + "looking for info on" + names);
            ListFileAttributesFuture future = manipulator.list(command, fHostname, fParameterMap);
            // Registered before blocking so a cancel arriving during the wait can cancel this
            // future.
            setActiveFuture(future);
            
            // getFileAttributes waits for the listing to finish; a cancel or remote failure
            // surfaces as one of the exceptions caught below.
            Map<SharedPath, FileAttributes> remoteFiles = SharedPath.remotePathKeysToSharedPathKeys(future.getFileAttributes(), fMirrorFilesInfo.getRemoteDataLocation());
            setActiveFuture(null);
            Logger.LOGGER.finest(logPrefix() + "got info on " + remoteFiles);
            Set<SharedPath> removed = SharedPath.remotePathsToSharedPaths(future.getMissingFileNames(), fMirrorFilesInfo.getRemoteDataLocation());
            Logger.LOGGER.finest(logPrefix() + "findRemoteFileInfo removed was " + removed);
            return new MirrorResults(remoteFiles, removed);
        } catch (DispatchException de) {
            // Each remote failure kind maps to its own JobNotMirroredException subclass carrying
            // the job id and the original cause.
            throw new CouldNotFindRemoteFileInfoDispatchException(fMirrorFilesInfo.getJobId(), de);
        } catch (FulfillmentException fe) {
            throw new CouldNotFindRemoteFileInfoFulfillmentException(fMirrorFilesInfo.getJobId(), fe);
        } catch (InterruptedException ie) {
            throw new CouldNotFindRemoteFileInfoInterruptedException(fMirrorFilesInfo.getJobId(), ie);
        }
    }
    
    private static final class CouldNotFindRemoteFileInfoDispatchException extends JobNotMirroredException {
        CouldNotFindRemoteFileInfoDispatchException(int jobId, DispatchException de) {
            super(ClusterAccessErrorCode.CouldNotFindRemoteFileInfoDispatch, jobId, de);  
        }
        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }
    
    private static final class CouldNotFindRemoteFileInfoFulfillmentException extends JobNotMirroredException {
        CouldNotFindRemoteFileInfoFulfillmentException(int jobId, FulfillmentException fe) {
            super(ClusterAccessErrorCode.CouldNotFindRemoteFileInfoFulfillment, jobId, fe);  
        }
        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }
    
    private static final class CouldNotFindRemoteFileInfoInterruptedException extends JobNotMirroredException {
        CouldNotFindRemoteFileInfoInterruptedException(int jobId, InterruptedException ie) {
            super(ClusterAccessErrorCode.CouldNotFindRemoteFileInfoInterrupted, jobId, ie);  
        }
        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }
    
    /**
     * Copies each pending path into tempDir one remote call at a time and consumes the given set
     * as it goes. A single copy may report several entries; all of them leave the pending set, so
     * if copying d reports d, d/x and d/y, a pending set of {d, d/x, d/y} empties after one call.
     */
    private MirrorResults retrieveFiles(Set<SharedPath> pathsToFetch, File tempDir, Set<SharedPath> pathsToExclude) 
      throws JobNotMirroredException {
        Map<SharedPath, FileAttributes> retrieved = new LinkedHashMap<SharedPath, FileAttributes>();
        Set<SharedPath> removed = new LinkedHashSet<SharedPath>();
        // Bounds the loop to at most one pass per path that was pending at the start, even if a
        // copy neither returns nor reports missing the path it was asked for.
        int countDown = pathsToFetch.size();
        while(! wasCanceled() && ! pathsToFetch.isEmpty() && countDown > 0) {
            --countDown;
            SharedPath path = pathsToFetch.iterator().next();
            // Removed before the copy so this path is not picked again even when the copy reports
            // nothing for it.
            pathsToFetch.remove(path);
            File fileToCreate = path.getLocalPath(tempDir);
            
            String remotePath = path.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation());
            // The temp file's parent must exist before the copy writes into it.
            createAncestorDirectoriesIfNeeded(fileToCreate);
            // The exclusions are passed as remote paths so the copy itself can skip excluded
            // entries inside a directory.
            Set<String> remotePathsToExclude = SharedPath.sharedPathsToRemotePaths(pathsToExclude, fMirrorFilesInfo.getRemoteDataLocation());
            CopyFromRemoteCommand copyCommand = new CopyFromRemoteCommand(fileToCreate, remotePath, remotePathsToExclude);
            FileSystemManipulator manipulator = getFileSystemManipulator();
            try {
                FileSystemManipulatorFuture copyFuture = (FileSystemManipulatorFuture) manipulator.copyFile(copyCommand, fHostname, fParameterMap);
                setActiveFuture(copyFuture);
                Logger.LOGGER.finest(logPrefix() + "created copyFuture for " + remotePath);
                copyFuture.awaitEnd();
                setActiveFuture(null);
    
                Set<SharedPath> finishedNames = SharedPath.remotePathsToSharedPaths(copyFuture.getFileAttributes().keySet(), fMirrorFilesInfo.getRemoteDataLocation());
                Logger.LOGGER.finer(logPrefix() + "future retrieved " + finishedNames);
                // Entries that arrived as part of this copy are not fetched again by a later
                // iteration.
                pathsToFetch.removeAll(finishedNames);
                retrieved.putAll(SharedPath.remotePathKeysToSharedPathKeys(copyFuture.getFileAttributes(), fMirrorFilesInfo.getRemoteDataLocation()));
                Set<SharedPath> missing = SharedPath.remotePathsToSharedPaths(copyFuture.getMissingFileNames(), fMirrorFilesInfo.getRemoteDataLocation());
                // Paths that vanished remotely are neither retried nor kept as fetched; they are
                // reported as removed so the commit can delete and untrack them.
                pathsToFetch.removeAll(missing);
                removed.addAll(missing);
                Logger.LOGGER.finest(logPrefix() + pathsToFetch.size() + " remain.");
            } catch (DispatchException de) {
                throw new CouldNotRetrieveFilesDispatchException(fMirrorFilesInfo.getJobId(), de);
            } catch (FulfillmentException fe) {
                throw new CouldNotRetrieveFilesFulfillmentException(fMirrorFilesInfo.getJobId(), fe);
            } catch (InterruptedException ie) {
                throw new CouldNotRetrieveFilesInterruptedException(fMirrorFilesInfo.getJobId(), ie);
            } finally {
              // Clears the active future on exceptions too, so a later cancel does not act on a
              // finished operation.
              setActiveFuture(null);
            }
        }
        if(! wasCanceled() && ! pathsToFetch.isEmpty()) {
            // the count limit ended the loop so a path that cannot be retrieved does not block the others
            Logger.LOGGER.warning(logPrefix() + "Count limit used to stop the while loop. Unable to retrieve " + pathsToFetch);
            
        }
        Logger.LOGGER.finest(logPrefix() + "retrieved "+retrieved.size());
        Logger.LOGGER.finest(logPrefix() + "retrieveFiles will remove "+removed);
        return new MirrorResults(retrieved, removed);
    }
    
    private static final class CouldNotRetrieveFilesDispatchException extends JobNotMirroredException {
        CouldNotRetrieveFilesDispatchException(int jobId, DispatchException de) {
            super(ClusterAccessErrorCode.CouldNotRetrieveFilesDispatch, jobId, de);  
        }
        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }
    
    private static final class CouldNotRetrieveFilesFulfillmentException extends JobNotMirroredException {
        CouldNotRetrieveFilesFulfillmentException(int jobId, FulfillmentException fe) {
            super(ClusterAccessErrorCode.CouldNotRetrieveFilesFulfillment, jobId, fe);  
        }
        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }
    
    private static final class CouldNotRetrieveFilesInterruptedException extends JobNotMirroredException {
        CouldNotRetrieveFilesInterruptedException(int jobId, InterruptedException ie) {
            super(ClusterAccessErrorCode.CouldNotRetrieveFilesInterrupted, jobId, ie);  
        }
        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }
    
    private void setActiveFuture(Future activeFuture) {
     fLock.lock();
     try {
         fFuture = activeFuture;
     } finally {
      fLock.unlock();
     }
    }
    

    /**
     * Looks up the sftp protocol on each call; its absence is treated as impossible and reported
     * as an AssertionError carrying the lookup failure as its cause.
     */
    private FileSystemManipulator getFileSystemManipulator() {
        try {
            return (FileSystemManipulator)ProtocolProvider.getInstance().getProtocolByType("sftp");
        } catch (NoSuchProtocolException e) {
            AssertionError ae = new AssertionError("Someone's removed sftp from the ProtocolProvider");
            ae.initCause(e);
            throw ae;
        }
    }

    /**
     * Reports a name as changed when it is new in the listing or when differentFileAttributes says
     * its attributes differ from those last recorded; names present only in the old map are left
     * to findRemovedFiles.
     */
    private Set<SharedPath> findChangedFiles(Map<SharedPath, FileAttributes> lastRemoteFiles, Map<SharedPath, FileAttributes> nowRemoteFiles) {
        Set<SharedPath> changedFiles = new LinkedHashSet<SharedPath>();
        for(SharedPath name : nowRemoteFiles.keySet()) {
            FileAttributes lastFileAttribute = lastRemoteFiles.get(name);
            Logger.LOGGER.finest("Looking for changes to " + name + " last attributes where " + lastFileAttribute);
            if(lastFileAttribute == null) {
                changedFiles.add(name);
                Logger.LOGGER.finest("Added to changed files because " + name + " did not exist in the local files.");
            } else {
                FileAttributes nowFileAttribute = nowRemoteFiles.get(name);
                if(nowFileAttribute.differentFileAttributes(lastFileAttribute)) {
                    changedFiles.add(name);
                    Logger.LOGGER.finest("Added to changed files because " + name + " had different attributes.");
                }
            }
        }
        return changedFiles;
    }

    /**
     * A set difference on keys: tracked names that no longer appear in the remote listing. With
     * tracked {a, b} and a listing of {a, c}, the result is {b}.
     */
    private Set<SharedPath> findRemovedFiles(Map<SharedPath, FileAttributes> lastRemoteFiles, Map<SharedPath, FileAttributes> nowRemoteFiles) {
        Logger.LOGGER.finest(logPrefix() + "findRemovedFiles from " + lastRemoteFiles.keySet());
        Logger.LOGGER.finest(logPrefix() + "findRemovedFiles using " + nowRemoteFiles.keySet());
        Set<SharedPath> removedFiles = new LinkedHashSet<SharedPath>(lastRemoteFiles.keySet());
        removedFiles.removeAll(nowRemoteFiles.keySet());
        Logger.LOGGER.finest(logPrefix() + "findRemovedFiles will remove " + removedFiles);
        return removedFiles;
    }
    
    private void createAncestorDirectoriesIfNeeded(File fileToCreate) {
        File parent = fileToCreate.getParentFile();
        // A failure to create the parents is only logged; the run carries on.
        if(! parent.exists()) {
            boolean created = parent.mkdirs();
            if(created) {
                Logger.LOGGER.finer(logPrefix() + "created ancestor directories for " + fileToCreate);
            } else {
                Logger.LOGGER.warning(logPrefix() + "could not create ancestor directories for " + fileToCreate);
            }
        }
    }
    
    /**
     * Maps each removed path onto the local data location and deletes it there; a failed delete is
     * logged and does not stop the loop.
     */
    private void deleteFilesOnLocal(Set<SharedPath> removedFiles) {
        Logger.LOGGER.finest(logPrefix() + "To delete " + removedFiles);
        for(SharedPath nowRemovedName : removedFiles) {
            // need to do this for data files and state files 
            File fileToDelete = nowRemovedName.getLocalPath(fMirrorFilesInfo.getLocalDataLocation());
            boolean deleted = FileDeleter.deleteFile(fileToDelete);
            if(deleted) {
                Logger.LOGGER.finer(logPrefix() + "Deleted " + fileToDelete);
            } else {
                Logger.LOGGER.warning(logPrefix() + "Could not delete " + fileToDelete + " immediately.");
            }
        }
    }
    
    /**
     * Only the map for the given kind is touched; names it does not contain are ignored by
     * Map.remove.
     */
    private void stopTrackingFilesDeletedOnRemote(Set<SharedPath> removedNames, boolean stateFiles) {
        Logger.LOGGER.finest(logPrefix() + removedNames + " deleted from remote and no longer tracked");
        for(SharedPath removedName : removedNames) {
            if(stateFiles) {
                removeFromStateFileMap(removedName);
            } else{
                removeFromDataFileMap(removedName);
            }
        }
    }
    
 
    /**
     * Copies each fetched entry from tempDir to the same relative path under the local data
     * location and records its new attributes. An IOException ends the commit: entries already
     * copied stay tracked, later ones are neither copied nor tracked.
     */
    private void moveFilesFromTempToLocal(File tempDir, Map<SharedPath, FileAttributes> changedFiles, boolean stateFiles) 
      throws JobNotMirroredException {
        Logger.LOGGER.finest(logPrefix() + "moveFilesFromTempToLocal called with " + changedFiles.size());
        for(SharedPath path : changedFiles.keySet()) {
            File tarFile = path.getLocalPath(tempDir);
            File dstFile = path.getLocalPath(fMirrorFilesInfo.getLocalDataLocation());
            createAncestorDirectoriesIfNeeded(dstFile);
            
            // A fetched directory becomes a local directory; an existing directory is kept as is
            // and only its attributes are updated.
            if(tarFile.isDirectory()) { 
                if(dstFile.exists()) {
                    if(dstFile.isDirectory()) {
                        putInFileMap(path, changedFiles.get(path), stateFiles);
                    } else {
                        // A plain file where a directory is now expected is deleted first, so the
                        // mkdir below can create the directory in its place.
                        boolean deleted = FileDeleter.deleteFile(dstFile);
                        if(deleted) {
                            Logger.LOGGER.finer(logPrefix() + "Deleted " + dstFile);
                        } 
                        if(!deleted) {
                            Logger.LOGGER.warning(logPrefix() + "Could not delete " + dstFile + " immediately.");
                        }
                    }
                }
                // Tracked only if mkdir succeeds, so a failed create is tried again on a later run
                // because the entry still looks new or changed.
                if(! dstFile.exists()) {
                    boolean created = dstFile.mkdir();
                    if(created) {
                        putInFileMap(path, changedFiles.get(path), stateFiles);
                        Logger.LOGGER.finer(logPrefix() + "Created " + dstFile);
                    } else {
                        Logger.LOGGER.warning(logPrefix() + "Could not create " + dstFile);
                    }
                }
            } else if (tarFile.isFile()) {
                try {
                    // Copied rather than moved; the temp copy is removed along with the whole temp
                    // directory at the end of runChore.
                    org.apache.commons.io.FileUtils.copyFile(tarFile, dstFile);
                } catch (IOException e) {
                    throw new CouldNotMoveTmpFileException(tarFile, dstFile, fMirrorFilesInfo.getJobId(), e);
                }
                Logger.LOGGER.finer(logPrefix() + "Moved " + tarFile + " to " + dstFile);
                putInFileMap(path, changedFiles.get(path), stateFiles);
            } else {
                Logger.LOGGER.warning(logPrefix() + tarFile.toString() + " is not a file or a directory");
            }
        }
        Logger.LOGGER.finest(logPrefix() + "moveFilesFromTempToLocal completed with " + changedFiles.size());
    }

    
    private static final class CouldNotMoveTmpFileException extends JobNotMirroredException {
        private final File fTempFile;
        private final File fDestinationFile;
        CouldNotMoveTmpFileException(File tempFile, File dstFile, int jobId, IOException ie) {
            super(ClusterAccessErrorCode.CouldNotMoveTmpFile, jobId, ie);
            fTempFile = tempFile;
            fDestinationFile = dstFile;
        }
        @Override
        protected Object[] getMessageArguments() {
            // Message arguments are the job id, the temp file, the destination file and the
            // cause's localized message, in that order.
            return new Object[] {getJobId(), fTempFile, fDestinationFile, getCause().getLocalizedMessage()};
        }
    }
    
    /**
     * Routes the update to the state map or the data map by the flag, each through its locked
     * setter.
     */
    private void putInFileMap(SharedPath path, FileAttributes fileAttributes, boolean stateFiles) {
        if(stateFiles) {
            putInStateFileMap(path, fileAttributes);
            Logger.LOGGER.finest(logPrefix() + "Added " + path + " to " + fStateFiles);
        } else {
            putInDataFileMap(path, fileAttributes);
            Logger.LOGGER.finest(logPrefix() + "Added " + path + " to " + fDataFiles);
        }
    }
    
    private void requestReducedInterval() {
        fReduceInterval.set(true);
    }

    
    /**
     * Reads and clears the flag in one atomic step, so a change flagged between two polls is
     * reported exactly once.
     */
    boolean getAndResetReduceInterval() {
        return fReduceInterval.getAndSet(false);
    }
    
    /**
     * Prefixed to every log message so the lines of different jobs and hosts can be told apart.
     */
    String logPrefix() {
        return "Mirror files for job " + fMirrorFilesInfo.getJobId() + " on " + fHostname + ": ";
    }
    
    /**
     * Pairs the entries found or fetched with the paths found removed; the constructor stores the
     * given map and set themselves, and callers later add to the returned removed set.
     */
    private static final class MirrorResults {
        private final Map<SharedPath, FileAttributes> fChangedFiles;
        private final Set<SharedPath> fRemovedFiles;
        MirrorResults(Map<SharedPath, FileAttributes> changedFiles, Set<SharedPath> removedFiles) {
            fChangedFiles = changedFiles;
            fRemovedFiles = removedFiles;
        }
        Map<SharedPath, FileAttributes> getChangedFiles() {return fChangedFiles;}
        Set<SharedPath> getRemovedFiles() {return fRemovedFiles;}
    }
}
