package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ArraySerializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Sends each feval to MATLAB over native IPC through one gateway function.
 */
class NativeIpcFevalProvider extends AbstractFevalProvider {

    /**
     * MATLAB function through which every feval is routed; it receives the
     * requested function name followed by its arguments.
     */
    private static final String FEVAL_GATEWAY = "com.mathworks.toolbox.distcomp.cwo.FevalGateway.feval";

    private MatlabTaskEvaluator fMatlabTaskEvaluator;

    /**
     * Constructor
     *
     * @param matlabTaskEvaluator object for which to get the ipc address
     */
    public NativeIpcFevalProvider(MatlabTaskEvaluator matlabTaskEvaluator) {
        fMatlabTaskEvaluator = matlabTaskEvaluator;
    }


    @Override
    public boolean feval(String function, Object[] arguments) throws IOException {
        // Looked up on every call so each feval goes to the address for the current user identity.
        String ipcAddress = fMatlabTaskEvaluator.getIpcAddressForCurrentUserIdentity();
        byte[] byteArray = ArraySerializer.serialize(prependFunctionName(function, arguments));
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Calling MATLAB to feval '" + function + '"');
        try {
            int retValue = NativeIpc.feval(ipcAddress, FEVAL_GATEWAY, byteArray);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MATLAB returned execution status " + retValue);
            // Only a status of 0 counts as success; any other value returns false rather than
            // throwing.
            return retValue == 0;
        }
        catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "feval threw exception: " + e.getMessage());
            // Rethrown; when called through asyncfeval it is logged again and handed to the
            // callback.
            throw e;
        }
    }

    /**
     * Add the function name to the front of the argument list.
     *
     * @param function the function name
     * @param arguments the arguments to the function
     * @return an array that has the function name as the first element, then the subsequent
     * arguments.
     */
    private Object[] prependFunctionName(String function, Object[] arguments) {
        // Copied into a mutable list because Arrays.asList cannot grow; for example ("f", {1, 2})
        // becomes {"f", 1, 2}.
        List<Object> argumentList = new LinkedList<Object>(Arrays.asList(arguments));
        argumentList.add(0, function);
        return argumentList.toArray();
    }
}
