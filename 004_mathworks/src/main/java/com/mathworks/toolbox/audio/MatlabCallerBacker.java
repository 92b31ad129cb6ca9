package com.mathworks.toolbox.audio;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

/**
 * Turns callback data (a name, a handle, or a cell starting with either) into a function name and
 * argument list, then invokes it on demand.
 */
public class MatlabCallerBacker
{
    // Types of callback requests.
    private static final int CALLBACK_TYPE_UNKNOWN = 0;
    private static final int FUNCTION_NAME = 1; // Function name
    private static final int FUNCTION_HANDLE = 2; // Function handle
    private static final int CELL_ARRAY_FUNCTION_NAME = 3; // Cell array with function name in first element
    private static final int CELL_ARRAY_FUNCTION_HANDLE = 4; // Cell array with function handle in first element

    private int callbackType = CALLBACK_TYPE_UNKNOWN;

    private MLArrayRef callbackData = null;

    private static final CompletionObserver theCompletionObserver = null;

    private Object objectHandle = null;

    private Object eventStruct = null;

    private String functionName = null;
    private int numArgs;
    private Object[] callbackArgs = null;

    private Matlab matlab = null;

    /**
     * The constructor depends on this throwing, so that invalid data never reaches
     * buildTheCallback.
     */
    protected void reportError(String errString) throws AudioException
    {
        throw new AudioException(errString);
    }

    public MatlabCallerBacker(Object objHandle, Object evtStruct, MLArrayRef data) throws AudioException {
        // The stuff passed into 'data' must be one of:
        //
        // 1. A string containing the name of a MATLAB function,
        // 2. a function handle, or
        // 3. a cell array whose first element is either a string
        //    containing the name of a MATLAB function, or a function handle

        if(data.isFunctionObject())
        {
            // The callback data is a function handle.
            callbackType = FUNCTION_HANDLE;
        }else if(data.isChar())
        {
            // The callback data is a string.
            callbackType = FUNCTION_NAME;
        }else if(data.isCell())
        {
            // The callback data is a cell array.
            MLArrayRef firstElement = data.cellAt(0);

            if(firstElement.isFunctionObject())
            {
                // The first element of the cell array is a function handle.
                callbackType = CELL_ARRAY_FUNCTION_HANDLE;
            }else if(firstElement.isChar())
            {
                // First element of the cell array is a string.
                callbackType = CELL_ARRAY_FUNCTION_NAME;
            }else
            {
                // The throw ends construction before any field is assigned.
                reportError("First element of cell array must be a string or function handle");
            }
        }else
        {
            reportError("Invalid parameters for callback function.");
        }

        // If we came here, then the parameter was valid.

        callbackData = data; // Keep the callback data
        objectHandle = objHandle;
        eventStruct = evtStruct;

        // Must run after objectHandle and eventStruct are set, because the init methods copy them
        // into the argument array.
        buildTheCallback(); // Build the function name and arguments from the callback data.
        matlab = new Matlab();
    }

    private void buildTheCallback() throws AudioException
    {
        // Figure out what kind of callback we are working with,
        switch(callbackType)
        {
            case (CALLBACK_TYPE_UNKNOWN): // Report an error - the constructor was supposed to
                                          // have caught this.
                reportError("Unknown callback type");
            default:
                reportError("Unknown callback type");
                break;

            case (FUNCTION_NAME):
                initUsingFunctionName();
                break;

            case (FUNCTION_HANDLE):
                initUsingFunctionHandle();
                break;

            case (CELL_ARRAY_FUNCTION_NAME):
                initUsingCellArrayFunctionName();
                break;

            case (CELL_ARRAY_FUNCTION_HANDLE):
                initUsingCellArrayFunctionHandle();
                break;
        }
    }

    /**
     * Initializes the callback properties, including the number of arguments to be passed to the callback, for a
     * callback function specified by name.
     */
    private void initUsingFunctionName() {
        // A plain string is run through eval as a whole expression, so neither the object handle
        // nor the event struct reaches it.
        functionName = "eval";
        numArgs = 1;
        callbackArgs = new MLArrayRef[numArgs];
        callbackArgs[0] = callbackData; // The callback data.
    }

    /**
     * Initializes the callback properties, including the number of arguments to be passed to the callback, for a
     * callback specified by a function handle instance
     */
    private void initUsingFunctionHandle() {
        functionName = "feval";
        numArgs = 3; // Will be: callbackData, objectHandle, eventStruct
        callbackArgs = new Object[numArgs];
        callbackArgs[0] = callbackData; // The callback function handle.
        callbackArgs[1] = objectHandle;
        callbackArgs[2] = eventStruct;
    }

    /**
     * Initializes the callback properties, including the number of arguments to be passed to the callback, for a
     * callback specified in a cell array whose first element is the callback function name.
     */
    private void initUsingCellArrayFunctionName() {
        MLArrayRef temp = callbackData.cellAt(0);
        // Relies on the constructor having checked that this element is char.
        functionName = (String)temp.getData();

        // Object and event take the first two slots, then the remaining cells follow in order;
        // {'f', a, b} becomes f(obj, evt, a, b).
        numArgs = callbackData.getN() + 1;

        callbackArgs = new Object[numArgs];

        callbackArgs[0] = objectHandle;
        callbackArgs[1] = eventStruct;

        for(int i = 2; i < numArgs; i++)
        {
            callbackArgs[i] = callbackData.cellAt(i-1);
        }
    }

    /**
     * Initializes the callback properties, including the number of arguments to be passed to the callback, for a
     * callback specified in a cell array whose first element is the callback function handle.
     */
    private void initUsingCellArrayFunctionHandle() {
        functionName = "feval";
        // Handle, object and event take the first three slots, then the remaining cells follow in
        // order; {fh, a, b} has N = 3, giving 5 arguments: fh, obj, evt, a, b.
        numArgs = callbackData.getN() + 2; // Need room for function itself, etc.
        callbackArgs = new Object[numArgs];

        callbackArgs[0] = callbackData.cellAt(0); // The function handle.
        callbackArgs[1] = objectHandle;
        callbackArgs[2] = eventStruct;

        for(int i = 3; i < numArgs; i++)
        {
            // Slot i takes cell i-2, so slot 3 takes cell 1, skipping the handle already in slot
            // 0.
            callbackArgs[i] = callbackData.cellAt(i-2);
        }
    }

    public void DoCallbackNow()
    {
        // Arguments are fixed at construction, so every call passes the same values; 0 requests no
        // return values.
        matlab.fevalConsoleOutput(functionName, callbackArgs, 0, theCompletionObserver);
    }

}
