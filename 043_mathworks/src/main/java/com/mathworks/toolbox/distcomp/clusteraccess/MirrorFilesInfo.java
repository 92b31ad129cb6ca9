package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The inputs needed for either a {@link DownloadFilesChore} or a {@link UploadFilesChore}.
 */
public final class MirrorFilesInfo {
    
    /**
     * Job ID, both roots and the delete flags are fixed at construction. Only fSentFiles changes
     * afterwards.
     */
    private final int fJobId;
    private final String fRemoteDataLocation;
    private final File fLocalDataLocation;
    
    /**
     * Each of these sets is a LinkedHashSet built by SharedPath, so it keeps the caller's order
     * and holds one entry per distinct relative path string.
     */
    private final Set<SharedPath> fDataFilePaths;
    private final Set<SharedPath> fStateFilePaths;
    /** Files which should never be uploaded. */
    private final Set<SharedPath> fExcludeFromUpload;
    /** Files which should never be mirrored. */
    private final Set<SharedPath> fExcludeFromMirror;
    /**
     * If set, the data files should be deleted.
     */
    private final boolean fDeleteDataFiles;
    /**
     * If set, the state files should be deleted.
     */
    private final boolean fDeleteStateFiles;
    /**
     * Lock for accessing fSentFiles.
     */
    private final Lock fLock = new ReentrantLock();
    
    /**
     * Map giving attributes of files sent to the cluster. The Map contains {@link SharedPath} keys, and
     * {@link ListFileAttributesFuture.FileAttributes} values.
     */
    private final Map<SharedPath, ListFileAttributesFuture.FileAttributes> fSentFiles =
        new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>();
	
	/**
	 * Builds the mirroring parameters for a job.
	 * 
	 * @param jobId			ID of the job being mirrored.
     * @param localDataLocation The local directory of the files.
     * @param remoteDataLocation The remote directory of the files.
     * @param relativeDataFiles Set of data files for this job.
     * @param relativeStateFiles Set of state files for this job.
     * @param excludeFromUpload Files that should never be uploaded.
     * @param relativeExclusions Files that should never be mirrored.
     * @param deleteDataFiles Should the remote data files be deleted?
     * @param deleteStateFiles Should the remote state files be deleted?
	 */
	public MirrorFilesInfo(
			final int jobId,
			final File localDataLocation,
			final String remoteDataLocation,
			final Set<String> relativeDataFiles,
			final Set<String> relativeStateFiles,
			final Set<String> excludeFromUpload,
			final Set<String> relativeExclusions,
			final boolean deleteDataFiles,
			final boolean deleteStateFiles
     )
	{
		fJobId              = jobId;
		fRemoteDataLocation = remoteDataLocation;
		fLocalDataLocation  = localDataLocation;
		
		// Every input set must be non-null, because the conversion reads its size. Strings are
		// kept exactly as given, with no separator changes.
		fDataFilePaths      = SharedPath.relativePathsToSharedPaths(relativeDataFiles);
		fStateFilePaths     = SharedPath.relativePathsToSharedPaths(relativeStateFiles);
		fExcludeFromUpload  = SharedPath.relativePathsToSharedPaths(excludeFromUpload);
		fExcludeFromMirror  = SharedPath.relativePathsToSharedPaths(relativeExclusions);
		
		fDeleteDataFiles    = deleteDataFiles;
		fDeleteStateFiles   = deleteStateFiles;
	}
	

	/**
	 * Gets the job ID.
	 * 
	 * @return The job ID for this mirror.
	 */
	public int getJobId() {
		return fJobId;
	}
    
    /**
     * The directory on the local host.
     * @return The local data directory.
     */
    public File getLocalDataLocation() {
        return fLocalDataLocation;
    }
    
    /**
     * The directory on the remote host.
     * @return The remote data directory.
     */
    public String getRemoteDataLocation() {
        return fRemoteDataLocation;
    }

    /**
     * @return The set of paths relative to the data location for data files.
     */
    public Set<SharedPath> getDataFilePaths()
    {
        // This returns the internal set itself, not a copy, so every chore sharing this object
        // sees the same set. The same holds for the three getters below.
        return fDataFilePaths;
    }

    /**
     * @return The set of paths relative to the data location for state files.
     */
    public Set<SharedPath> getStateFilePaths()
    {
        return fStateFilePaths;
    }
    
    /** Files which should never be uploaded. */
    public Set<SharedPath> getExcludeFromUpload() {
        return fExcludeFromUpload;
    }
    
    /** Files which should never be mirrored. */
    public Set<SharedPath> getExcludeFromMirror() {
        return fExcludeFromMirror;
    }
	
    /**
     * @return Should the remote data files be deleted?
     */
    public boolean deleteDataFiles() {
        return fDeleteDataFiles;
    }

    /**
     * @return Should the remote state files be deleted?
     */
    public boolean deleteStateFiles() {
        return fDeleteStateFiles;
    }
    
    /**
     * Add files to the sent file list, denoting files that have been
     * successfully sent to the remote host.
     */
    void addToSentFiles(final Map<SharedPath, ListFileAttributesFuture.FileAttributes> filesToAdd) {
        // putAll replaces the attributes of a path that was sent earlier, so the latest upload
        // wins while that path keeps its first insertion position.
        try {
            fLock.lock();
            fSentFiles.putAll(filesToAdd);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * A copy of the list of files that have been successfully sent to the remote host.
     */
    Map<SharedPath, ListFileAttributesFuture.FileAttributes> getSentFiles() {
        // Copying under the lock lets callers iterate the result while uploads keep adding
        // entries.
        try {
            fLock.lock();
            // Return a copy
            return new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>(fSentFiles);
        } finally {
            fLock.unlock();
        }
    }
}
