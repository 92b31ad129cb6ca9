package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

/**
 * MatlabCallerBacker calls into MATLAB to execute a callback described
 * by MATLAB callback data.
 *
 */
public class MatlabCallerBacker
{
    // the following are int constants for the various callback types that the
    // callback can be. Uninitialized callback types
    // are initialized to CALLBACK_TYPE_UNKNOWN.
    private static final int CALLBACK_TYPE_UNKNOWN = 0;
    private static final int FUNCTION_NAME = 1;
    private static final int FUNCTION_HANDLE = 2;
    private static final int CELL_ARRAY_FUNCTION_NAME = 3;
    private static final int CELL_ARRAY_FUNCTION_HANDLE = 4;
    private int callbackType = CALLBACK_TYPE_UNKNOWN;

    // the MLArrayRef that this MatlabCallerBacker will hold --- this
    // describes the callback options
    private MLArrayRef callbackData = null;

    // the JMI completion observer for the jmi jobs that are sent for fevaling
    private static final CompletionObserver theCompletionObserver = null;

    // the object handle and event structure passed to the callback when the
    // callback data indicates that a function handle is to be used
    // (see initUsingCellArrayFunctionHandle)
    private Object objectHandle = null;
    private Object eventStruct = null;

    // name of the function to feval
    private String functionName = null;

    // number of args to the function
    private int numArgs;

    // the args
    private Object[] callbackArgs = null;

    // private MATLAB instance used to invoke scripts on callback
    private Matlab matlab = null;

    /**
     * Always throws, so nothing after a reportError call runs for invalid callback data.
     */
    protected void reportError(final String str) throws AudioException
    {
        throw new AudioException(str);
    }

    /**
     * Constructs a new MatlabCallerBacker given the supplied object handle,
     * event structure and callback data.
     */
    public MatlabCallerBacker(final Object objectHandle,
                              final Object eventStruct,
                              final MLArrayRef callbackData)
        throws AudioException
    {
        // determine type of callback
        if (callbackData.isFunctionObject())
        {
            callbackType = FUNCTION_HANDLE;
        }
        else if (callbackData.isChar())
        {
            callbackType = FUNCTION_NAME;
        }
        else if (callbackData.isCell())
        {
            // we need to check if the first element of the cell is a function
            // handle or function name string
            final MLArrayRef firstElt =
                callbackData.cellAt(0);
            if (firstElt.isFunctionObject())
                callbackType = CELL_ARRAY_FUNCTION_HANDLE;
            else if (firstElt.isChar())
                callbackType = CELL_ARRAY_FUNCTION_NAME;
            else
                reportError("First element of cell array must be a string or function handle");
        }
        else
        {
            reportError("Invalid parameters for callback function.");
        }

        // These are stored before buildTheCallback because the init methods read callbackData,
        // objectHandle and eventStruct.
        this.callbackData = callbackData;

        this.objectHandle = objectHandle;
        this.eventStruct = eventStruct;

        buildTheCallback();

        // Created only after the callback is built, so invalid data throws before a Matlab
        // instance exists.
        matlab = new Matlab();
    }


    /**
     * Method that interprets the callback data and initializes the callback
     * members according to that data.
     */
    private void buildTheCallback() throws AudioException
    {
        switch (callbackType)
        {
            // The constructor throws before assigning any unmatched type, so this case only guards
            // buildTheCallback itself.
            case CALLBACK_TYPE_UNKNOWN:
            {
                reportError("Unknown callback type");
                break;
            }
            case FUNCTION_NAME:
            {
                initUsingFunctionName();
                break;
            }
            case FUNCTION_HANDLE:
            {
                initUsingFunctionHandle();
                break;
            }
            case CELL_ARRAY_FUNCTION_NAME:
            {
                initUsingCellArrayFunctionName();
                break;
            }
            case CELL_ARRAY_FUNCTION_HANDLE:
            {
                initUsingCellArrayFunctionHandle();
                break;
            }
            default:
            {
                reportError("Unknown callback type");
                break;
            }
        }
    }

    /**
     * Initializes the internal data of the MatlabCallerBacker to permit
     * callbacks, given callback data in the form described by FUNCTION_NAME
     */
    private void initUsingFunctionName()
    {
        // in this case we eval a string
        functionName = "eval";

        // only arg is the data
        numArgs = 1;
        // The string is passed to eval as it is. The object handle and event structure are not
        // passed.
        callbackArgs = new MLArrayRef[numArgs];
        callbackArgs[0] = callbackData;
    }

    /**
     * Initializes the internal data of the MatlabCallerBacker to permit
     * callbacks, given callback data in the form described by FUNCTION_HANDLE
     */
    private void initUsingFunctionHandle()
    {
        functionName = "feval";

        // feval with three args --- the function handle, the
        // object handle and the event structure
        numArgs = 3;
        // The resulting call is feval(handle, objectHandle, eventStruct).
        callbackArgs = new Object[numArgs];
        callbackArgs[0] = callbackData;
        callbackArgs[1] = objectHandle;
        callbackArgs[2] = eventStruct;
    }

    /**
     * Initializes the internal data of the MatlabCallerBacker to permit
     * callbacks, given callback data in the form described by CELL_ARRAY_FUNCTION_NAME
     */
    private void initUsingCellArrayFunctionName()
    {
        // pull name of function out of the cell array --- the name is always
        // in cell index 0
        functionName =
            (String) (callbackData.cellAt(0).getData());

        // the object handle and event structure take the place of the function
        // name cell, so there is one more argument than there are cells
        numArgs = callbackData.getN() + 1;

        // construct space for storing the object handle, event and arg cells
        callbackArgs = new Object[numArgs];
        // For example, {'f', a, b} has N = 3 and calls f(objectHandle, eventStruct, a, b).
        callbackArgs[0] = objectHandle;
        callbackArgs[1] = eventStruct;

        // put remaining args from the callback cell into the function arg array
        // disregarding the first cell in the cell array because that is the
        // function name
        for (int i = 2; i < numArgs; i++)
            callbackArgs[i] = callbackData.cellAt(i - 1);
    }

    /**
     * Initializes the internal data of the MatlabCallerBacker to permit
     * callbacks, given callback data in the form described by CELL_ARRAY_FUNCTION_HANDLE
     */
    private void initUsingCellArrayFunctionHandle()
    {
        functionName = "feval";

        // assign args to calls to feval --- the first argument is the function
        // handle. The second and third arguments are the object handle and
        // event structure. The remaining args are the same as those
        // in the cell array
        numArgs = callbackData.getN() + 2;
        callbackArgs = new Object[numArgs];

        callbackArgs[0] = callbackData.cellAt(0);
        callbackArgs[1] = objectHandle;
        callbackArgs[2] = eventStruct;

        // For example, {h, a, b} has N = 3, so numArgs = 5 and the call is feval(h, objectHandle,
        // eventStruct, a, b). Index i reads cell i - 2.
        for (int i = 3; i < numArgs; i++)
            callbackArgs[i] = callbackData.cellAt(i - 2);
    }

    /**
     * Makes the MATLAB feval call for the callback
     */
    public void DoCallbackNow()
    {
        // The arguments are fixed at construction and reused on every call. theCompletionObserver
        // is always null.
        matlab.fevalConsoleOutput(functionName, callbackArgs, 0,
                                  theCompletionObserver);
    }
}
