package com.mathworks.toolbox.distcomp.pmode;

/**
 * Various constants for the System and not users of the System.
 */
@SuppressWarnings("nls")
public class SessionConstants {
    
    /** The maximum length of a string that will be transmitted between Client and Labs during a session. */
    public static final int sMAX_STR_LENGTH_TRANSMITTED = 100000;
    
    /** The maximum length of string that will be stored by the system from each lab and returned on a call to Job.getResults */
    public static final int sMAX_STORED_STR_LENGTH_PER_LAB = 1000000;
    
    /** The maximum number of return messages that are being dispatched at the same time. */
    public static final int sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS = 50;
    
    /** The maximum length of a string that will be transmitted to the Java GUI that is a namespace/clipboard view. */
    public static final int sMAX_STR_LENGTH_TO_GUI = 4000;
    /**
     * Upper bound for a single block of a transfer; its unit is set by the code that reads it.
     */
    public static final int sMAX_TRANSFER_SIZE_IN_ONE_BLOCK = 500000;
    
    /** The size of the queue on any output thread actively producing output. */
    public static final int sMAX_OUTPUT_COMMANDS_PENDING = 100;
    
    /** The command to clear all debug points in base workspace. */
    public static final String sDBCLEAR_COMMAND = "dbclear all;";
    
    /** The command to quit debugging. */
    public static final String sDBQUIT_COMMAND = "if system_dependent('IsDebugMode'), dbquit all; end;";
    
    /** The command to trigger MWMPI initiation */
    public static final String sUSE_MWMPI_COMMAND = "remoteParallelFunction([], [], true)";
    
    /** Command that does nothing. */
    public static final String sNULL_MATLAB_COMMAND = "disp('')"; //$NON-NLS-1$
    
    /** Command to shutdown Lab GUI and finish interactive parfor session.*/
    public static final String sFINISH_INTERACTIVE_SESSION_COMMAND = "parallel.internal.pool.stopInteractiveWorker;"; 

    /**
     * Lab-side delay before its IO is closed during shutdown.
     */
    public static final int sLAB_WAIT_BEFORE_CLOSING_IO = 2000;
    /** How long the Lab will wait for MATLAB to quit after receiving Shutdown message from GUI. */
    public static final int sLAB_WAIT_FOR_QUIT_BEFORE_SIGTERM = 120000;

    
    /** How long the Lab will wait for MATLAB to quit after receiving SigTERM/SigKILL from scheduler. */
    public static final int sLAB_WAIT_FOR_SIGTERMSIGKILL = 5000;
    
    /** Minimum time between dispatch of input messages. */
    public static final int sSLEEP_BETWEEN_INPUT_DISPATCHES = 5;
    
    /** How long to wait for a message delivery response. */
    public static final int sMAX_WAIT_FOR_ACK = 60000;
    
    /** How long to wait in milliseconds for labs to connect. */
    public static int sLAB_CONNECT_TIMEOUT = 120000; 
    
    /** This is the command used when we run the cleanup on the pool. */
    public static final String sCLEANUP_PMODE_LEAVE_GUI_OPEN = "matlabpool exitleaveguiopen;";

    // TODO: RENAME THIS
    public static final String sINTER_PROMPT_FCN = "parallel.internal.pool.interPPromptFcn";
    /**
     * The logger name equals this package name.
     */
    public static final String sLOGGER = "com.mathworks.toolbox.distcomp.pmode";
    

    
    //TODO: Insert constants referencing Strings
    // TODO: Determine which of these have to be deployable and alternative definitions in src/deploy
    public static final String sPARFOR_FUNCTION = "remoteParallelFunction";
    /**
     * Number of outputs requested when sPARFOR_FUNCTION is called.
     */
    public static final int sPARFOR_FUNCTION_NLHS = 2;

    public static final long sPARFOR_CREATION_TIMEOUT = 60000;

    /**
     * Backlog given to the FutureWaiter that only lab sessions create in Session.initSession.
     */
    public static final int sFUTURE_WAITER_BACKLOG = 1;
    

    /**
     * Each remote function name is paired with the output count it is called with; change them
     * together.
     */
    public static final String sSPMD_COMPOSITE_RETRIEVAL = "spmdlang.remoteRetrieval";
    public static final int sSPMD_COMPOSITE_RETRIEVAL_NARGOUT = 2;
    public static final String sSPMD_COMPOSITE_SEND = "spmdlang.remoteStore";
    public static final int sSPMD_COMPOSITE_SEND_NARGOUT = 2;
    public static final String sSPMD_REMOTE_CLEAR = "spmdlang.remoteClear";
    public static final int sSPMD_REMOTE_CLEAR_NARGOUT = 2;

    /** Function used to executed an SPMD block */
    public static final String sSPMD_BLOCK_EXECUTION = "spmdlang.remoteBlockExecution";
    /** Number of outputs of the function that executes an SPMD block */
    public static final int sSPMD_BLOCK_BODY_NARGOUT = 2;
    
    /**
     * Argument strings selecting a stage of SPMD block execution. They are matched as text, so the
     * values must stay identical to what the receiving code compares against.
     */
    public static final String sSPMD_BLOCK_PRELUDE_ARG = "prelude";
    public static final String sSPMD_BLOCK_EXECUTION_ARG = "interruptibleExecution";
    public static final String sSPMD_BLOCK_CLEANUP_ARG = "postlude";
}
