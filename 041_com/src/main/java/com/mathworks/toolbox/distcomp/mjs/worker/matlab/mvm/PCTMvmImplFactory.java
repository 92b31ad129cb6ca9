package com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class PCTMvmImplFactory implements PCTMvmFactory
{
    /**
     * Evaluated once after startup so command window text is delivered as events instead of being
     * interleaved with user stdout.
     */
    private final static String ENABLE_OUT_OF_BAND_TEXT_FUNCTION = "parallel.internal.evaluator.enableOutOfBandText";

    /**
     * envMap is copied into a new HashMap, so later changes by the caller do not reach the
     * session. useJvm is passed inverted to the factory options.
     */
    @Override
    public PCTMvm createMVM(final String matlabroot, final String workingDir, final String sessionName, final Map<String, String> envMap,
                            final String[] jvmArgs, final long startTime, final long completionTime, final Consumer<String> stdoutSink, final boolean useJvm)
            throws IOException, InterruptedException
    {
        //Execution Options: Matlab root, initial workingDir, executable path, environment map (copy for thread safety)
        final MvmFactory.ExecOptions execOpts = new MvmFactory.ExecOptions(matlabroot, workingDir, sessionName, new HashMap<>(envMap));
        //Factory Options: MVM options MVM id, execution options
        final MvmFactory.FactoryOptions options = new MvmFactory.FactoryOptions(MvmFactory.JavaLevel.SimpleJVM, true, !useJvm, jvmArgs);

        //Create a MVM factory
        final MvmFactory factory = MvmFactory.createFactory(options, "PCT Worker", execOpts);

        // Any failure after the factory exists, including in the out-of-band setup, terminates the
        // factory within completionTime and rethrows. Precise rethrow keeps the checked types to
        // IOException and InterruptedException.
        try
        {
            //Create a MVM instance with a timeout
            final MVM mvm = factory.createMVM(null, startTime);
            //Enable out of band command window output. Out of band output comes throw the MVM eventing system instead of comand wiundow
            //so that it is not interleaved with the stdout of the user code
            mvm.eval(ENABLE_OUT_OF_BAND_TEXT_FUNCTION).waitForCompletion();

            //Create a PCTMVM from the resulting MVM instance
            final PCTMvmImpl pctMvm = new PCTMvmImpl(factory, mvm, stdoutSink);
            // From here the factory belongs to pctMvm, and PCTMvmImpl.terminate shuts it down.
            return pctMvm;
        }
        catch (Throwable t)
        {
            //On error, destroy the MVM factory
            factory.terminate(completionTime);
            //And rethrow the exception
            throw t;
        }
    }
}
