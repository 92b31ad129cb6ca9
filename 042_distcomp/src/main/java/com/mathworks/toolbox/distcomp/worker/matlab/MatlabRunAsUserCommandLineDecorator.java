package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;

/**
 * Decorator class for a CommandLineBuilder that, no matter what the CommandLineBuilder was setup
 * to do, will create a command line that will run MATLAB as a certain user.
 *
 */
public class MatlabRunAsUserCommandLineDecorator implements CommandLineDecorator {
    private final CommandLineBuilder fCommandLineBuilder;
    private final PersistentWorkerConfiguration fWorkerConfig;
    private final PlainCredentials fCredentials;

    /**
     * Constructor.
     * @param commandLineBuilder the command line builder which will build the first pass at the
     * command line.
     * @param workerConfig the persistent configuration for this worker.
     * @param credentials the credentials to run MATLAB with.
     */
    public MatlabRunAsUserCommandLineDecorator(CommandLineBuilder commandLineBuilder,
                                               PersistentWorkerConfiguration workerConfig,
                                               PlainCredentials credentials) {
        fCommandLineBuilder = commandLineBuilder;
        fWorkerConfig = workerConfig;
        fCredentials = credentials;
    }

    /**
     * Get the command line that is built.
     *
     * @return command line
     */
    @Override
    public CommandLine getCommandLine() {
        // Everything the wrapped builder set is kept; only the user to run as is added.
        CommandLine retval = fCommandLineBuilder.getCommandLine();
        String windowsDomain = fWorkerConfig.getWindowsDomain();
        String userName = makeFullUserName(fCredentials.getUserIdentity().getSimpleUsername(),
                                           windowsDomain);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting username to " + userName);

        // Extract the password from the credentials, then erase the password.
        Erasable erasablePassword = fCredentials.getPassword();
        // The temporary char array is blanked and the credential's password erased once copied;
        // after this call only the returned command line carries the password.
        char[] charArray = erasablePassword.toCharArray();
        String password = new String(charArray);
        Arrays.fill(charArray, ' ');
        erasablePassword.erase();

        retval.user(userName, password);
        return retval;
    }

    /**
     * Compute the user name to be used for running MATLAB. On Windows, user names like
     * "domain\\user" are used when a domain is set; otherwise just the user name is used.
     *
     * @param userName the simple user name (no domain information).
     * @param domain the domain to add to the user name. Can be null or empty.
     * @return the user name, formatted for use with MATLAB.
     */
    private String makeFullUserName(String userName, String domain) {
        StringBuilder fullUserName = new StringBuilder();
        // Add the domain name if it has been set.
        if (PlatformInfo.isWindows() && isUserDomainSet(domain)) {
                fullUserName.append(domain).append("\\");
        }
        fullUserName.append(userName);
        return fullUserName.toString();
    }

    /**
     * Is the domain set to something longer than a single character.
     * @param domain the domain to test.
     * @return {@code true} if the domain is not {@code null} and has more than one character.
     */
    private boolean isUserDomainSet(String domain) {
        // A single-character domain counts as unset, as do null and empty.
        return domain != null && domain.length() > 1;
    }
}
