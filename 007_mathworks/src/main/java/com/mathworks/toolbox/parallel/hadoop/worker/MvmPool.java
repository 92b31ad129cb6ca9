package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.MvmSession;
import com.mathworks.toolbox.parallel.hadoop.JobUtils;
import com.mathworks.toolbox.parallel.hadoop.MatlabStartupFailureException;
import com.mathworks.toolbox.parallel.hadoop.MhlmEnvironment;
import com.mathworks.toolbox.parallel.mapreduce.EnvironmentManipulation;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Keeps worker MVMs alive after use so later requests can reuse them. Each returned MVM is
 * terminated if nobody takes it back within the idle timeout.
 */
public class MvmPool implements IMvmPool
{
    private static final String MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE = "MLM_WEB_LICENSE";
    private static final String MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE = "MLM_WEB_USER_CRED";
    private static final String MLM_WEB_ID_ENVIRONMENT_VARIABLE = "MLM_WEB_ID";
    private static final String LICENSE_NUMBER_ENVIRONMENT_VARIABLE = "PARALLEL_SERVER_LICENSE_NUMBER";

    private static final String MATLAB_WORKER_FLAG = "-parallelserver";
    private static final String MATLAB_LOG_FLAG = "-logfile";
    private static final String MATLAB_OUTPUT_FILE = "matlab.out.";
    private static final int NUM_THREADS = 4;

    private static final String IDLE_MVM_TIMEOUT_PROPERTY_NAME = "mathworks.hadoop.mvmpool.IdleMvmTimeout";
    private static final long IDLE_MVM_TIMEOUT_DEFAULT_VALUE = 10000L; //number of milliseconds in 10 seconds.
    /**
     * Read once when the class loads, so changing the system property later has no effect. The
     * default is 10000 ms.
     */
    private static final long IDLE_MVM_TIMEOUT_IN_MILLISECONDS = Long.getLong(IDLE_MVM_TIMEOUT_PROPERTY_NAME, IDLE_MVM_TIMEOUT_DEFAULT_VALUE);
    private static final long SHUTDOWN_TIMEOUT_IN_MILLISECONDS = 60000L; //number of milliseconds in 1 minute.

    private final ScheduledExecutorService fScheduledExecutorService;

    /**
     * Each entry carries its own pending expiry task. Entries whose task already ran stay in the
     * queue holding no MVM until they are polled or the pool is closed.
     */
    private final Queue<AutoClosingIdleMvm> fIdleMvmQueue = new LinkedBlockingQueue<AutoClosingIdleMvm>();

    private final MvmSession fMvmSession;

    private final File fLogFolder;

    /**
     * Gives every created worker a distinct log-file index. An index is used up even when MVM
     * creation then fails.
     */
    private AtomicInteger fNumWorkersCreated;

    /**
     * Create an MVM pool for caching worker MVMs.
     */
    public MvmPool(MhlmEnvironment environment, File logFolder)
    {
        fNumWorkersCreated = new AtomicInteger(0);
        // These threads are daemon threads. The same four threads run async gets, async
        // terminations and idle-expiry tasks, so a blocked callback delays the expiry of idle
        // MVMs.
        fScheduledExecutorService = Executors.newScheduledThreadPool(NUM_THREADS, NamedThreadFactory.createDaemonThreadFactory("MvmPool", Log.LOGGER));

        // If the platform is not windows and HOME is not a valid and writeable path, try to set it to temp folder.
        if (!JobUtils.isWindowsPlatform())
        {
            checkHomeEnvironment();
        }

        // Puts the licensing values into the process environment. createMvm later reads them back
        // from there and passes them to every worker it launches.
        setMHLMEnvironment(environment);
        fMvmSession = initializeMvmSession();
        fLogFolder = logFolder;
    }

    /**
     * Retrieves an Mvm object from the pool. If no Mvm is available, a new MVM is created or the thread may block. This method
     * blocks until an MVM is available, or until the thread is interrupted.
     *
     * @return an instance of Mvm.
     * @throws IOException
     */
    public IMvm getOrCreateMvm() throws IOException, InterruptedException
    {
        IMvm idleMvm = getIdleMvm();
        if (idleMvm == null)
        {
            idleMvm = createMvm();
        }

        return idleMvm;
    }

    /**
     * Return a MVM instance back to the pool.
     *
     * @param mvm MVM to return to the pool
     */
    public void returnToPool(IMvm mvm)
    {
        assert mvm != null;
        // Starts the idle timer for this MVM. After close() the executor has been shut down, so
        // scheduling the timer is rejected.
        fIdleMvmQueue.add(new AutoClosingIdleMvm(mvm, fScheduledExecutorService));
    }

