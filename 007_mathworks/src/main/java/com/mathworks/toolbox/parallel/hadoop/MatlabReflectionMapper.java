package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.TaskAttemptID;

/**
 * Mapper that uses reflection to load a matlab mapper.
 * This is the class you would specify within a job.
 */
public final class MatlabReflectionMapper extends Mapper<Void, InputSplit,
                                                         BytesWritable, BytesWritable> {

    /**
     * Loaded by name rather than referenced directly, so this class compiles and loads without the
     * MATLAB-side classes on its classpath.
     */
    private static final String MATLAB_MAPPER_CLASS =
        "com.mathworks.toolbox.parallel.hadoop.link.MatlabMapper"; // $NON-NLS-1$
    private static final String MAP_TASK_TYPE_STRING =
        "MAP"; // $NON-NLS-1$

    /**
     * Delegated run method. Uses reflection to dynamically instantiate a MatlabMapper
     * separately querying for the classpath, and runs it. Any failure is recorded
     * before being rethrown.
     */
    @Override
    public void run(final Context context) throws IOException, InterruptedException {
        try {
            // Any failure is recorded before being rethrown. This covers the Windows check,
            // classpath setup, class loading and the mapper's own run.
            instantiateMatlabMapper(context.getConfiguration()).run(context);
        } catch (Exception e) {
            // The output path is used as the location string for the recorded exception.
            final Path outputLocation = MatlabOutputFormat.getOutputPath(context);
            final String outputLocationString = outputLocation.toString();
            final Configuration configuration = context.getConfiguration();
            final TaskAttemptID taskAttemptID = context.getTaskAttemptID();
            ExceptionHandler.recordException(e, taskAttemptID, MAP_TASK_TYPE_STRING, outputLocationString, configuration);
            // Rethrowing e as a plain Exception compiles because e is effectively final. Only
            // IOException, InterruptedException or unchecked exceptions can reach this point.
            throw e;
        }
    }

    /**
     * Dynamically instantiate a MatlabMapper separately querying for the classpath.
     *
     * @param configuration the current Configuration
     * @return the instantiated mapper
     * @throws IOException
     * @throws InterruptedException
     */
    private Mapper<Void, InputSplit, BytesWritable, BytesWritable> instantiateMatlabMapper(final Configuration configuration)
            throws IOException, InterruptedException {

        // Bail early if running on windows.
        JobUtils.throwIfWindowsPlatform();

        // Setup happens only when isInstantiated reports false. Later tasks in the same process
        // skip reading the cluster root and client version.
        if (!ClasspathManager.isInstantiated()) {
            MatlabConfiguration matlabConfiguration = new MatlabConfiguration(configuration);
            final String clusterMatlabRoot = matlabConfiguration.getClusterMatlabRoot();
            final String clientVersionString = matlabConfiguration.getClientVersionString();
            ClasspathManager.initialize(clusterMatlabRoot,
                                        ClasspathManager.discoverClusterArchitecture("glnxa64"), // $NON-NLS-1$
                                        clientVersionString);
        }

        // A failure while loading or creating the class is replaced by a startup exception with a
        // user-facing error code. The original stays as its cause.
        final Mapper<Void, InputSplit, BytesWritable, BytesWritable> mapper;
        try {
            // Dynamically load MatLab Mapper in uncontaminated ClassLoader.
            mapper = ClasspathManager.get().create(MATLAB_MAPPER_CLASS, Mapper.class);
        } catch (Exception e) {
            // There is no translatable(readable) error - so throw if we cannot find the MatlabMapper
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskCouldNotFindMatlab", e); // $NON-NLS-1$
        }
        return mapper;
    }
}
