/*
 * Extends the base launch description by attaching a user name and password, so that MATLAB starts
 * as the user in the given credentials. The class keeps its own reference to the configuration to
 * read the Windows domain.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.util.PlatformInfo;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Creates an (identical) command line to
 * {@link MatlabCommandLineBuilder}, but sets the user and the password to run
 * MATLAB as the given user.  See
 * {@link CommandLine#user(String, String)}.
 */
public class MatlabRunAsUserCommandLineBuilder extends
        MatlabCommandLineBuilder {
    private final PersistentWorkerConfiguration fWorkerConfig;
    private final PlainCredentials fCredentials;

    public MatlabRunAsUserCommandLineBuilder(
            PersistentWorkerConfiguration workerConfig,
            MatlabPrefAndLogDirectories matlabPrefAndLogDirectories,
            String ipcAddress, OutputStream matlabOutputFileStream,
            int matlabLogPort, PlainCredentials credentials) {
        super(workerConfig, matlabPrefAndLogDirectories, ipcAddress, matlabOutputFileStream,
                matlabLogPort);
        fWorkerConfig = workerConfig;
        fCredentials = credentials;

    }

    @Override
    public CommandLine getCommandLine() {
        CommandLine commandLine = super.getCommandLine();
        
        String windowsDomain = fWorkerConfig.getWindowsDomain();
        
        String userName = fCredentials.getUserIdentity().getSimpleUsername();
        String fullUserName = makeFullUserName(userName, windowsDomain);
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting username to " + fullUserName);
        
        // The password is copied once into a String for CommandLine.user. The char array is then
        // overwritten with spaces and the credential's own copy is erased, leaving the String
        // passed to user as the only copy held here.
        Erasable passwordObject = fCredentials.getPassword();
        char[] pwBytes = passwordObject.toCharArray();
        String password = new String(pwBytes);    // make *one* immutable copy
        Arrays.fill(pwBytes, ' ');                // clobber the char[] from its erasable

        passwordObject.erase();
        
        commandLine.user(fullUserName, password);
        return commandLine;
    }

    private String makeFullUserName(String userName, String windowsDomain) {
        StringBuilder builder = new StringBuilder();
        if (PlatformInfo.isWindows() && isUserDomainSet(windowsDomain)) {
            builder.append(windowsDomain).append("\\");
        }
        builder.append(userName);
        return builder.toString();
    }

    private boolean isUserDomainSet(String userDomain) {
        // A null or single-character domain counts as unset.
        return (userDomain != null && userDomain.length() > 1);
    }
}
