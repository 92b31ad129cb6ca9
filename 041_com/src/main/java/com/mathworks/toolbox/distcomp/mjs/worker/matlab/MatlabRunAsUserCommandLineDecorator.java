/*
 * Prepares a worker process command line that runs as the user named in the supplied credentials.
 * getCommandLine takes the command line from the wrapped builder, then sets the user name
 * environment variables, the run-as user and the password on it. On 64-bit Windows hosts USERNAME
 * and USERDOMAIN are set, elsewhere USER. The run-as name carries a domain prefix only on Windows
 * and only when the domain is longer than one character.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerConfiguration;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.util.SystemArchitecture;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;

class MatlabRunAsUserCommandLineDecorator implements CommandLineDecorator {
    private final CommandLineBuilder fCommandLineBuilder;
    private final WorkerConfiguration fWorkerConfig;
    private final PlainCredentials fCredentials;

    MatlabRunAsUserCommandLineDecorator(final CommandLineBuilder commandLineBuilder, WorkerConfiguration workerConfig, PlainCredentials immutableCredentials) {
        fCommandLineBuilder = commandLineBuilder;
        fWorkerConfig = workerConfig;
        fCredentials = immutableCredentials;
    }
    
    public CommandLine getCommandLine(String commandLine) {
        CommandLine result = fCommandLineBuilder.getCommandLine(commandLine);
        
        String domain = fWorkerConfig.getWindowsDomain();
        String user   = fCredentials.getUserIdentity().getSimpleUsername();
        
        String fullUserName = makeFullUserName(user, domain);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting username to " + fullUserName);
        
        if (SystemArchitecture.forLocalHost()==SystemArchitecture.WIN64) {
            result.environment().put("USERNAME", user);
            result.environment().put("USERDOMAIN", domain);
        } else {
            result.environment().put("USER", user);
        }
        
        // The password is copied into a String for CommandLine.user, the temporary char array is
        // overwritten with spaces, and erase() is called on the Erasable once the copy exists.
        Erasable erasablePassword = fCredentials.getPassword();
        char[] charPassword = erasablePassword.toCharArray();
        String stringPassword = new String(charPassword);
        Arrays.fill(charPassword, ' ');
        erasablePassword.erase();
        
        result.user(fullUserName, stringPassword);
        return result;
    }

    /**
     * Builds the run-as name: on Windows, domain "CORP" with user "worker1" gives "CORP\worker1",
     * while domain "." or null gives just "worker1".
     */
    private String makeFullUserName(String user, String domain) {
        StringBuilder result = new StringBuilder();
        if (PlatformInfo.isWindows() && isUserDomainSet(domain)) {
            result.append(domain).append("\\");
        }
        result.append(user);
        return result.toString();
    }
    
    private boolean isUserDomainSet(String domain) {
        // Because yes, this could easily be just "."...
        return domain != null && domain.length() > 1;
    }
}
