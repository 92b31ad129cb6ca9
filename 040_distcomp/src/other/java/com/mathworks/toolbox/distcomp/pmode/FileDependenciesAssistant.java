package com.mathworks.toolbox.distcomp.pmode;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * Assistant for managing the dependency files that a distributed MATLAB
 * {@link Session} will have relative to one another. The files added
 * through this assistant will be available using relative paths for all
 * the remote workers in the Session.
 * </p>
 */
public interface FileDependenciesAssistant {

    /**
     * <p>
     * Add a new file dependency to the current Session. All remote workers will 
     * have an updated copy of the file.
     * </p>
     *
     * @param   localFile Full path to the file on the client machine.
     * @param   relativeWorkerPath Relative path on the remote worker.
     * @return  The {@link FileTransferObserver} to follow the file transfer 
     *          progress.
     * @throws  IOException If the given {@code localFile} is not accessible
     *          (e.g. deleted before the command is executed on this client).
     */
    public FileTransferObserver addNewFileDependency(String localFile, String relativeWorkerPath) throws IOException;
    
    /**
     * <p>
     * Add a new directory dependency to the current Session. All remote workers
     * will have a copy of the directory.
     * </p>
     * 
     * @param   localZipFile Full path to the zip file on the client machine. 
     *          This zip file will be transferred to the worker.
     * @param   buildZipDependencyPath Full path to the directory that was used 
     *          to build the local copy of the dependency.
     * @param   relativeWorkerPath The relative path to the worker where the 
     *          remote copy of the dependency should be.
     * @param   clientSubDirs If this dependency should only have a single file 
     *          or a subset of the full directory in this dependency, then
     *          the relative paths here will be used to specify where those 
     *          files are.
     * @param   workerSubDirs If this dependency should only have a single file 
     *          or a subset of the full directory in this dependency, then
     *          these relative paths will then be used on the remote worker to 
     *          specify where those files should live. Relative to the per-job
     *          dependency copy.
     * @return  The {@link FileTransferObserver} to follow the file transfer 
     *          progress.
     * @throws  IOException If the local file cannot be accessed (e.g. deleted 
     *          before this command is run).
     */
    public FileTransferObserver addNewDirectoryDependency(String localZipFile,
                                                          String buildZipDependencyPath,
                                                          String relativeWorkerPath,
                                                          String[] clientSubDirs,
                                                          String[] workerSubDirs) throws IOException ;
    
    /**
     * <p>
     * Update the current Session with new versions of dependency files. All 
     * remote workers will have an updated copy of the files.
     * </p>
     * 
     * @param   localFiles Full path to the files on the client machine.
     * @param   relativeWorkerPaths Relative path on the remote worker expected 
     *          to have the corresponding file in the previous argument.
     * @pre     {@code localFiles.length == relativeWorkerPaths.length}
     * @return  The {@link FileTransferObserver} instances to follow the 
     *          progress of each file transfer independently.
     * @throws  IOException If any of the local files cannot be found on the local
     *          filesystem.
     */
    public FileTransferObserver[] updateFileDependencies(String[] localFiles, String[] relativeWorkerPaths) throws IOException;
    
    /**
     * <p>
     * The Dependency directory is the directory on the worker that is used as 
     * the CWD for the static dependencies. This method should only called once.
     * </p>
     * <p>
     * Note this method is meant for internal use, so calling it directly could
     * result in unexpected results.
     * </p>
     * 
     * @param absoluteRemoteWorkerDependencyDirPath The worker CWD for 
     *        dependency files for this client
     */
    public void setDependencyDir(String absoluteRemoteWorkerDependencyDirPath);
    
    /**
     * Retrieve this dependency directory (staging location) for the current
     * {@link Session}.
     * @return Dependency directory for this client node.
     */
    public File getDependencyDir();
}
