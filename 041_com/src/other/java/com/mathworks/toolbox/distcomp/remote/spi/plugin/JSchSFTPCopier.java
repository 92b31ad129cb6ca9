/*
 * Carries out SFTP operations over SSH parameters: single and multiple file copies in either
 * direction, attribute listing, removal and directory creation. Every public operation funnels
 * into execute. execute first builds a log ID, which also checks that local source files exist for
 * uploads and rejects unsupported command types. It then checks the parameters against the SSH
 * parameter set and hands the command, host, parameters and log ID to JSchSFTPCopyFuture's
 * factory. The same future type is returned for every operation, so it also serves as the remove
 * and mkdir future.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyMultipleFilesFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyMultipleFilesToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryFuture;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.RemoveFileFuture;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.io.File;
import java.util.Set;

/**
 * Handles SFTP copy, list, remove and mkdir operation requests by passing
 * them to an internal component ({@link JSchSFTPCopyFuture}) that manages the
 * actual work that gets done.
 */
public final class JSchSFTPCopier implements FileSystemManipulator {
    /**
     * Returned by getProtocolName and getProtocolType below.
     */
    private static final String PROTOCOL_NAME = "jschsftpcopy";
    private static final String PROTOCOL_TYPE = "sftp";
    
    /**
     * Cap on the characters of a file list in a log ID; a 250-character list becomes its first 200
     * characters plus " ...]", 205 in all.
     */
    private static final int MAX_STRING_LENGTH_OF_FILES_FOR_LOG_ID = 200;

    public ParameterSet getParameterSet() {
        return SshParameter.SSH_PARAMETER_SET;
    }

    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    public Class<? extends Command> getCommandClass() {
        // Reports CopyCommand as the command class this handler is registered for.
        return CopyCommand.class;
    }

