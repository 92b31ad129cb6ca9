package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.TaskAttemptID;

/**
 * Reducer that uses reflection to load a matlab reducer.
 * This is the class you would specify within a job.
 */
public final class MatlabReflectionReducer extends Reducer<BytesWritable, BytesWritable,
                                                           Void, Void> {

    /**
     * Loaded by name, as in MatlabReflectionMapper, so no compile-time dependency on the MATLAB
     * reducer exists.
     */
    private static final String MATLAB_REDUCER_CLASS =
        "com.mathworks.toolbox.parallel.hadoop.link.MatlabReducer"; // $NON-NLS-1$
    private static final String REDUCE_TASK_TYPE_STRING =
        "REDUCE"; // $NON-NLS-1$

    /**
     * Delegated run method. Uses reflection to dynamically instantiate a MatlabReducer
     * separately querying for the classpath, and runs it. Any failure is recorded
     * before being rethrown.
     */
    @Override
    public void run(final Context context) throws IOException, InterruptedException {
        try {
            // Covers setup as well as the reducer's own run. Any exception from either is recorded
            // under the REDUCE task type, then rethrown.
            instantiateMatlabReducer(context.getConfiguration()).run(context);
        } catch (Exception e) {
            final Path outputLocation = MatlabOutputFormat.getOutputPath(context);
            final String outputLocationString = outputLocation.toString();
            final Configuration configuration = context.getConfiguration();
            final TaskAttemptID taskAttemptID = context.getTaskAttemptID();
            ExceptionHandler.recordException(e, taskAttemptID, REDUCE_TASK_TYPE_STRING, outputLocationString, configuration);
            // The precise rethrow lets this compile against the declared IOException and
            // InterruptedException.
            throw e;
        }
    }

    /**
     * Dynamically instantiate a MatlabReducer separately querying for the classpath.
     *
     * @param configuration the current Configuration
     * @return the instantiated reducer
     * @throws IOException
     * @throws InterruptedException
     */
    private Reducer<BytesWritable, BytesWritable, Void, Void> instantiateMatlabReducer(final Configuration configuration)
            throws IOException, InterruptedException {

        // Bail early if running on windows.
        JobUtils.throwIfWindowsPlatform();

        // Whichever task runs first in a process, map or reduce, performs the single classpath
        // setup. Later tasks reuse it.
        if (!ClasspathManager.isInstantiated()) {
            MatlabConfiguration matlabConfiguration = new MatlabConfiguration(configuration);
            final String clusterMatlabRoot = matlabConfiguration.getClusterMatlabRoot();
            final String clientVersionString = matlabConfiguration.getClientVersionString();
            ClasspathManager.initialize(clusterMatlabRoot,
                                        ClasspathManager.discoverClusterArchitecture("glnxa64"), // $NON-NLS-1$
                                        clientVersionString);
        }

        // Every load or creation failure maps to the same error code as in the mapper.
        final Reducer<BytesWritable, BytesWritable, Void, Void> reducer;
        try {
            // Dynamically load MatLab Reducer in uncontaminated ClassLoader.
            reducer = ClasspathManager.get().create(MATLAB_REDUCER_CLASS, Reducer.class);
        } catch (Exception e) {
            // There is no translatable(readable) error - so throw if we cannot find the MatlabReducer
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskCouldNotFindMatlab", e); // $NON-NLS-1$
        }
        return reducer;
    }
}
