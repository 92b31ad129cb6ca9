package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;

/**
 * Decorator for enabling controlled access to the credentials used to launch MATLAB in
 * cases where it is to run as a specified user.
 */
public class MatlabRunAsUserCommandLineDecorator implements CommandLineDecorator {
    private final CommandLineBuilder fCommandLineBuilder;
    private final PersistentWorkerConfiguration fWorkerConfig;
    /**
     * getCommandLine erases the password held here, so only the first call passes the original
     * password.
     */
    private final PlainCredentials fCredentials;

    public MatlabRunAsUserCommandLineDecorator(final CommandLineBuilder commandLineBuilder,
                                               final PersistentWorkerConfiguration workerConfig,
                                               final PlainCredentials credentials) {
        fCommandLineBuilder = commandLineBuilder;
        fWorkerConfig = workerConfig;
        fCredentials = credentials;
    }

    public CommandLine getCommandLine() {
        // The wrapped builder runs first, and the user set below applies to its result.
        final CommandLine commandLine = fCommandLineBuilder.getCommandLine();
        final String windowsDomain = fWorkerConfig.getWindowsDomain();
        final String fullUserName = makeFullUserName(fCredentials.getUserIdentity().getSimpleUsername(), windowsDomain);

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting username to " + fullUserName);

        // starting the MATLAB process requires extracting the credentials from an Erasable
        // for the window of time they are used. Try and keep this small and erase the Erasable
        // afterwards
        final Erasable password = fCredentials.getPassword();
        // The steps run in this order (copy out, build the String, blank the array, erase the
        // Erasable) so the plain char[] exists only until the String has been built.
        final char[] passwordChars = password.toCharArray();

        // convert to a String since this is what the CommandLine expects
        final String passwordString = new String(passwordChars);
        // clear the char[] array immediately
        Arrays.fill(passwordChars, ' ');
        // erase the Erasable password as it is no longer needed
        password.erase();

        commandLine.user(fullUserName, passwordString);

        return commandLine;
    }

    private String makeFullUserName(final String userName,
                                    final String domain) {
        final StringBuilder builder = new StringBuilder();
        // Prefix the domain name if it is defined and we are on Windows
        if (PlatformInfo.isWindows() && isUserDomainSet(domain)) {
            // A single backslash separates domain and user.
            builder.append(domain).append("\\");
        }
        builder.append(userName);
        return builder.toString();
    }

    private boolean isUserDomainSet(final String userDomain) {
        // A domain needs at least two characters. Null, empty and one-character domains are all
        // treated as unset, so no prefix is added.
        return userDomain != null && userDomain.length() > 1;
    }
}