    /**
     * Picks a readable ID by testing the concrete command type in order; besides formatting, it
     * throws JSchCopyFileDoesNotExistException for a missing local upload source and
     * UnsupportedOperationException for any other command type.
     */
    private String createLogIdString(final Command command, final String hostName) throws ProtocolDispatchException {
        if (command instanceof CopySingleFileToRemoteCommand) {
            final CopySingleFileToRemoteCommand coreCommand = (CopySingleFileToRemoteCommand)command;
            final String copyCommand = "Copy " + coreCommand.getLocalFile() + " to " + hostName + ":" + coreCommand.getRemoteFile();
            // Only uploads check existence, since only their source is local; downloads build the
            // ID without any check.
            if (coreCommand.getLocalFile().exists()) {
            	return copyCommand;
            }
            
            throw new JSchCopyFileDoesNotExistException(coreCommand.getLocalFile());
        } else if (command instanceof CopySingleFileFromRemoteCommand) {
            final CopySingleFileFromRemoteCommand coreCommand = (CopySingleFileFromRemoteCommand)command;
            return "Copy " + hostName + ":" + coreCommand.getRemoteFile() + " to " + coreCommand.getLocalFile();
        } else if (command instanceof CopyMultipleFilesToRemoteCommand) {
        	final CopyMultipleFilesToRemoteCommand coreCommand = (CopyMultipleFilesToRemoteCommand)command;
        	final Set<File> localFilesToCopy = coreCommand.getLocalFilesToRemotePathsMap().keySet();
        	// Every local key is checked before the ID is built; the first missing file ends the
        	// call with an exception.
        	for (final File localFileToCopy : localFilesToCopy) {
        		if (!localFileToCopy.exists()) {
        			throw new JSchCopyFileDoesNotExistException(localFileToCopy);
        		}
        	}
        	
        	// Set.toString yields a bracketed "[a, b]" form, which is why the truncated text is
        	// closed with " ...]".
        	String localFiles = localFilesToCopy.toString();
        	if (localFiles.length() > MAX_STRING_LENGTH_OF_FILES_FOR_LOG_ID) {
        		localFiles = localFiles.substring(0, MAX_STRING_LENGTH_OF_FILES_FOR_LOG_ID) + " ...]";
        	}
        	return "Copy " + localFiles + " to " + hostName + ":" + coreCommand.getRemoteFilesRootDirectory();
        } else if (command instanceof CopyMultipleFilesFromRemoteCommand) {
        	final CopyMultipleFilesFromRemoteCommand coreCommand = (CopyMultipleFilesFromRemoteCommand)command;
        	// For downloads the remote paths are the map's values, and no local existence check is
        	// made.
        	String remoteFiles = coreCommand.getLocalFilesToRemotePathsMap().values().toString();
        	if (remoteFiles.length() > MAX_STRING_LENGTH_OF_FILES_FOR_LOG_ID) {
        		remoteFiles = remoteFiles.substring(0, MAX_STRING_LENGTH_OF_FILES_FOR_LOG_ID) + " ...]";
        	}

        	return "Copy " + hostName + ":" + remoteFiles + " to " + coreCommand.getLocalFilesRootDirectory().toString();
        } else if (command instanceof ListFileAttributesCommand) {
        	final Set<String> remotePathsSet = ((ListFileAttributesCommand)command).getRemotePaths();
        	
        	final String jobString;
        	if (!remotePathsSet.isEmpty()) {
        		final String firstRemotePathInSet = remotePathsSet.iterator().next();
                
        		// Three paths give "<first> and 2 more."; which path comes first depends on the
        		// set's iteration order.
        		if (remotePathsSet.size() > 1) {
        			jobString = firstRemotePathInSet + " and " + (remotePathsSet.size() - 1) + " more.";        			
        		} else {
        			jobString = firstRemotePathInSet;
        		}
        	} else {
        		// An empty set still gives an ID rather than an error.
        		jobString = "no files";
        	}
        	
        	return hostName + ": sftp ls -lr " + jobString;
        } else if (command instanceof RemoveFileCommand) { 
        	final Set<String> remotePathsSet = ((RemoveFileCommand)command).getRemotePaths();

        	final String jobString;
        	if (!remotePathsSet.isEmpty()) {
        		final String firstRemotePathInSet = remotePathsSet.iterator().next();
        		
        		// Same summary rule as for listing: one path named, the rest counted.
        		if (remotePathsSet.size() > 1) {
        			jobString = firstRemotePathInSet + " and " + (remotePathsSet.size() - 1) + " more.";        			
        		} else {
        			jobString = firstRemotePathInSet;
        		}
        	} else {
        		jobString = "no files";
        	}
        			
        	return hostName + ": sftp rm -r " + jobString;
        } else if (command instanceof MakeDirectoryCommand) {
        	final String remotePath= ((MakeDirectoryCommand)command).getRemotePath();

        	return hostName + ": sftp mkdir " + remotePath;
        } else {
            // Reached by any Command other than the seven types tested above, including other
            // CopyCommand subtypes.
            throw new UnsupportedOperationException(command.getClass().getName() + " is not supported by " + getClass().getName());
        }
    }
    
    /** {@inheritDoc} */
    public JSchSFTPCopyFuture copyFile(final CopySingleFileCommand command, final String hostName, final ParameterMap parameters) throws DispatchException {
        // Each public operation delegates to execute; the single returned future type satisfies
        // every declared future interface.
        return execute(command, hostName, parameters);
    }

    /** {@inheritDoc} */
    public JSchSFTPCopyFuture list(final ListFileAttributesCommand command, final String hostName, final ParameterMap parameters) throws DispatchException {
    	return execute(command, hostName, parameters);
    }
    
    /** {@inheritDoc} */
    public RemoveFileFuture remove(final RemoveFileCommand command, final String hostName, final ParameterMap parameters) throws DispatchException {
    	return execute(command, hostName, parameters);
    }
    
    /** {@inheritDoc} */
    public MakeDirectoryFuture makeDirectory(final MakeDirectoryCommand command, final String hostName, final ParameterMap parameters) throws DispatchException {
    	return execute(command, hostName, parameters);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public JSchSFTPCopyFuture execute(final Command command, final String hostName, final ParameterMap parameters) throws DispatchException {
        // Built first, so a missing local file or an unsupported command fails before the
        // parameters are checked or a future is created.
        final String logID = createLogIdString(command, hostName);
        // Validates the supplied parameters against the SSH parameter set before they reach the
        // future factory.
        parameters.checkParameters(getParameterSet());
        final JSchSFTPCopyFuture future = JSchSFTPCopyFuture.createJschSFTPCopyFuture(command, hostName, parameters, logID);
        // Logged only after the factory returns, so a failed creation produces no "started" line.
        Logger.LOGGER.fine(logID + ": started");
        return future;
    }
}
