package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLExecute;
import com.mathworks.mlservices.MLExecuteRegistrar;
import com.mathworks.mlservices.MLExecutionListener;

/**
 * Command line processing methods for communicating with 
 * the M services.
 */
public class CmdWinExecuteServices
    implements MLExecute, MLExecuteRegistrar
{
    /**
     * The singleton instance. 
     */
    private static CmdWinExecuteServices sServices; 
    
    /**
     * Create the service instance.
     */
    static void createServices() {
        // Each call replaces the previous instance.
        sServices = new CmdWinExecuteServices();
    }
    
    /**
     * Return the service instance.
     */
    public MLExecute getMLExecute() {
        // Returns the shared instance, not this; it is null until createServices runs.
        return sServices;
    }
    
    /**
     * Execute a string as a command.
     */
    public void executeCommand(String textToExecute) {
        // All execution is delegated to CmdWinMLIF.
        CmdWinMLIF.doExecuteCommand(textToExecute);
    }
    
    /**
     * Execute a string, as if it had been typed at the console.
     */
    public void consoleEval(String stringToExecute)
    {
        CmdWinMLIF.doConsoleEval(stringToExecute);
    }
    
    /**
     * Execute a string, as if it had been entered in the console window.
     */
    public void consoleEval(String string, int echoMode) 
    {
        CmdWinMLIF.doConsoleEval(string, echoMode);
    }
    
    /**
     * Tell MATLAB that the desktop has finished initialization.
     */
    public void notifyDesktopComplete() {
        CmdWinMLIF.notifyDesktopComplete();
    }
    
    /**
     * The following methods transfer listeners to the mlservices
     * instance(s)
     */
    public void addMLExecutionListener(MLExecutionListener listener) {
        // Listeners are passed to CmdWinMLIF, not stored here; removal goes the same way.
        CmdWinMLIF.addMLExecutionListener(listener);
    }
    public void removeMLExecutionListener(MLExecutionListener listener) {
        CmdWinMLIF.removeMLExecutionListener(listener);
    }
}
