package com.mathworks.toolbox.distcomp.pmode;

/**
 * This class stores all "magic numbers" relating to PMODE "session" stuff (ie,
 * stuff that doesn't relate explicitly to SPMD, parfor, or spmdlang).
 */
public class SessionConstants {

    /**
     * Maximum limit on the length of a String transmitted between labs.*
     */
    static public int sMAX_STR_LENGTH_TRANSMITTED = 100000;

    /**
     * Maximum limit of stored output for one lab at the Client side.*
     */
    static public int sMAX_STORED_STR_LENGTH_PER_LAB = 1000000;

    /**
     * Maximum ReturnMessage's dispatch executor can have.
     */
    static public int sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS = 50;

    /**
     * Maximum length of a String sent to the GUI.
     */
    static public int sMAX_STR_LENGTH_TO_GUI = 4000;

    /**
     * Maximum size of a transfer in one block.
     */
    static public int sMAX_TRANSFER_SIZE_IN_ONE_BLOCK = 500000;

    /**
     * Maximum limits of UTIL*Writers/Listener, DispatcherExecutors to keep in
     * progress or queued*
     */
    static public int sMAX_OUTPUT_COMMANDS_PENDING = 100;

    /**
     * Reset all the *BREAK_POINTS* and then Quit the debugger If running.
     */
    static public final String sDBCLEAR_COMMAND = "dbclear all;";

    /**
     * The guard runs dbquit only when MATLAB is in debug mode, so the command can be sent in
     * either state.
     */
    static public final String sDBQUIT_COMMAND = "if system_dependent('IsDebugMode'), dbquit all; end;";

    /**
     * Use mwmpi for next parallel task.
     */
    static public final String sUSE_MWMPI_COMMAND = "remoteParallelFunction([], [], true)";

    /**
     * Stop an interactive lab session. Called when the session is going to be
     * stopped in interactive mode
     */
    static public final String sFINISH_INTERACTIVE_SESSION_COMMAND = "distcomp.stopInteractiveLab;";

    /**
     * Wait time at a lab before closing IO.
     */
    static public int sLAB_WAIT_BEFORE_CLOSING_IO = 2000;

    /**
     * Like most numeric values in this class, this field is public and not final and can be
     * reassigned at run time. The command strings are final.
     */
    static public int sLAB_WAIT_FOR_QUIT_BEFORE_SIGTERM = 30000;

    static public int sLAB_WAIT_FOR_SIGTERMSIGKILL = 5000;

    /**
     * Sleep time between dispatch of consecutive input stream listener
     * dispatches
     */
    static public int sSLEEP_BETWEEN_INPUT_DISPATCHES = 5;

    /**
     * Maximum wait for ACK after sending client shutdown or NACK messages*
     */
    static public int sMAX_WAIT_FOR_ACK = 5000;

    /**
     * Lab connection timeout.
     */
    static public int sLAB_CONNECT_TIMEOUT = 30000;

    /**
     * Sent as MATLAB text. The trailing ';' suppresses echoed output.
     */
    static public final String sCLEANUP_PMODE_LEAVE_GUI_OPEN = "matlabpool exitleaveguiopen;";

    /**
     * An mcode function that is called internal functions as an identifier
     * before and after Interactive Pmode statements are processed.
     */
    static public final String sINTER_PROMPT_FCN = "distcomp.pInterPPromptFcn";

    /**
     * Loggers for pmode sessions
     */
    static public final String sLOGGER = "com.mathworks.toolbox.distcomp.pmode";

    ////////////////////////////////////////////////////////////////////
    // parfor-specific constants used in Session stuff

    /**
     * The (M-code) name of the function that is used to start parfor tasks on
     * the workers.
     */
    static public String sPARFOR_FUNCTION = "remoteParallelFunction";

    /**
     * The number of return arguments that the parfor startup function should
     * take, including the type of the "return"
     */
    static public int sPARFOR_FUNCTION_NLHS = 2;

    /**
     * Time in milliseconds to wait before timing out when creating a parfor
     * controller.
     */
    static public long sPARFOR_CREATION_TIMEOUT = 10000L;

    ////////////////////////////////////////////////////////////////////
    // Spmdlang-specific constants used in Session stuff

    // The (M-code) names of the functions that are used to start/stop spmd tasks
    // on the labs.

    static public String sSPMD_COMPOSITE_RETRIEVAL = "spmdlang.remoteRetrieval";
    /**
     * Each NARGOUT field is the number of outputs requested from the function named just above it.
     * All of them are 2.
     */
    static public int sSPMD_COMPOSITE_RETRIEVAL_NARGOUT = 2;
    static public String sSPMD_COMPOSITE_SEND = "spmdlang.remoteStore";
    static public int sSPMD_COMPOSITE_SEND_NARGOUT = 2;
    static public String sSPMD_REMOTE_CLEAR = "spmdlang.remoteClear";
    static public int sSPMD_REMOTE_CLEAR_NARGOUT = 2;
    static public String sSPMD_BLOCK_EXECUTION = "spmdlang.remoteBlockExecution";
    /**
     * This count pairs with sSPMD_BLOCK_EXECUTION despite its BODY name.
     */
    static public int sSPMD_BLOCK_BODY_NARGOUT = 2;
    static public String sSPMD_BLOCK_PRELUDE_ARG = "prelude";
    static public String sSPMD_BLOCK_EXECUTION_ARG = "interruptibleExecution";
    static public String sSPMD_BLOCK_CLEANUP_ARG = "postlude";
}
