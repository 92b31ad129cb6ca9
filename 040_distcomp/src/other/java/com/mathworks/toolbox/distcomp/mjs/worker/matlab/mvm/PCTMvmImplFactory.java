/*
 * Builds a worker MVM session. Exec options and a SimpleJVM factory labelled "PCT Worker" are
 * created from the caller's settings. One MVM instance is then started within timeoutDuration, and
 * the out-of-band text function is evaluated to completion before the session is wrapped together
 * with the output consumer. If starting the instance or any later step throws, the factory is
 * terminated with its own timeout and the error is rethrown.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class PCTMvmImplFactory implements PCTMvmFactory {

    private final static String ENABLE_OUT_OF_BAND_TEXT_FUNCTION = "parallel.internal.evaluator.enableOutOfBandText";

    @Override
    public PCTMvm createMVM(String matlabRoot, String matlabExecPath, String initCommand, Map<String, String> environment, String[] jvmOptions, long timeoutDuration, long timeoutDurationForFactoryTerminate, Consumer<String> outputConsumer) throws IOException, InterruptedException {
        // The environment is copied into a new HashMap, so later changes to the caller's map do
        // not reach the session options.
        final MvmFactory.ExecOptions sessionOptions = new MvmFactory.ExecOptions(
            matlabRoot, matlabExecPath, initCommand, new HashMap<>(environment));

        final MvmFactory mvmFactory = MvmFactory.createFactory(
            new MvmFactory.FactoryOptions(MvmFactory.JavaLevel.SimpleJVM, true, jvmOptions), "PCT Worker", sessionOptions);

        try {
            final MVM mvmInstance = mvmFactory.createMVM(null, timeoutDuration);
            // Enable out-of-band text and wait for it to complete.
            mvmInstance.eval(ENABLE_OUT_OF_BAND_TEXT_FUNCTION).waitForCompletion();
            return new PCTMvmImpl(mvmFactory, mvmInstance, outputConsumer);
        } catch (Throwable t) {
            // If the mvm instance could not be set up, terminate the factory before rethrowing
            mvmFactory.terminate(timeoutDurationForFactoryTerminate);
            throw t;
        }
    }
}
