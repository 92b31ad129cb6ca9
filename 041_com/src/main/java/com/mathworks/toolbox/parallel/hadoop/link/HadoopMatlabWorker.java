package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.hadoop.SerializationUtils;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvm;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvmPool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.apache.hadoop.conf.Configuration;

/**
 * A tiny wrapper around a MATLAB Worker.
 */
public class HadoopMatlabWorker
    implements AutoCloseable
{
    /**
     * The Mvm that this HadoopMatlabWorker wraps.
     * This may be null only if this Worker has been returned to its pool
     * or closed.
     */
    private IMvm fMvm;
    /**
     * The pool the wrapped Mvm came from. returnToPool hands fMvm back here, and configureWorker
     * reads its log folder.
     */
    private final IMvmPool fMvmPool;

    /**
     * Creates a new HadoopMatlabWorker, obtaining an Mvm from the pool and configuring it.
     * @param aMvmPool the Mvm pool
     * @param aConfiguration the Job configuration, used for setting up the Worker
     * @throws IOException if Worker creation fails, e.g. due to MATLAB failing to launch
     * @throws InterruptedException if the thread is interrupted
     */
    public HadoopMatlabWorker(final IMvmPool aMvmPool, final Configuration aConfiguration) throws IOException, InterruptedException
    {
        fMvmPool = aMvmPool;
        // The pool is assigned before this line and the Mvm is taken before configureWorker,
        // because configureWorker reads both fields.
        fMvm = fMvmPool.getOrCreateMvm();
        try {
            configureWorker(aConfiguration);
        } catch (final Throwable t) {
            close();
            throw t;
        }
    }

    /**
     * Evaluates the specified function, returning a Future over any results.
     *
     * @param aFunctionName the name of the function to be evaluated
     * @param aArguments the arguments to this function
     * @return a Future over any MATLAB results
     */
    public MatlabWorkerFevalFuture feval(final String aFunctionName, final Object... aArguments)
    {
        // Needs a live Mvm. After returnToPool or close, fMvm is null and this throws
        // NullPointerException.
        return new MatlabWorkerFevalFuture(fMvm.feval(aFunctionName, aArguments));
    }

    /**
     * Returns this HadoopMatlabWorker to the pool it originally came from.
     */
    public void returnToPool()
    {
        // Must be called at most once, and never after close. The assert catches a repeat only
        // when assertions are enabled.
        assert fMvm != null;
        fMvmPool.returnToPool(fMvm);
        // Clearing the field gives ownership back to the pool, so a later close() cannot terminate
        // an Mvm the pool may hand to another worker.
        fMvm = null;
    }

    /**
     * Terminates the wrapped Mvm, if it has not been returned to the pool.
     */
    @Override
    public void close()
    {
        // The null check makes close() a no-op after returnToPool and safe to call twice.
        if (fMvm != null) {
            fMvm.terminate();
            fMvm = null;
        }
    }

    /**
     * Returns the private temp folder which will be used when evaluating MATLAB functions on this
     * HadoopMatlabWorker.
     *
     * @return the private temp folder which will be used when evaluating MATLAB functions on this
     * HadoopMatlabWorker.
     */
    public File getWorkerFolder()
    {
        // Valid only while this worker still holds its Mvm.
        return fMvm.getPrivateTempFolder().toFile();
    }

    /**
     * Configures this HadoopMatlabWorker so that it's ready to evaluate the provided mapper
     * or reducer on demand.
     * @param aConfiguration the Job configuration, used for setting up the Worker
     * @throws IOException if the configuration fails, e.g. a path is invalid at the MATLAB end
     * @throws InterruptedException if the thread is interrupted
     */
    private void configureWorker(final Configuration aConfiguration) throws IOException, InterruptedException
    {
        try {
            // Configure the MATLAB side.
            final MatlabConfiguration configuration = new MatlabConfiguration(aConfiguration);
            // Stays null unless the parent classpath is requested, and is passed to MATLAB as
            // null.
            final String javaClasspath = configuration.useParentClasspath()
                ? System.getProperty("java.class.path") : null;
            // URL path of the jar or folder that Hadoop's Configuration class was loaded from.
            // URL.getPath does not decode, so characters such as spaces stay percent-encoded.
            final String hadoopJarPath = Configuration.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            final String sharedTempDir = fMvm.getSharedTempFolder().toAbsolutePath().toString();
            final String aMvmLogFolder = fMvmPool.getLogFolder().getAbsolutePath();
            // Absolute form of the task's working directory, keeping the trailing dot, e.g.
            // "/work/dir/.".
            final String currentFolder = new File(".").getAbsolutePath();
            // Arguments are positional and must match the configure function's parameter order.
            // The get() blocks, so the constructor returns only after MATLAB has been configured.
            fMvm.feval(configuration.getConfigureFunction(),
                hadoopJarPath, javaClasspath, configuration.getHadoopVersion(), configuration.getHadoopFullVersion(), currentFolder,
                sharedTempDir, aMvmLogFolder, SerializationUtils.serializeConfiguration(aConfiguration)).get();
        } catch (ExecutionException ex) {
            // Only execution failures are wrapped. InterruptedException propagates unchanged.
            throw MatlabFailureException.wrapException(ex);
        }
    }
}
