package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * Class containing information about what files need to be mirrored for a particular job.
 */
public final class MirrorFilesInfo {
    /**
     * Every field except fSentFiles is assigned once in the constructor. fSentFiles is the only
     * state that changes afterwards, and it is touched only while fLock is held.
     */
    private final int fJobId;

    /**
     * The location of the mirror files on the remote server. Note: Either we are
     * responsible for creating this or, if the flag {@link
     * #fMakeRemoteDataLocationOnFirstUse} is {@code false}, it has been created
     * elsewhere, so we aren't responsible for creating it.
     */
    private final String fRemoteDataLocation;

    private final boolean fMakeRemoteDataLocationOnFirstUse;

    private final File fLocalDataLocation;
    /**
     * These sets are built once from relative path strings, and the getters return them directly
     * rather than copies. Exclusions are not applied here; the chores apply them when they act.
     */
    private final Set<SharedPath> fDataFilePaths;
    private final Set<SharedPath> fStateFilePaths;
    private final Set<SharedPath> fExcludeFromUpload;
    private final Set<SharedPath> fExcludeFromMirror;
    private final Set<SharedPath> fExcludeFromRemove;
    private final boolean fDeleteDataFiles;
    private final boolean fDeleteStateFiles;

    /**
     * Guards fSentFiles. Both addToSentFiles and getSentFiles take it, so a copy never sees a
     * partly applied putAll.
     */
    private final Lock fLock = new ReentrantLock();
    /**
     * LinkedHashMap keeps insertion order, so copies list files in the order they were first
     * recorded. Re-recording a path replaces its attributes but keeps its original position.
     */
    private final Map<SharedPath, ListFileAttributesFuture.FileAttributes> fSentFiles = new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>();

    /**
     * Constructor.
     * @param jobId The id of the job.
     * @param localDataLocation The location of the job on the client machine
     * @param remoteDataLocation The location of the job on the remote server
     * @param makeRemoteDataLocationOnFirstUse Flag specifying whether we (see {@link #fRemoteDataLocation}) will be creating the remote data location
     * @param dataFilePaths The collection of files containing the data for the job
     * @param stateFilePaths The collection of files containing the state for the job
     * @param excludeFromUpload The collection of files that should not be uploaded
     * @param excludeFromMirror The collection of files that should not be mirrored
     * @param excludeFromRemove The collection of files that should not be removed
     * @param deleteDataFiles Whether the data files should be deleted from the remote location
     * @param deleteStateFiles Whether the state files should be deleted from the remote location
     */
    public MirrorFilesInfo(final int jobId,
                           final File localDataLocation, final String remoteDataLocation,
                           final boolean makeRemoteDataLocationOnFirstUse,
                           final Set<String> dataFilePaths, final Set<String> stateFilePaths,
                           final Set<String> excludeFromUpload, final Set<String> excludeFromMirror, final Set<String> excludeFromRemove,
                           final boolean deleteDataFiles, final boolean deleteStateFiles) {
        fJobId = jobId;
        fRemoteDataLocation = remoteDataLocation;
        fMakeRemoteDataLocationOnFirstUse = makeRemoteDataLocationOnFirstUse;
        fLocalDataLocation = localDataLocation;
        // Each set is converted from its own argument only, so a path that is both in
        // dataFilePaths and in an exclusion set stays in both.
        fDataFilePaths = SharedPath.relativePathsToSharedPaths(dataFilePaths);
        fStateFilePaths = SharedPath.relativePathsToSharedPaths(stateFilePaths);
        fExcludeFromUpload = SharedPath.relativePathsToSharedPaths(excludeFromUpload);
        fExcludeFromMirror = SharedPath.relativePathsToSharedPaths(excludeFromMirror);
        fExcludeFromRemove = SharedPath.relativePathsToSharedPaths(excludeFromRemove);
        fDeleteDataFiles = deleteDataFiles;
        fDeleteStateFiles = deleteStateFiles;
    }

    /**
     * Gets the job id.
     * @return The job id
     */
    public int getJobId() {
        return fJobId;
    }

    /**
     * Gets the local data location.
     *
     * @return The local data location.
     */
    public File getLocalDataLocation() {
        return fLocalDataLocation;
    }

    /**
     * Gets the remote data location where the job data is held
     *
     * @return The remote data location.
     */
    public String getRemoteDataLocation() {
        return fRemoteDataLocation;
    }

    /**
     * Returns {@code true} if we are responsible for making the remote data location,
     * {@code false} otherwise
     * @return {@code true} if we are responsible for making the remote data location,
     * {@code false} otherwise
     */
    public boolean getMakeRemoteDataLocationOnFirstUse() {
        return fMakeRemoteDataLocationOnFirstUse;
    }

    /**
     * Gets the set of data files to be mirrored.
     *
     * @return The data files to be mirrored.
     */
    public Set<SharedPath> getDataFilePaths() {
        return fDataFilePaths;
    }

    /**
     * Gets the set of state files to be mirrored.
     *
     * @return The state files to be mirrored.
     */
    public Set<SharedPath> getStateFilePaths() {
        return fStateFilePaths;
    }

    /**
     * Gets the set of files to be excluded from upload.
     *
     * @return The files to be excluded from upload.
     */
    public Set<SharedPath> getExcludeFromUpload() {
        return fExcludeFromUpload;
    }

    /**
     * Gets the set of files to be excluded from mirroring.
     *
     * @return The files to be excluded from mirroring.
     */
    public Set<SharedPath> getExcludeFromMirror() {
        return fExcludeFromMirror;
    }

    /**
     * Gets the set of files to be excluded from removing.
     *
     * @return The files to be excluded from removing.
     */
    public Set<SharedPath> getExcludeFromRemove() {
        return fExcludeFromRemove;
    }

    /**
     * Returns {@code true} if the mirror service should delete the
     * data files, {@code false} otherwise.
     * @return {@code true} if the mirror service should delete the
     * data files, {@code false} otherwise.
     */
    public boolean deleteDataFiles() {
        return fDeleteDataFiles;
    }


    /**
     * Returns {@code true} if the mirror service should delete the
     * state files, {@code false} otherwise.
     * @return {@code true} if the mirror service should delete the
     * state files, {@code false} otherwise.
     */
    public boolean deleteStateFiles() {
        return fDeleteStateFiles;
    }

    /**
     * Adds the set of files sent for this job to the map containing previously sent files for this job.
     * @param sentFiles A map of relative paths to file attributes
     */
    void addToSentFiles(final Map<SharedPath, ListFileAttributesFuture.FileAttributes> sentFiles) {
        try {
            fLock.lock();
            // putAll overwrites the attributes of paths already present, so the map holds the most
            // recently reported attributes for each path.
            fSentFiles.putAll(sentFiles);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Gets a copy of the map of previously sent files for this job
     * @return A copy of the map of previously sent files for this job
     */
    Map<SharedPath, ListFileAttributesFuture.FileAttributes> getSentFiles() {
        try {
            fLock.lock();
            // The copy is taken under the lock, so callers can iterate it without holding fLock
            // and without seeing later additions.
            return new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>(fSentFiles);
        } finally {
            fLock.unlock();
        }
    }
}
