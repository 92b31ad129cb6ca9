/*
 * Builds the worker MATLAB command line as the parent does, then sets it to run as the user in the
 * given credentials. The username is the simple name from the credentials. On Windows, a domain
 * longer than one character is put in front of it, joined by a backslash. The password is copied
 * into a String for CommandLine.user.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.util.PlatformInfo;

import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Arrays;

/**
 * Creates a CommandLine object that will run MATLAB in worker mode as a specified user, using 
 * the required parameters and environment variables.
 */
public class MatlabRunAsUserCommandLineBuilder extends MatlabCommandLineBuilder {

    /**
     * Kept here too because the parent's field is private.
     */
    private final PersistentWorkerConfiguration fWorkerConfig;
    private final PlainCredentials fCredentials;
    
    public MatlabRunAsUserCommandLineBuilder(PersistentWorkerConfiguration worker, 
                                             MatlabPrefAndLogDirectories matlabPrefAndLogDirectories, 
                                             String ipcAddress, OutputStream matlabOutputFileStream, 
                                             int matlabLogPort,
                                             PlainCredentials credentials, Certificate certificate) {
        
        super(worker, matlabPrefAndLogDirectories, ipcAddress, matlabOutputFileStream, 
              matlabLogPort, certificate);
        
        fWorkerConfig = worker;
        fCredentials = credentials;
    }

    @Override
    public CommandLine getCommandLine() {
        // Arguments, environment and output redirection all come from the parent; only the user is
        // added here.
        CommandLine commandLine = super.getCommandLine();

        String windowsDomain = fWorkerConfig.getWindowsDomain();
        String username = makeFullUserName(fCredentials.getUserIdentity().getSimpleUsername(),
                                           windowsDomain);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting username to " + username);
        Erasable erasablePassword = fCredentials.getPassword();
        char[] password = erasablePassword.toCharArray();
        String passwordString = new String(password);
        // Once the String holds the password, the temporary array is overwritten with spaces and
        // the Erasable is erased.
        Arrays.fill(password,' ');
        erasablePassword.erase();
        
        commandLine.user(username, passwordString);
        return commandLine;
    }
    
    private String makeFullUserName(String userName, String windowsDomain) {
    
        StringBuilder sb = new StringBuilder();
    
        if (PlatformInfo.isWindows()) {
            if (isUserDomainSet(windowsDomain)) {
                // Example: domain "CORP" and user "worker1" on Windows give "CORP\worker1"; on
                // other platforms the result is just "worker1".
                sb.append(windowsDomain).append("\\");
            }
        } 
       
        sb.append(userName);
        return sb.toString();
    }

    private boolean isUserDomainSet(String windowsDomain) {
        // Null, empty and one-character domains all count as unset.
        return (windowsDomain != null) && (windowsDomain.length() > 1);
    }

}
