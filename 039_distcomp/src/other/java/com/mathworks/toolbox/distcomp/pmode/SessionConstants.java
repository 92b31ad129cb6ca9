package com.mathworks.toolbox.distcomp.pmode;

/**
 * Holder for session-wide limits, timeouts and the command strings sent to workers. It cannot be
 * instantiated.
 */
public class SessionConstants {
    /*  Maximum number of SERIALIZED characters that are transferred for any given string (in bytes). */
    public static final int sMAX_STR_LENGTH_TRANSMITTED = 100000;

    /* Maximum number of chararcters allowed per lab for the GUI to store in its backing document storage. */
    public static final int sMAX_STORED_STR_LENGTH_PER_LAB = 1000000;
    
    /**
     * Max number of return message dispatches to be active on the executor queue.
     */
    public static final int sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS = 50;
    
    /**
     * The maximum number of characters that we send up to the GUI
     */
    public static final int sMAX_STR_LENGTH_TO_GUI = 4000;

    /* Maximum number of characters allowed for a file to be transferred */
    public static final int sMAX_TRANSFER_SIZE_IN_ONE_BLOCK = 500000;

    // At any given point, only sMAX_OUTPUT_COMMANDS_PENDING instructions will be executed, all others wait.
    public static final int sMAX_OUTPUT_COMMANDS_PENDING = 100;
    
    /**
     * Clears breakpoints only when not running deployed.
     */
    public static final String sDBCLEAR_COMMAND = "if ~isdeployed, dbclear all; end;";
    /**
     * Leaves the debugger only if the worker is currently in debug mode.
     */
    public static final String sDBQUIT_COMMAND = "if system_dependent('IsDebugMode'), dbquit all; end;";

    public static final String sUSE_MWMPI_COMMAND = "remoteParallelFunction([], [], true)";

    // This is a command designed to ping the GUI and flush the i/o pipeline.
    public static final String sNULL_MATLAB_COMMAND = "disp('')";

    // Requests termination of a interactive worker 
    public static final String sSTOP_WORKER_COMMAND = "parallel.internal.pool.stopInteractiveWorker;";
	
    // Requests termination of the interactive session
    public static final String sFINISH_INTERACTIVE_SESSION_COMMAND = "dctFinishInteractiveSession;";
    
    // Constants for the event of lab error or death: how long we wait (in milliseconds).
    public static final int sLAB_WAIT_BEFORE_CLOSING_IO = 2000;        // 2s
    /**
     * Value is in milliseconds: 120000 ms is two minutes.
     */
    public static final int sLAB_WAIT_FOR_QUIT_BEFORE_SIGTERM = 120000; // 2min
    public static final int sLAB_WAIT_FOR_SIGTERMSIGKILL = 5000;       // 5s

    // Modulation for user commands - controls also the time that a lab will wait in a busy-wait.
    public static final int sSLEEP_BETWEEN_INPUT_DISPATCHES = 5;
    
    // Time-out period for Acks in milliseconds. 
    public static final int sMAX_WAIT_FOR_ACK = 60000;

    // Time (millis) allowed for setting the communication dispatcher.
    public static final long sTIME_FOR_SET_COMM_DISPATCHER_MILLIS = 60000;

    /**
     * This one is not final, so other code may change it at runtime. Value is in milliseconds.
     */
    public static int sLAB_CONNECT_TIMEOUT = 120000; //2 mins
    
    // The instruction to the cluster to cleanup when leaving the GUI open
    public static final String sCLEANUP_PMODE_LEAVE_GUI_OPEN = "pmode('exitleaveguiopen');";
    
    // The instruction to the cluster to cleanup stale pools
    public static final String sCLEANUP_STALE_POOLS = "parallel.internal.pool.PoolArrayManager.cleanupStalePools();";
    
    public static final String sINTER_PROMPT_FCN = "parallel.internal.pool.interPPromptFcn";
    public static final String sLOGGER = "com.mathworks.toolbox.distcomp.pmode";

    // Name of the remote parallel function and its number of outputs.
    public static final String sPARFOR_FUNCTION = "remoteParallelFunction";
    /**
     * Number of outputs requested when calling sPARFOR_FUNCTION.
     */
    public static final int sPARFOR_FUNCTION_NLHS = 2;
    
    // Timeout value for creation of the parfor function
    public static final long sPARFOR_CREATION_TIMEOUT = 1000 * 60;

    /** Waits a short amount of time for each ping request to be satisifed **/
    public static final long sWAIT_FOR_PING_MESSAGE_RESPONSE = 10;

    /** 
     * Backlog threshold of runnables kept for each lab in the pool.
     */
    public static final int sFUTURE_WAITER_BACKLOG = 2;
 
    // The function used to retrieve composite data from the cluster and its nargout
    public static final String sSPMD_COMPOSITE_RETRIEVAL = "spmdlang.remoteRetrieval";
    public static final int sSPMD_COMPOSITE_RETRIEVAL_NARGOUT = 2;
    
    // The function used to send composite data to the cluster and its nargout
    public static final String sSPMD_COMPOSITE_SEND = "spmdlang.remoteStore";
    public static final int sSPMD_COMPOSITE_SEND_NARGOUT = 2;
    
    // The function used to remove data associated with a composite token and its nargout
    public static final String sSPMD_REMOTE_CLEAR = "spmdlang.remoteClear";
    public static final int sSPMD_REMOTE_CLEAR_NARGOUT = 2;
    
    // The spmd block execution function and the arguments
    // denoting what stage of execution the lab is at
    public static final String sSPMD_BLOCK_EXECUTION = "spmdlang.remoteBlockExecution";
    public static final int sSPMD_BLOCK_BODY_NARGOUT = 2;
    /**
     * These three strings are passed to sSPMD_BLOCK_EXECUTION to name the stage a lab is in.
     */
    public static final String sSPMD_BLOCK_PRELUDE_ARG     = "prelude";
    public static final String sSPMD_BLOCK_EXECUTION_ARG   = "interruptibleExecution";
    public static final String sSPMD_BLOCK_CLEANUP_ARG     = "postlude";
    

    /**
     * The private constructor already blocks outside callers. The assert only fires when
     * assertions are enabled.
     */
    private SessionConstants() {
        assert false : "Do not instantiate this class";
    }
}
