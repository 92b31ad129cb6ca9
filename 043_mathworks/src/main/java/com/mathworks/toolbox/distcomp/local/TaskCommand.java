/*
 * Runs one task process while holding a single scheduler token, appending its standard output and
 * error to a log file until it exits. getNewInstance registers the new command with the scheduler,
 * and onRun does the work. getState maps the lifecycle flags and the exit code to a state string.
 */
package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;

import java.io.FileOutputStream;
import java.io.IOException;

// An executable command that runs a task process and logs its output
public class TaskCommand extends  AbstractExecutableCommand {

    /**
     * Process created by the command.
     */
    private Process fProcess;
    
    public static TaskCommand getNewInstance(String[] commandArray, 
            String[] commandEnvironment, String[] envVariables, String logFile) throws IOException {
        return (TaskCommand) addCommandToScheduler(new TaskCommand(commandArray, commandEnvironment, envVariables, logFile));
    }
    
    protected TaskCommand(String[] commandArray, String[] commandEnvironment, String[] envVariables, String logFile) throws IOException {
        super(commandArray, commandEnvironment, envVariables, logFile);
    }
    

    /** {@inheritDoc} */
    @Override
    public Object onRun() throws Exception {
        // Blocks until a token is granted, and fStartedRunning is set only afterwards, so getState
        // reports "queued" while waiting.
        TokenManager.SemaphoreToken token = getScheduler().acquire(1);
        fStartedRunning = true;
        try {
            // Append mode keeps earlier contents of the log instead of overwriting them.
            FileOutputStream out = new FileOutputStream(fLogFile, true);
            try {

                fProcess = createProcessFromBuilderWithRetry();
                try {
                    // Both streams go to the same log, and pumping them keeps the child from
                    // stalling on a full pipe.
                    StreamRedirector.RedirectionPair inToken = getStreamRedirector().addRedirect(fProcess.getInputStream(), out);
                    StreamRedirector.RedirectionPair errToken = getStreamRedirector().addRedirect(fProcess.getErrorStream(), out);

                    try {
                        fProcess.waitFor();
                    } finally {
                        // Redirects are removed once waitFor returns or is interrupted.
                        getStreamRedirector().removeRedirect(errToken);
                        getStreamRedirector().removeRedirect(inToken);
                    }

                } finally {
                    // Runs on every exit from the wait, so an interrupted wait does not leave the
                    // child running.
                    fProcess.destroy();
                }

            } finally {
                
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            // Interruption is rethrown without a trace, and other exceptions are printed and then
            // rethrown.
            if (!(e instanceof InterruptedException)) {
                e.printStackTrace();
            }
            throw e;
        } catch (Error e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The token goes back on every path, including a failure to open the log.
            token.release();
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String getState() {
        if (!hasStartedRunning()) {
            return "queued";
        } else if (isRunning()) {
            return "running";
        } else if (isCancelled()) {
            //A cancelled command is reported as finished, even if it was
            //stopped before it ever ran.
            return "finished";
        } else if (isDestroyed()) {
            return "destroyed";
        } else if (isDone()) {
            // A done command finishes only on exit value 0. A nonzero exit, or no process at all
            // (for example when the log could not be opened), reports "failed".
            if ((fProcess != null) && (fProcess.exitValue() == 0)) {
                return "finished";
            } else {
                return "failed";
            }
        } else {
            return "unavailable";
        }
    }
    
    public Process getProcess() {
        return fProcess;
    }
}
