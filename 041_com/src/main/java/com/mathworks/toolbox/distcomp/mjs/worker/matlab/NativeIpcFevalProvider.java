/*
 * Runs a named MATLAB function in the worker's MATLAB session over native IPC. feval asks the
 * owning MatlabTaskEvaluator for the pipe address and MATLAB version of the current user. It then
 * packs the function name and its arguments into one serialized array, sends it through
 * NativeIpc.feval to the fixed gateway function, and reports success as a boolean.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.util.ArraySerializer;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

class NativeIpcFevalProvider extends AbstractFevalProvider {

    private static final String FEVAL_GATEWAY = "com.mathworks.toolbox.distcomp.cwo.FevalGateway.feval";

    private final MatlabTaskEvaluator fMatlabTaskEvaluator;
    private final String fName;

    NativeIpcFevalProvider(final String name, final MatlabTaskEvaluator matlabTaskEvaluator) {
        fMatlabTaskEvaluator = matlabTaskEvaluator;
        fName = name;
    }

    public boolean feval(final String functionName, final Object[] arguments) throws IOException {

        String pipeAddress = fMatlabTaskEvaluator.getIpcAddressForCurrentUserIdentity();
        int version = fMatlabTaskEvaluator.getCurrentMatlabVersion();

        byte[] fevalList = ArraySerializer.serialize(prependFunctionName(functionName, arguments));
        Logger.log(DistcompLevel.TWO, this, "Calling MATLAB to feval '" + functionName + '"');

        try {
            // The native status becomes a boolean: zero gives true and any other value false,
            // while I/O failures are logged at level ONE and rethrown unchanged.
            final int result = NativeIpc.feval(pipeAddress, FEVAL_GATEWAY, fevalList, version);
            Logger.log(DistcompLevel.FOUR, this, "MATLAB returned execution status " + result);
            return result == 0; // 0 means success for fevals
        } catch (final IOException e) {
            Logger.log(DistcompLevel.ONE, this, "feval threw exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Puts the function name in front of the arguments, so "f" with {1, 2} becomes {"f", 1, 2},
     * which is the layout sent to the gateway.
     */
    private Object[] prependFunctionName(final String functionName, final Object[] arguments) {
        final LinkedList<Object> fevalList = new LinkedList<>(Arrays.asList(arguments));
        fevalList .addFirst(functionName);
        return fevalList.toArray();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [" + fName + "]";
    }

}
