package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;

/**
 * A command line decorator which adds the user name and password to a command line.
 *
 * The username and password are passed by supplying them to 
 * <code>CommandLine.user(String, String)</code>.
 *
 * The result is that the supplied user credentials will be used to invoke MATLAB. 
 */
public class MatlabRunAsUserCommandLineDecorator implements CommandLineDecorator {

    private final CommandLineBuilder fCommandLineBuilder;
    private final PersistentWorkerConfiguration fWorkerConfig;
    private final PlainCredentials fCredentials;

    public MatlabRunAsUserCommandLineDecorator(CommandLineBuilder commandLineBuilder, 
            PersistentWorkerConfiguration workerConfig, PlainCredentials credentials)
    {
        fCommandLineBuilder = commandLineBuilder;
        fWorkerConfig = workerConfig;
        fCredentials = credentials;
    }

    @Override
    public CommandLine getCommandLine(String matlabRelease) {
        final CommandLine commandLine = fCommandLineBuilder.getCommandLine(matlabRelease);
        final String domain = fWorkerConfig.getWindowsDomain();

        final String userName = makeFullUserName(fCredentials.getUserIdentity().getSimpleUsername(), domain) ;
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting username to " + userName);

        // Take a copy of the password and then erase it so it is not
        // held in memory longer than needed
        final Erasable clearPassword = fCredentials.getPassword();
        final char[] passwordAsCharArray = clearPassword.toCharArray();
        final String passwordAsString = new String(passwordAsCharArray);
        Arrays.fill(passwordAsCharArray, ' ');   // Destroy the data in the password
        clearPassword.erase();                   // Actually erase it in the Erasable

        commandLine.user(userName, passwordAsString);

        return commandLine;
    }

    /*
     * Create a username for the MATLAB executable in the following format:
     *
     * <domain>\<username>
     *
     * <domain> is only included on Windows when a domain is set.
     */
    private String makeFullUserName(final String simpleUserName, final String domain) {
        StringBuilder fullUserName = new StringBuilder() ;

        if (PlatformInfo.isWindows() && isUserDomainSet(domain)) {
            fullUserName.append(domain).append("\\") ;
        }

        fullUserName.append(simpleUserName);

        return fullUserName.toString() ;
    }

    /*
     * Is the user domain set?
     */
    private boolean isUserDomainSet(String userDomain) {
        return userDomain != null && userDomain.length() > 1 ;
    }

}
