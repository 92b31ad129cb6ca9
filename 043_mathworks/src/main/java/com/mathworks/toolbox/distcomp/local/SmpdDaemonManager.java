package com.mathworks.toolbox.distcomp.local;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.toolbox.distcomp.util.NullOutputStream;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Class that manages SMPD processes. Since these should be treated more like
 * daemon processes rather than executed code (i.e. we should probably only have
 * one SMPD process running at a time) we use a Singleton class.
 */
public class SmpdDaemonManager implements Runnable {
    
    /**
     * Created lazily by getManager and only assigned there, under the class lock.
     */
    private static SmpdDaemonManager sSMPD_MANAGER = null;
    
    /**
     * Get the only instance of the SmpdDaemonManager. Register it to listen to
     * any call to Matlab.quit.
     * 
     * @return The SmpdDaemonManager Singleton
     */
    synchronized static public SmpdDaemonManager getManager() {
        // The quit listener is registered once, when the single instance is created, so run()
        // stops the daemon when MATLAB quits.
        if (sSMPD_MANAGER == null) {
            sSMPD_MANAGER = new SmpdDaemonManager();
            Matlab.registerQuitListener(sSMPD_MANAGER);
        }
        return sSMPD_MANAGER;
    }
    
    //---------------------------------------------------------------------------------------------
    // Members and methods
    //---------------------------------------------------------------------------------------------
    
    /** Process running the SMPD process. */
    private Process fSmpdProcess = null;
    
    /** Port of the running smpd process*/
    private int fSmpdPort;
    
    /** Path to SMPD file*/
    private File fSmpdFile;
    
    /** Redirector to pump the streams from fSmpdProcess. */
    private StreamRedirector fRedirector;

    /** Redirection pair for the input stream from fSmpdProcess. */
    private StreamRedirector.RedirectionPair fInToken;

    /** Redirection pair for the error stream from fSmpdProcess. */
    private StreamRedirector.RedirectionPair fErrToken;

    
    /**
     * Private constructor since we're a Singleton.
     */
    private SmpdDaemonManager() {
    }

    /**
     * Get the port for the launched smpd process. If smpd is not already
     * running then launch it. 
     * 
     * @param commandArray Command to launch smpd
     * @param propertyNames environment variables names
     * @param propertyValues environment variables values (corresponding to
     *        propertyNames)
     * @param smpdPath Path to the SMPD file
     * @return The port for the specified running smpd process
     * @throws MpiexecException
     */
    public int getSmpdPort(String[] commandArray, String[] propertyNames,
            String[] propertyValues, String smpdPath) throws MpiexecException {
        // A daemon is launched only if none is alive; otherwise the port of the running one is
        // returned and the arguments are ignored.
        ensureSmpdProcess(commandArray, propertyNames, propertyValues, smpdPath);
        return fSmpdPort;
    }
    
    /**
     * Stop the SMPD daemon.
     */
    synchronized public void stopSmpd() {
        // Does nothing if no daemon was started or the last one has already exited.
        if (smpdProcessIsAlive()) {
            // Cleanup failures are only printed, so destroy() below still runs.
            try {
                fSmpdFile.delete();
                fRedirector.removeRedirect(fInToken);
                fRedirector.removeRedirect(fErrToken);
            } catch (Exception e) {
                e.printStackTrace(); //Shouldn't get here!
            }
            fSmpdProcess.destroy();
        }
    }

    /** {@inheritDoc} */
    public void run() {
        stopSmpd();
    }
    
