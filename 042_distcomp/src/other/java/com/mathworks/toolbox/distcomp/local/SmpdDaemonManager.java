package com.mathworks.toolbox.distcomp.local;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.toolbox.distcomp.util.NullOutputStream;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

/**
 * Singleton to manage the SMPD daemon process for this MATLAB session.
 */
public class SmpdDaemonManager implements Runnable {
    
    
    // Access and private constructor
    public static synchronized SmpdDaemonManager getManager() {
        // Synchronized so that only one manager is ever created, and the quit listener is
        // registered once, when it is created.
        if (sSMPD_MANAGER == null) {
            // Lazy creation of the singleton SMPD manager
            sSMPD_MANAGER = new SmpdDaemonManager();
            // Use this to shutdown any running SMPD process
            Matlab.registerQuitListener(sSMPD_MANAGER);
        } 
        return sSMPD_MANAGER;
    }
    
    
    // Private fields
    private static SmpdDaemonManager sSMPD_MANAGER; // The singleton
    
    private Process fSmpdProcess = null; // null if no process running
    private int fSmpdPort;
    private java.io.File fSmpdFile;
    private StreamRedirector fRedirector;
    private StreamRedirector.RedirectionPair fInToken;
    private StreamRedirector.RedirectionPair fErrToken;
    
    // Set by supplyLaunchInformation
    private boolean fGotLaunchInformation = false;
    private String[] fCmdAndArgs;
    private String[] fEnvNames;
    private String[] fEnvValues;
    
    private int fUseCount = 0;
    
    
    /**
     * Private constructor
     */
    private SmpdDaemonManager( ) {
        // Nothing to do
    }
    
    
    /**
     * Get the SMPD port the daemon manager specified.
     */
    public synchronized int getPortAndIncrementUsage() throws MpiexecException {
        // Launch information must already be supplied, because ensureSmpdProcess builds the
        // command from it. The assert is only checked when assertions are enabled.
        assert( fGotLaunchInformation );
        // Make sure the SMPD process is running and otherwise (re)start it
        ensureSmpdProcess();
        // The count goes up only after the daemon is confirmed running. If ensureSmpdProcess
        // throws, usage is unchanged.
        fUseCount++;
        return fSmpdPort;
    }
    
    
    public synchronized void releaseUsage() {
        fUseCount--;
        // An unmatched release leaves the count at zero rather than negative. With assertions
        // enabled, it is also flagged.
        if ( fUseCount < 0 ) {
            fUseCount = 0;
            assert(false);
        }
    }
    
