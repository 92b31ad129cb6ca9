/*
 * Sends dependency files from the client to every worker connected at the time of the call,
 * through the session's role communication group. Each transfer method takes the current list of
 * connected workers and builds an observer that reads the local file into byte buffers. It then
 * wraps those same buffers in a command and sends the command to that list, with the observer
 * collecting the replies. The observer is returned so callers can wait on it or read its errors.
 * The worker dependency directory is separate state: it is set once and read under this object's
 * lock.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * <p> See {@link FileDependenciesAssistant} for the specification on how this
 * should behave.</p>
 * 
 * @see FileDependenciesAssistant
 */ 
public final class FileDependenciesAssistantImpl implements FileDependenciesAssistant {
    
    /** Used to talk with all the workers */
    private final RoleOutputGroup fComms;
    
    /** 
     * Path on the worker machines that should be used as the current working 
     * directory for ALL static dependency commands.
     */
    private File fWorkerDependencyDir;
    
    // No public constructor.
    FileDependenciesAssistantImpl(final SessionService service) {
        this.fComms = service.getRoleCommGroup();
    }
    
    @Override
    public FileTransferObserver addNewFileDependency(final String localFile, final String relativeWorkerPath) throws IOException {
        
        final File localDependency = new File(localFile);
        assert !localDependency.isDirectory() : "Use this command to add new files";
        
        // The same list is given to the observer and to sendTo, so the observer waits for replies
        // from exactly the workers the command went to.
        final List<ProcessInstance> connectedWorkers = this.fComms.getConnectedProcessInstances();
        
        // The file is passed twice, so getFile reports the file that was read. The observer's
        // constructor reads the whole file and may throw IOException before anything is sent.
        final FileTransferObserver observer = 
            new NewTransferObserver(localDependency, 
                                localDependency, 
                                connectedWorkers);
        
        // The command carries the observer's buffers, so the observer must be built first. The
        // observer frees those buffers once all workers have replied.
        final NewFileDependencyCommand command = 
                new NewFileDependencyCommand(observer.getByteBufferHandles(),
                        localDependency,
                        relativeWorkerPath);
        
        this.fComms.sendTo(connectedWorkers, command, observer);
        return observer;
    }
    
    @Override
    public FileTransferObserver addNewDirectoryDependency(final String localZipFile,
                                                      final String buildZipDependencyPath,
                                                      final String relativeWorkerPath,
                                                      final String[] clientSubDirs,
                                                      final String[] workerSubDirs) throws IOException {
        
        final File localDependencyFile = new File(localZipFile);
        assert !localDependencyFile.isDirectory() : "This command expects to receive a zip file";
        
        final File localDependencyDir = new File(buildZipDependencyPath);
        assert localDependencyDir.isDirectory() : "This command expects to receive a directory as a dependency";
        
        assert clientSubDirs != null : "At least one client path should be added with a new directory dependency";
        assert workerSubDirs != null : "At least one worker path should be added with a new directory dependency";
        assert clientSubDirs.length == workerSubDirs.length : "clientPaths and workerPaths need to be of the same length";
        
        final List<ProcessInstance> connectedWorkers = this.fComms.getConnectedProcessInstances();
        
        // The zip's bytes are read and sent, but getFile reports the directory the zip was built
        // from. That directory must be an absolute path, as the check in NewTransferObserver
        // requires.
        final FileTransferObserver observer = new NewTransferObserver(localDependencyFile, localDependencyDir, connectedWorkers);
        final NewDirectoryDependencyCommand command = new NewDirectoryDependencyCommand(observer.getByteBufferHandles(),
                                                                                  localDependencyDir,
                                                                                  relativeWorkerPath,
                                                                                  clientSubDirs,
                                                                                  workerSubDirs);
        this.fComms.sendTo(connectedWorkers, command, observer);
        return observer;
    }
    
    @Override
    public FileTransferObserver[] updateFileDependencies(final String[] changedFiles, final String[] relativeWorkerPaths) throws IOException {
        
        assert changedFiles.length == relativeWorkerPaths.length : "Number of client files must match the number of relative worker paths";
        
        final List<ProcessInstance> connectedWorkers = this.fComms.getConnectedProcessInstances();
        // Holds one observer per changed file, in the same order as changedFiles. For example,
        // three files give three independent transfers, each sent as its own command.
        final FileTransferObserver[] dependencyObservers = new FileTransferObserver[changedFiles.length];
        
        // For each given file and target submit a command and set up an observer.
        for (int i = 0; i < changedFiles.length; ++ i) {
            final File localFile = new File(changedFiles[i]);
            
            assert localFile.isAbsolute() : "Changed file '" + localFile + "' must be specified with an absolute path";
            
            final String targetPath = relativeWorkerPaths[i];
            
            // A plain observer is used here, so getFile returns the changed file itself. If
            // reading a later file throws, the commands for earlier files have already been sent.
            final FileTransferObserver observer = 
                new FileTransferObserver(localFile, connectedWorkers);

            final UpdateFileDependencyCommand command = 
                new UpdateFileDependencyCommand(observer.getByteBufferHandles(), 
                                            localFile, targetPath);
            
            this.fComms.sendTo(connectedWorkers, command, observer);
            dependencyObservers[i] = observer;
        }
        return dependencyObservers;
    }
    
    @Override
    public synchronized void setDependencyDir(final String absoluteWorkerCWDStaticDirPath) {
        
        // The set-once rule is enforced only by this assertion. Synchronizing this method and the
        // getter makes the assigned value visible to threads calling getDependencyDir.
        assert this.fWorkerDependencyDir == null : "The DependencyDir on the assistant can only be set once";
        final File workerCWDDir = new File(absoluteWorkerCWDStaticDirPath);
        assert workerCWDDir.isAbsolute() : "The DependencyDir must be an absolute directory on the local machine";
        
        this.fWorkerDependencyDir = workerCWDDir;
    }
    
    @Override
    public synchronized File getDependencyDir() {
        // Returns null until setDependencyDir has been called.
        return this.fWorkerDependencyDir;
    }
    
    /**
     * This transfer observer is created only when a new dependency is added.
     */
    private static class NewTransferObserver extends FileTransferObserver {
        
        /**
         * The file that getFile reports in place of the file whose bytes were read.
         */
        private final File fDependency;
        
        NewTransferObserver(final File actualFile,
                                     final File dependencyToReport,
                                     final List<ProcessInstance> processes) throws IOException {
            super(actualFile, processes);
            assert dependencyToReport.isAbsolute() : "Expecting an absolute path for the dependency: " + dependencyToReport;
            this.fDependency = dependencyToReport;
        }
        
        /**
         * Overrides the parent's getFile so callers see the reported dependency, for example the
         * directory rather than the zip actually transferred.
         */
        @Override
        public File getFile() {
            return this.fDependency;
        }
    }
}