    /**
     * Asynchronously get an Mvm, or create one, if needed, usilng the pool's thread. When a (possibly cached) MVM is ready for use,
     * the callback "object" is invoked. Note, if the thread pool has a limited number of threads and ends up waiting for a cached
     * MVM to become available, the callback may starve for resources, delaying execution indefinitely.
     *
     * Note, you CAN NOT call this function in a synchronized block that shares the same lock as the callback task or risk deadlock.
     *
     * @param mvmObtainedTask task to be executed when the MVM request is complete.
     * @return the work was submitted and is being process.
     */
    public Future<?> asyncGetOrCreateMvm(final MvmObtainedCallback mvmObtainedTask)
    {
        return fScheduledExecutorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    IMvm mvm = getIdleMvm();
                    if (mvm == null)
                    {
                        mvm = createMvm();
                    }

                    mvmObtainedTask.call(mvm);
                }
                catch (final Throwable e)
                {
                    // On failure the callback is never invoked. The returned Future still
                    // completes normally, so callers cannot detect the failure through it.
                    Log.LOGGER.log(Level.SEVERE, "MvmPool: Exception thrown during MVM construction.", e);
                }
            }
        });

    }


    /**
     * Asynchronously terminate the MVM and execute a callback when the function has been executed. NOTE, The callback is always
     * executed, even if this function fails to actually result in a call to MVN.terminate().
     *
     * Note, you CAN NOT call this function in a synchronized block that shares the same lock as the callback or risk deadlock.
     *
     * @param mvm                    MVM to terminate.
     * @param mvmTerminatedCallbacks task to be executed when the MVM is terminated
     */
    public Future<?> asyncTerminateMvm(final IMvm mvm, final Runnable mvmTerminatedCallbacks)
    {
        return fScheduledExecutorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (mvm != null)
                {
                    try
                    {
                        mvm.terminate();
                    }
                    catch (final Throwable e)
                    {
                        Log.LOGGER.log(Level.SEVERE, "MvmPool: Exception thrown during MVM destruction.", e);
                    }
                }
                // The callback runs whether or not terminate() threw, and also when mvm is null.
                if (mvmTerminatedCallbacks != null)
                {
                    try
                    {
                        mvmTerminatedCallbacks.run();
                    }
                    catch (final Throwable e)
                    {
                        Log.LOGGER.log(Level.SEVERE, "MvmPool: Exception thrown during MVM terminated callback execution.", e);
                    }
                }
            }
        });
    }

    /**
     * @return the MVM log file folder.
     */
    public File getLogFolder()
    {
        return fLogFolder;
    }

    /**
     * Shutdown the MVM pool and terminate all cached MVM.
     */
    synchronized public void close()
    {
        Log.LOGGER.fine("MvmPool: Closing the MvmPool.");
        // By default a shut-down scheduled executor still runs delayed tasks that are already
        // queued. Pending idle timers can therefore make awaitTermination wait up to the idle
        // timeout. The wait is capped at one minute.
        fScheduledExecutorService.shutdown();
        try
        {
            final boolean successfullyShutdown = fScheduledExecutorService.awaitTermination(SHUTDOWN_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
            if (!successfullyShutdown)
            {
                Log.LOGGER.severe("MvmPool: Failed to shutdown cleanup scheduler within the given timeout.");
            }
        }
        catch (final InterruptedException e)
        {
            // Restores the interrupt flag so the caller can still see it. Cleanup continues
            // anyway.
            Thread.currentThread().interrupt();
            Log.LOGGER.severe("MvmPool: Interrupted while performing shutdown.");
        }
        // Entries whose timer already fired hold a null MVM, so terminate() does nothing for them.
        for (final AutoClosingIdleMvm mvm : fIdleMvmQueue)
        {
            mvm.terminate();
        }
        fIdleMvmQueue.clear();
        fMvmSession.close();
    }

    private static MvmSession initializeMvmSession()
    {
        // Must be set before the session is created.
        System.setProperty("java.awt.headless", "true");
        final MvmSession.SessionOptions options = new MvmSession.SessionOptions();
        options.fDisableLocalMVM = true;
        return MvmSession.createSession(options);
    }

    private IMvm getIdleMvm()
    {
        // Skips entries whose MVM the expiry task already terminated. A null return means a new
        // MVM has to be created.
        AutoClosingIdleMvm autoClosingMvm = fIdleMvmQueue.poll();
        while (autoClosingMvm != null)
        {
            final IMvm idleMvm = autoClosingMvm.release();
            if (idleMvm != null)
            {
                return idleMvm;
            }
            autoClosingMvm = fIdleMvmQueue.poll();
        }

        return null;
    }

    private IMvm createMvm() throws IOException, InterruptedException
    {
        Log.LOGGER.fine("MvmPool: Creating an instance of MVM.");
        MvmFactory.FactoryOptions fcnOpt;

        /*
         * When a log folder is set, pass a log file parameter so that each
         * worker logs to matlab.out.[N] in that folder.
         */
        final MvmFactory mvmFactory;
        int workerIndex = fNumWorkersCreated.getAndIncrement();
        final List<String> factoryOptions = new ArrayList<String>();
        factoryOptions.add(MATLAB_WORKER_FLAG);
        if (fLogFolder != null)
        {
            // For example, the third worker created (index 2) logs to "<logFolder>/matlab.out.2".
            final String matlabOutputFilePath = new File(fLogFolder,
                MATLAB_OUTPUT_FILE + workerIndex).toString();
            factoryOptions.add(MATLAB_LOG_FLAG);
            factoryOptions.add(matlabOutputFilePath);
        }

        fcnOpt = new MvmFactory.FactoryOptions(
            factoryOptions.toArray(new String[factoryOptions.size()]));

        final HashMap<String, String> env = new HashMap<String, String>();
        // The worker gets these values explicitly, copied from the current process environment.
        // That environment was prepared by checkHomeEnvironment and setMHLMEnvironment.
        env.put("HOME", EnvironmentManipulation.getVariable("HOME"));
        env.put(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE,
            EnvironmentManipulation.getVariable(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE));
        env.put(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE,
            EnvironmentManipulation.getVariable(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE));
        env.put(MLM_WEB_ID_ENVIRONMENT_VARIABLE,
            EnvironmentManipulation.getVariable(MLM_WEB_ID_ENVIRONMENT_VARIABLE));
        env.put(LICENSE_NUMBER_ENVIRONMENT_VARIABLE,
            EnvironmentManipulation.getVariable(LICENSE_NUMBER_ENVIRONMENT_VARIABLE));
        env.put("MW_FEATURE_DelayedLoadOfJVM", "0");
        final MvmFactory.ExecOptions execOpt = new MvmFactory.ExecOptions(env);
        mvmFactory = MvmFactory.createFactory(fcnOpt, "Worker", execOpt);

        final MVM mvm = mvmFactory.createMVM();
        return new MvmWrapper(mvm, mvmFactory);
    }

    /**
     * Ensure that the HOME environment variable is valid and writeable, otherwise set it to the temporary directory.
     *
     * @throws MatlabStartupFailureException if home cannot be found or set
     */
    private static void checkHomeEnvironment()
    {
        String home = EnvironmentManipulation.getVariable("HOME");

        // If the HOME env var is not found set it to temp
        if (home == null || home.isEmpty() || home.equals("/home/"))
        {
            home = System.getProperty("java.io.tmpdir");
        }

        final File file = new File(home);
        if (file.exists() && file.canWrite())
        {
            EnvironmentManipulation.setVariable("HOME", home);
        }
        else
        {
            // Reached when neither HOME nor the temp fallback exists and is writable. This makes
            // the pool constructor fail.
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskInvalidHome",
                new String[]{home, "", ""});
        }
    }

    /**
     * Set credentials for licensing.
     */
    private static void setMHLMEnvironment(final MhlmEnvironment environment)
    {
        EnvironmentManipulation.setVariable(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE, environment.getMLMWebLicense());
        EnvironmentManipulation.setVariable(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE, environment.getMLMWebUserCred());
        EnvironmentManipulation.setVariable(MLM_WEB_ID_ENVIRONMENT_VARIABLE, environment.getMLMWebId());
        EnvironmentManipulation.setVariable(LICENSE_NUMBER_ENVIRONMENT_VARIABLE, environment.getLicenseNumber());
    }

    /**
     * Pairs an idle MVM with a scheduled task that terminates it after the idle timeout. release()
     * and terminate() share one lock, so exactly one of them gets the MVM.
     */
    private static class AutoClosingIdleMvm
    {
        private IMvm fMvm;
        private final Future<?> fCleanupFuture;

        AutoClosingIdleMvm(final IMvm mvm, final ScheduledExecutorService scheduledExecutorService)
        {
            assert mvm != null;
            assert scheduledExecutorService != null;
            fMvm = mvm;
            fCleanupFuture = addCleanupTask(scheduledExecutorService);
        }

        /**
         * Get the internal MVM that will be terminated in the future.
         *
         * @return the internal MVM if it is still present, null otherwise
         */
        public synchronized IMvm release()
        {
            // false avoids interrupting an expiry task that is already running. That task then
            // finishes, and release() returns null once it has.
            fCleanupFuture.cancel(false);
            final IMvm mvm = fMvm;
            fMvm = null;
            return mvm;
        }

        private synchronized void terminate()
        {
            if (fMvm != null)
            {
                Log.LOGGER.fine("MvmPool: Closing an instance of MVM.");
                fMvm.terminate();
                fMvm = null;
            }
        }

        private Future<?> addCleanupTask(final ScheduledExecutorService scheduledExecutorService)
        {
            return scheduledExecutorService.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    terminate();
                }
            }, IDLE_MVM_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
        }
    }
}
