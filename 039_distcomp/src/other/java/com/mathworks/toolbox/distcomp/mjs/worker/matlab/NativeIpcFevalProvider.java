/*
 * Runs MATLAB functions over native IPC: each feval looks up the IPC address for the current user
 * identity, serialises the function name followed by the arguments, and has a fixed gateway
 * function in MATLAB perform the call. Asynchronous calls come from AbstractFevalProvider, which
 * runs this same feval on its worker thread.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.util.ArraySerializer;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Sends feval requests to MATLAB over the native ipc interface.
 */
class NativeIpcFevalProvider extends AbstractFevalProvider {

    /**
     * Every request targets this gateway; the function actually wanted travels as the first
     * serialised element.
     */
    private static final String FEVAL_GATEWAY = "com.mathworks.toolbox.distcomp.cwo.FevalGateway.feval";

    private MatlabTaskEvaluator fMatlabTaskEvaluator;

    public NativeIpcFevalProvider(MatlabTaskEvaluator matlabTaskEvaluator)
    {
        fMatlabTaskEvaluator = matlabTaskEvaluator;
    }

    @Override
    public boolean feval(final String function,  
                         final Object[] arguments) throws IOException
    {
        // Looked up on every call, so a change of user identity between calls sends later calls to
        // that identity's address.
        final String ipcAddress = fMatlabTaskEvaluator.getIpcAddressForCurrentUserIdentity() ;

        // Serialize the arguments that we will send to MATLAB
        final byte[] serializedArguments =
            ArraySerializer.serialize(prependFunctionName(function, arguments));

        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Calling MATLAB to feval '" + function+'"');

        try
        {
            final int status =
                NativeIpc.feval(ipcAddress, FEVAL_GATEWAY, serializedArguments);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MATLAB returned execution status " + status);

            // A status of zero means success
            return status == 0;
        }
        catch(IOException ex)
        {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "feval threw exception: " + ex.getMessage());
            // Rethrown after logging; when reached through asyncfeval it is logged a second time
            // and passed to the callback.
            throw ex;
        }
    }

    private Object[] prependFunctionName(String functionName, Object[] arguments)
    {
        // For example function "f" with arguments {a, b} becomes {"f", a, b} in a new array,
        // leaving the caller's array unchanged.
        final LinkedList<Object> l = new LinkedList<Object>(Arrays.asList(arguments));
        l.addFirst(functionName);
        return l.toArray();
    }
}
