package com.mathworks.toolbox.distcomp.pmode;

/**
 * Class defining useful product-wide constants.
 */
public class SessionConstants {
    
    // The maximum amount of data to write in one go to a lab.
    public static final int sMAX_STR_LENGTH_TRANSMITTED = 100000 ;

    // The maximum amount of output data to buffer from a lab.
    public static final int sMAX_STORED_STR_LENGTH_PER_LAB = 1000000 ;

    // The maximum number of notifiy messages the dispatch thread may have in progress.
    public static final int sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS = 50 ;

    // The maximum amount of data to allow into the interactions pane.
    public static final int sMAX_STR_LENGTH_TO_GUI = 4000 ;

    // The maximum amount of data to send to a worker in one block
    public static final int sMAX_TRANSFER_SIZE_IN_ONE_BLOCK = 500000;

    // The maximum number of items we can be putting into a worker's
    // (output) queue before that worker gets knocked out of the session.
    public static final int sMAX_OUTPUT_COMMANDS_PENDING = 100;

    // The command to issue to clear all breakpoints (without a prompt
    // for what to do if breakpoints still exist in memory).
    public static final String sDBCLEAR_COMMAND = "if ~isdeployed, dbclear all; end;";

    // The command to issue to quit any current debug state (without a prompt
    // for what to do if breakpoints still exist in memory).
    public static final String sDBQUIT_COMMAND = "if system_dependent('IsDebugMode'), dbquit all; end;";
    
    // The command to explicitly clear the setting forcing the use of mpiSend et al.
    public static final String sUSE_MWMPI_COMMAND = "remoteParallelFunction([], [], true)";
    
    // Matlab command that can be sent to a lab to check that it is still responding.
    public static final String sNULL_MATLAB_COMMAND = "disp('')";

    // Matlab command to stop the current worker.  After this has been executed, the
    // current worker is no longer usable!
    public static final String sSTOP_WORKER_COMMAND = "parallel.internal.pool.stopInteractiveWorker;";
    /**
     * Each command string ends in a semicolon so that MATLAB does not echo any result when it runs
     * the command.
     */
    public static final String sFINISH_INTERACTIVE_SESSION_COMMAND = "dctFinishInteractiveSession;";

    // Time for a lab to wait for its I/O system to flush before shutting it down.
    public static final int sLAB_WAIT_BEFORE_CLOSING_IO = 2000 ;

    // Time for a lab to wait, once it has been issued with a quit command, for
    // a response before it gets SIGTERM'd.
    public static final int sLAB_WAIT_FOR_QUIT_BEFORE_SIGTERM = 120000 ;

    // Time to wait for SIGTERM to kill a lab before being SIGKILL'd.
    public static final int sLAB_WAIT_FOR_SIGTERMSIGKILL = 5000 ;

    // The amount of time to wait between successive input dispatch attempts.
    public static final int sSLEEP_BETWEEN_INPUT_DISPATCHES = 5 ;

    // Maximum time to wait for data cull ack to return to lab.
    public static final int sMAX_WAIT_FOR_ACK = 60000 ;

    // Time taken to reset the CommunicatingJob and CommunicatingTask dispatcher.
    public static final long sTIME_FOR_SET_COMM_DISPATCHER_MILLIS = 60 * 1000 ;

    // Default maxmimum time that we will wait to connect to a lab.
    public static int sLAB_CONNECT_TIMEOUT = 120000 ;
    
    // Name of the function used to clean up custom parallel mode sessions, when the GUI
    // needs to remain open
    static final String sCLEANUP_PMODE_LEAVE_GUI_OPEN_FCN = 
        "parallel.internal.pool.exitLeaveGuiOpen";
    
    // Command used to clean up stale pools.
    public static final String sCLEANUP_STALE_POOLS =
        "parallel.internal.pool.PoolArrayManager.cleanupStalePools();";

    // Name of the function used to retrieve the command to inter a PMode interactive session.
    public static final String sINTER_PROMPT_FCN = "parallel.internal.pool.interPPromptFcn";
    
    // Cache the loggable component name in constant so that we don't have to consult
    // the logger each time we want to refer to the component.
    public static final String sLOGGER = "com.mathworks.toolbox.distcomp.pmode";
    
    // Name and output arity of 'the' parallel main function whose sole job in life is
    // to execute functions in a parallel context. We communicate over two outputs, the
    // first is a java serializable details string, the second is a matlab-serialized
    // value.
    public static final String sPARFOR_FUNCTION = "remoteParallelFunction";
    /**
     * Must stay equal to the two outputs described above. The function is called asking for
     * exactly this many outputs, and MATLAB raises an error if more are requested than the
     * function returns.
     */
    public static final int sPARFOR_FUNCTION_NLHS = 2;
    
    // Maximum time to wait to block for the remoteParallelFunction to be created.
    public static final long sPARFOR_CREATION_TIMEOUT = 60000L;
    
    // Maximum time - in ms - to wait to acquire the resource token
    // for the PoolReqSubmitter.
    static final long sRESOURCE_TOKEN_ACQUIRE_TIMEOUT = 60000L;
    
    // The length of time we are willing to wait from sending the ping message to
    // receiving a worker response.
    public static final long sWAIT_FOR_PING_MESSAGE_RESPONSE = 10L;

    // The number of waiting futures we will pile up in front of the future being actively waited on.
    public static final int sFUTURE_WAITER_BACKLOG = 2;

    // The following constants represent the generated names of the lower level spmd language
    // constructs.

    // The name and output arity of the function we use to retrieve information from a Composite object.
    public static final String sSPMD_COMPOSITE_RETRIEVAL = "spmdlang.remoteRetrieval";
    /**
     * Callers request exactly this many outputs from the retrieval function, so the count must
     * match what that function returns.
     */
    public static final int sSPMD_COMPOSITE_RETRIEVAL_NARGOUT = 3;

    // The name and output arity of the function we use to send new values to a worker.
    public static final String sSPMD_COMPOSITE_SEND = "spmdlang.remoteStore";
    /**
     * Must match the number of outputs the store function returns, or the remote call fails when
     * it asks for them.
     */
    public static final int sSPMD_COMPOSITE_SEND_NARGOUT = 3;

    // The name and output arity of the function we use to destroy a Composite object.
    public static final String sSPMD_REMOTE_CLEAR = "spmdlang.remoteClear";
    /**
     * Must match the number of outputs the clear function returns. It is kept separate from the
     * two counts above even though all three are currently 3.
     */
    public static final int sSPMD_REMOTE_CLEAR_NARGOUT = 3;

    // The name and outarity of the function we use to send a block of code over to a worker.
    public static final String sSPMD_BLOCK_EXECUTION = "spmdlang.remoteBlockExecution";
    /**
     * This is the output count for sSPMD_BLOCK_EXECUTION, despite the different name. The
     * execution phases are chosen by the argument identifiers below, not by separate functions.
     */
    public static final int sSPMD_BLOCK_BODY_NARGOUT = 2;

    // The identifier of the prelude function.
    public static final String sSPMD_BLOCK_PRELUDE_ARG = "prelude";

    // The identifier of the function we use to signal the start of an interrutpible region.
    public static final String sSPMD_BLOCK_EXECUTION_ARG = "interruptibleExecution";

    // The identifier of the postlude function.
    public static final String sSPMD_BLOCK_CLEANUP_ARG = "postlude";

    // Make it not instantiable.
    private SessionConstants() {
        // Make sure this is never instantiated.
        assert false : "Do not instantiate this class";
    }
}