    /**
     * Make sure that there is a smpd process running. If there isn't, then
     * launch one.
     * 
     * @param commandArray Command to launch smpd
     * @param propertyNames environment variables names
     * @param propertyValues environment variables values (corresponding to
     *        propertyNames)
     * @param smpdPath Path to the SMPD file
     * @throws MpiexecException
     */
    synchronized private void ensureSmpdProcess(String[] commandArray,
            String[] propertyNames, String[] propertyValues, String smpdPath) throws MpiexecException {
        // smpdProcessIsAlive clears a dead process, so this branch relaunches and replaces the
        // file path and port.
        if (!smpdProcessIsAlive()) {
            try {
                fSmpdFile = new File(smpdPath);
                fSmpdPort = buildSmpdProcess(commandArray, propertyNames, propertyValues);
            } catch (Exception e) {
                // Every failure, including mismatched or null environment entries, reaches callers
                // as MpiexecException.
                throw new MpiexecException("Failed to launch SMPD process", e);
            }
        }
    }

    /**
     * Check to see if the smpd process is running. This works by reading the
     * exit code of the smpd process. If the code is not there then we know it
     * is still running.
     * 
     * @return True if a smpd process was created and that smpd process is
     *         running, false otherwise.
     */
    private boolean smpdProcessIsAlive() {
        if (fSmpdProcess == null) {
            return false;
        }
        try {
            // exitValue() throws IllegalThreadStateException while the process runs; if it
            // returns, the process has exited and the reference is dropped so the next
            // ensureSmpdProcess relaunches.
            fSmpdProcess.exitValue();
            fSmpdProcess = null;
            return false;
        } catch (IllegalThreadStateException e) {
            // Must be running
        }
        return true;
    }

    /**
     * Launch the smpd process.
     * 
     * @param commandArray Command to launch smpd
     * @param propertyNames environment variables names
     * @param propertyValues environment variables values (corresponding to
     *        propertyNames)
     * @return The port for the running smpd process
     * @throws IOException
     * @throws InterruptedException
     */
    private int buildSmpdProcess(String[] commandArray, String[] propertyNames,
            String[] propertyValues) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(commandArray);
        // The environment is changed only when both arrays are given; if either is null the child
        // inherits the current environment unchanged.
        if ((propertyNames != null) && (propertyValues != null)) {
            if (propertyNames.length != propertyValues.length) {
                throw new IllegalArgumentException(
                        "Number of names must be the same as the number of values");
            }
            Map<String, String> env = pb.environment();

            for (int i = 0; i < propertyNames.length; ++i) {
                if (propertyNames[i] == null || propertyValues[i] == null) {
                    throw new IllegalArgumentException(
                            "Names and values must be non-null");
                }
                env.put(propertyNames[i], propertyValues[i]);
            }
        }

        /* Retry launching the process in case of failures. */
        fSmpdProcess = ProcessBuilderUtils.createProcessFromBuilderWithRetry(pb,
                ProcessBuilderUtils.nullDelayer(),
                LocalConstants.sNUMBER_OF_PROCESS_RETRIES,
                LocalConstants.sPROCESS_RETRY_INTERVAL);

        // The port line must be read before stdout is handed to the redirector, otherwise the
        // redirector could consume it.
        BufferedReader rdr = new BufferedReader(new InputStreamReader(fSmpdProcess.getInputStream()));
        /* Read first line for port number. This will block until there is
         * something on the stream. */
        String portLine = rdr.readLine();

        NullOutputStream os = new NullOutputStream();
        /* Submit this streams to the redirector for the unused data to be
         * pumped to. This will prevent the stream from filling up and blocking
         * the called process. */
        fRedirector = StreamRedirector.getInstance();
        fInToken = fRedirector.addRedirect(fSmpdProcess.getInputStream(), os);
        fErrToken = fRedirector.addRedirect(fSmpdProcess.getErrorStream(), os);

        try {
            // readLine returns null if the daemon closes stdout before writing a line; parseInt
            // then throws and that case is reported below as "<null>".
            return Integer.parseInt(portLine);
        } catch (Exception e) {
            // The redirects are already registered here, so stopSmpd removes them and kills the
            // daemon before the error propagates.
            stopSmpd();
            throw new IOException(
                    "Couldn't get the port from the SMPD process output: <"
                            + portLine + ">");

        }
    }
}
