/*
 * Runs a named MATLAB function over native IPC by serializing the name and its arguments into one
 * byte array and fevaling a single gateway method. The target address comes from the owning
 * evaluator, so calls reach whichever MATLAB instance is running for its current user. feval
 * reports success only for exit status zero, and logs then rethrows IO failures.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ArraySerializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Uses native IPC to feval to MATLAB.
 */
class NativeIpcFevalProvider extends AbstractFevalProvider {
    private final static String FEVAL_GATEWAY_FULL_METHOD_NAME = "com.mathworks.toolbox.distcomp.worker.matlab.FevalGateway.feval";

    private MatlabTaskEvaluator fMatlabTaskEvaluator;

    public NativeIpcFevalProvider(MatlabTaskEvaluator taskEvaluator) {
        fMatlabTaskEvaluator = taskEvaluator;
    }

    @Override
    public boolean feval(String methodName, Object[] arguments) throws IOException {
        // Read on every call, so after MATLAB restarts as another user the next call goes to that
        // user's address.
        String userSpecificIpcAddress = fMatlabTaskEvaluator.getIpcAddressForCurrentUserIdentity();
        byte[] data = ArraySerializer.serialize(prependFunctionName(methodName, arguments));
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Calling MATLAB to feval '" + methodName + '"');
        try {
            int exitStatus = NativeIpc.feval(userSpecificIpcAddress, FEVAL_GATEWAY_FULL_METHOD_NAME, data);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MATLAB returned execution status " + exitStatus);
            // A nonzero status returns false rather than throwing.
            return exitStatus == 0;
        } catch (IOException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "feval threw exception: " + ex.getMessage());
            throw ex;
        }
    }

    private Object[] prependFunctionName(String methodName, Object[] arguments) {
        // FevalGateway is fevaled instead of the function itself, so the function name
        // is prepended to the front of the arguments list.
        LinkedList<Object> paramsWithFunctionName = new LinkedList<Object>(Arrays.asList(arguments));
        // For example, "testTwoWayDataStoreCommunication" with arguments [proxy] becomes
        // ["testTwoWayDataStoreCommunication", proxy].
        paramsWithFunctionName.addFirst(methodName);
        return paramsWithFunctionName.toArray();
    }
}