    public synchronized boolean isDaemonInUse() {
        return ( fUseCount > 0 );
    }
    
    
    /**
     * Supply the key information on the command to be used to start up the SMPD
     * daemon process.
     */
    public boolean supplyLaunchInformation(String[] cmdAndArgs,
            String[] envNames, String[] envValues, String smpdFilePath) throws MpiexecException, IllegalArgumentException {
        // Names and values must be both given or both null. They are copied, so later changes by
        // the caller do not affect a relaunch.
        if ( envNames != null && envValues != null ) {
            if ( envNames.length != envValues.length ) {
                throw new IllegalArgumentException("Number of names must be the same as the number of values");
            }
            fEnvNames = Arrays.copyOf( envNames, envNames.length );
            fEnvValues = Arrays.copyOf( envValues, envValues.length );
        } else if ( envNames != null || envValues != null ) {
            throw new IllegalArgumentException("Number of names must be the same as the number of values");
        } else {
            // No extra environment is expressed as empty arrays, so the loop in buildSmpdProcess
            // never sees null.
            fEnvNames = new String[0];
            fEnvValues = new String[0];
        }
        fCmdAndArgs = Arrays.copyOf( cmdAndArgs, cmdAndArgs.length );
        fSmpdFile = new java.io.File( smpdFilePath );
        fGotLaunchInformation = true;
        // A daemon that is already alive is kept as it is, even if the launch information has just
        // changed.
        ensureSmpdProcess();
        return true;
    }
    
    
    /**
     * Check if the SMPD daemon process is still alive and if so kill it,
     * deleting the daemon file first.
     */
    public synchronized void stopSmpd() {
        if ( smpdProcessIsAlive() ) {
            try {
                // The daemon file is deleted before the process is killed. Failures here are only
                // printed and never prevent the destroy.
                fSmpdFile.delete();
                fRedirector.removeRedirect( fInToken );
                fRedirector.removeRedirect( fErrToken );
            }  catch ( Exception e ) {
                e.printStackTrace();
            }
            fSmpdProcess.destroy();
        }
    }
    
    
    /**
     * Kills any running SMPD when MATLAB quits.
     */
    @Override
    public void run() {
        // Called as the MATLAB quit listener registered in getManager.
        stopSmpd();
    }
    
    
    /**
     * Ensure that any required SMPD daemon process is alive and if necessary
     * restart it.
     */
    private synchronized void ensureSmpdProcess() throws MpiexecException {
        if ( ! smpdProcessIsAlive() ) {
            // Not alive so launch it now we've got what we need
            try {
                // The port changes only on a successful launch. Any failure, including an
                // unparsable port line, is reported as MpiexecException.
                fSmpdPort = buildSmpdProcess();
            } catch ( Exception e ) {
                throw new MpiexecException("Failed to launch SMPD process", e);
            }
        }
    }
    
    
    /**
     * Check if the currently specified SMPD process is still alive.
     */
    private synchronized boolean smpdProcessIsAlive() {
        if ( fSmpdProcess == null ) {
            return false;
        }
        
        // Call exitValue to see if the process has exited.  If it throws an
        // exception then it is still alive and if not it has exited.
        try {
            // exitValue throws IllegalThreadStateException while the process runs. Clearing the
            // field after exit makes later checks return early.
            fSmpdProcess.exitValue();
            // Got here, so it has exited, so we need to make a new one
            fSmpdProcess = null;
            return false;
        } catch ( IllegalThreadStateException ite ) {
            // An exception was thrown, so it is still running
            return true;
        }
    }
    
    
    /**
     * Launch the SMPD process and initialise the fSmpdProcess property.
     *
     * @return the port read from the first line of the SMPD process output.
     */
    private synchronized int buildSmpdProcess() throws java.io.IOException, InterruptedException {
        // Use the parent's environment for this one
        ProcessBuilder pb = new java.lang.ProcessBuilder( fCmdAndArgs );
        Map<String, String> env = pb.environment();
        for ( int i = 0; i < fEnvNames.length; i++ ) {
            if ( fEnvNames[i] == null || fEnvValues[i] == null ) {
                throw new IllegalArgumentException("Names and values must be non-null");
            }
            env.put( fEnvNames[i], fEnvValues[i] );
        } 
        
        fSmpdProcess = ProcessBuilderUtils.createProcessFromBuilderWithRetry(pb,
                ProcessBuilderUtils.nullDelayer(), 
                LocalConstants.sNUMBER_OF_PROCESS_RETRIES,
                LocalConstants.sPROCESS_RETRY_INTERVAL); 
        // Wait for the process to build and read the port from the output
        BufferedReader outputFromMPI = new BufferedReader(new InputStreamReader( fSmpdProcess.getInputStream() ));
        // The first output line must be the port, for example "8676" gives 8676. If the process
        // closes its output first, rc is null and parseInt fails.
        String rc = outputFromMPI.readLine(); // Blocks until SMPD is alive 
        
        NullOutputStream nullStream = new NullOutputStream();
        // We also have to drain off the streams
        fRedirector = StreamRedirector.getInstance();
        // The redirects are added only after the port line is read, so that line is not consumed
        // by the drain. Draining keeps the daemon from blocking on full pipes. The tokens are kept
        // so stopSmpd can remove them.
        fInToken = fRedirector.addRedirect(fSmpdProcess.getInputStream(), nullStream);
        fErrToken = fRedirector.addRedirect(fSmpdProcess.getErrorStream(), nullStream);
        
        // Verify that the parse will be OK
        try {
            return Integer.parseInt( rc );
        } catch ( Exception e ) {
            // Kills the daemon and deletes its file when the first line is not a number.
            stopSmpd();
            throw new java.io.IOException("Couldn't get the port from the SMPD process output: <"+rc+">");
        }
    }
    
    
}
