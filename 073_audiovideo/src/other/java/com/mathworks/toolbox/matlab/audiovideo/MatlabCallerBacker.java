package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

/**
 * Turns a MATLAB callback value (a name, a handle, or a cell array led by either) into a function
 * name and argument list, then runs it on the MATLAB thread.
 */
public class MatlabCallerBacker implements Runnable {

    private static final int  CALLBACK_TYPE_UNKNOWN = 0;
    private static final int  FUNCTION_NAME = 1;
    private static final int  FUNCTION_HANDLE = 2;
    private static final int  CELL_ARRAY_FUNCTION_NAME = 3;
    private static final int  CELL_ARRAY_FUNCTION_HANDLE = 4;

    private int  callbackType = CALLBACK_TYPE_UNKNOWN;
    private MLArrayRef  callbackData = null;
    private Object  objectHandle = null;
    private Object  eventStruct = null;
    private String  functionName = null;
    private int  numArgs;
    private Object[]  callbackArgs = null;

    // ************** Functions to simplify error handling **************
    protected void reportError(String message) throws AudioException {
        // Always throws, so any constructor path that calls this stops there.
        throw new AudioException(message);
    }

    public MatlabCallerBacker(Object objectHandle, Object eventStructure, MLArrayRef callbackValue) throws AudioException {

        // Unpack the user input, and store it
        if (callbackValue.isFunctionObject()) {
            callbackType = FUNCTION_HANDLE;
        } else if (callbackValue.isChar()) {
            callbackType = FUNCTION_NAME;
        } else if (callbackValue.isCell()) {
            MLArrayRef firstArg = callbackValue.cellAt(0);

            if (firstArg.isFunctionObject()) {
                callbackType = CELL_ARRAY_FUNCTION_HANDLE;
            } else if (firstArg.isChar()) {
                callbackType = CELL_ARRAY_FUNCTION_NAME;
            } else {
                // Any other leading element aborts construction here.
                reportError("First element of cell array must be a string or function handle");
            }
        } else {
            reportError("Invalid parameters for callback function.");
        }

        // Assign the necessary variables
        callbackData = callbackValue;
        this.objectHandle = objectHandle;
        this.eventStruct = eventStructure;

        // Build the threaded callback object
        buildTheCallback();
    }

    // This is the core method of this class: unpack input parameters based on
    // the type of callback and call the correct method to deal with it
    private void  buildTheCallback() throws AudioException {
        // CALLBACK_TYPE_UNKNOWN falls into default, and both throw, so they never reach the cases
        // below.
        switch (callbackType) {
            case CALLBACK_TYPE_UNKNOWN:
                reportError("Unknown callback type");

            default:
                reportError("Unknown callback type");
                break;

            case FUNCTION_NAME:
                initUsingFunctionName();
                break;

            case FUNCTION_HANDLE:
                initUsingFunctionHandle();
                break;

            case CELL_ARRAY_FUNCTION_NAME:
                initUsingCellArrayFunctionName();
                break;

            case CELL_ARRAY_FUNCTION_HANDLE:
                initUsingCellArrayFunctionHandle();
                break;
        }
    }

    private void initUsingFunctionName() {
        // A text callback is passed to eval by itself, without the object handle or event
        // structure.
        functionName = "eval";
        numArgs = 1;
        callbackArgs = new MLArrayRef[numArgs];
        callbackArgs[0] = callbackData;
    }

    private void initUsingFunctionHandle() {
        // Calls feval(handle, objectHandle, eventStruct).
        functionName = "feval";
        numArgs = 3;
        callbackArgs = new Object[numArgs];
        callbackArgs[0] = callbackData;
        callbackArgs[1] = objectHandle;
        callbackArgs[2] = eventStruct;
    }

    private void initUsingCellArrayFunctionName() {
        // For {name, a, b} with getN() of 3, the arguments are [objectHandle, eventStruct, a, b].
        functionName = (String) callbackData.cellAt(0).getData();
        numArgs = callbackData.getN() + 1;
        callbackArgs = new Object[numArgs];
        callbackArgs[0] = objectHandle;
        callbackArgs[1] = eventStruct;

        for (int i = 2; i < numArgs; i++) {
            callbackArgs[i] = callbackData.cellAt(i - 1);
        }
    }

    private void initUsingCellArrayFunctionHandle() {
        functionName = "feval";
        // For {h, a, b} with getN() of 3, numArgs is 5 and the arguments are [h, objectHandle,
        // eventStruct, a, b].
        numArgs = callbackData.getN() + 2;
        callbackArgs = new Object[numArgs];
        callbackArgs[0] = callbackData.cellAt(0);
        callbackArgs[1] = objectHandle;
        callbackArgs[2] = eventStruct;

        for (int i = 3; i < numArgs; i++) {
           callbackArgs[i] = callbackData.cellAt(i - 2);
        }
     }

    // ************** The two methods dealing with actually executing callback **************
    // Special function for the AP to call. It executes the threaded callback as if Matlab starts one.
    public void DoCallbackNow() {
        // Queues run() for when MATLAB is ready and returns without waiting for it.
        Matlab.whenMatlabReady(this);   
    }

    // Part of the interface Runnable. It is also the method to run a callback, invisible
    // to the AP,  in a new thread environment
    public void run() {
        try {
            Matlab.mtFevalConsoleOutput(functionName, callbackArgs, 0);
        } catch (Exception e) {

            // The failure is raised as a MATLAB error with an identifier. Any exception from
            // raising it is ignored.
            Object error[] = new Object[3];
            error[0] = "error";
            error[1] = "matlab:audiovideo:CallbackError";
            error[2] = "Error executing callback: \n\n" + e.getMessage();

            // If the error handler is himself errs, we don't do anything
            try { Matlab.mtFevalConsoleOutput("feval", error, 0); } catch (Exception e2) { }
        }
    }
}
