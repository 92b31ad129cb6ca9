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
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Class which manages the creation and caching of MVM instances.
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
    /**
     * 10000 ms (10 seconds) unless the system property gives another value; the property is read
     * once, when the class loads.
     */
    private static final long IDLE_MVM_TIMEOUT_DEFAULT_VALUE = 10000L;
            
    /**
     * Timeout for each idle MVM, in milliseconds.
     */
    private static final long IDLE_MVM_TIMEOUT_IN_MILLISECONDS =
            Long.getLong(IDLE_MVM_TIMEOUT_PROPERTY_NAME, IDLE_MVM_TIMEOUT_DEFAULT_VALUE);
    
    /**
     * Period to wait for all cleanup tasks to complete. Once the timeout has been reached, cleanup
     * tasks that have been submitted to the cleanup scheduler will likely not run.
     */
    private static final long SHUTDOWN_TIMEOUT_IN_MILLISECONDS = TimeUnit.MINUTES.toMillis(1);
    
    /**
     * The MVM session.
     */
    private final MvmSession fMvmSession;

    /**
     * The folder where log files will be created, or null if the workers should not log any information.
     */
    private final File fLogFolder;

    /**
     * Queue that contains the idle MVMs. It can be accessed and modified concurrently by multiple
     * threads.
     */
    private final Queue<AutoClosingIdleMvm> fIdleMvmQueue = new LinkedBlockingQueue<>();
    
    /**
     * These threads run the idle-MVM cleanup timers and the async get/terminate tasks alike, so a
     * slow MVM creation can hold one of the four threads and delay cleanups.
     */
    private final ScheduledExecutorService fScheduledExecutorService = Executors.newScheduledThreadPool(NUM_THREADS,
            NamedThreadFactory.createDaemonThreadFactory("MvmPool", Log.LOGGER));

    /**
     * Used to keep track of how many MVM instances have been created.
     */
    private AtomicInteger fNumWorkersCreated = new AtomicInteger(0);

    /**
     * Constructor.
     * 
     * @param mhlmEnvironment the environment to setup
     * @param logFolder folder for the workers to write their logs into, or null if log information
     *            should not be written.
     */
    public MvmPool(MhlmEnvironment mhlmEnvironment, File logFolder)
    {
        // This check must run before any MVM is created, because createMvm copies HOME from the
        // environment this call may rewrite.
        if (!JobUtils.isWindowsPlatform())
        {
            checkHomeEnvironment();
        }
        // These variables go into this process's environment; createMvm reads them back and passes
        // them to every MVM.
        setMHLMEnvironment(mhlmEnvironment);
        fMvmSession = initializeMvmSession();
        fLogFolder = logFolder;
    }

    /**
     * {@inheritDoc}
     */
    public IMvm getOrCreateMvm() throws IOException, InterruptedException {
        IMvm mvm = getIdleMvm();
        if (mvm == null) {
            mvm = createMvm();
        }
        return mvm;
    }

    /**
     * {@inheritDoc}
     */
    public void returnToPool(IMvm mvm)
    {
        assert (mvm != null);
        // Each returned MVM gets its own cleanup timer. If the timer fires first, the wrapper
        // stays in the queue holding nothing, and getIdleMvm discards it. After close has shut the
        // executor down, scheduling the timer throws RejectedExecutionException.
        fIdleMvmQueue.add(new AutoClosingIdleMvm(mvm, fScheduledExecutorService));
    }
    
    /**
     * On any failure the error is only logged and the callback is never called; the returned
     * Future still completes normally.
     */
    public Future<?> asyncGetOrCreateMvm(final MvmObtainedCallback mvmObtainedTask)
    {
        return fScheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    IMvm mvm = getIdleMvm();
                    if (mvm == null) {
                        mvm = createMvm();
                    }
                    mvmObtainedTask.call(mvm);
                } catch(Throwable t) {
                    Log.LOGGER.log(Level.SEVERE, "MvmPool: Exception thrown during MVM construction.", t);
                }
            }
        });
    }
    
    /**
     * A null mvm is allowed. A failing terminate does not stop the callback from running.
     */
    public Future<?> asyncTerminateMvm(final IMvm mvm, final Runnable mvmTerminatedCallback)
    {
        return fScheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (mvm != null) {
                    try {
                        mvm.terminate();
                    } catch(Throwable t) {
                        Log.LOGGER.log(Level.SEVERE, "MvmPool: Exception thrown during MVM destruction.", t);
                    }
                }
                if (mvmTerminatedCallback != null) {
                    try {
                        mvmTerminatedCallback.run();
                    } catch(Throwable t) {
                        Log.LOGGER.log(Level.SEVERE, "MvmPool: Exception thrown during MVM terminated callback execution.", t);
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public File getLogFolder()
    {
        return fLogFolder;
    }

    public synchronized void close()
    {
        Log.LOGGER.fine("MvmPool: Closing the MvmPool.");
        
        // Shutting down stops new work from being accepted. Cleanup timers already scheduled may
        // still run, so the wait can last up to the idle timeout.
        fScheduledExecutorService.shutdown();
        try {
            if (!fScheduledExecutorService.awaitTermination(SHUTDOWN_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
                Log.LOGGER.severe("MvmPool: Failed to shutdown cleanup scheduler within the given timeout.");
            }
        } catch (InterruptedException ex) {
            // Restore the interrupt flag, but still go on to terminate the idle MVMs and close the
            // session.
            Thread.currentThread().interrupt();
            Log.LOGGER.severe("MvmPool: Interrupted while performing shutdown.");
        }

        for (AutoClosingIdleMvm mvm : fIdleMvmQueue)
        {
            // This does nothing for wrappers whose MVM was already released or terminated by its
            // timer.
            mvm.terminate();
        }
        fIdleMvmQueue.clear();

        fMvmSession.close();
    }

    private static MvmSession initializeMvmSession()
    {
        // Set before the session is created.
        System.setProperty("java.awt.headless", "true");

        // Disable local MVM from receiving work
        MvmSession.SessionOptions sessionOptions = new MvmSession.SessionOptions();
        sessionOptions.fDisableLocalMVM = true;

        return MvmSession.createSession(sessionOptions);
    }

    /**
     * If there are any idle MVMs that have not been terminated, return one of them, otherwise
     * return null.
     */
    private IMvm getIdleMvm()
    {
        // Entries whose timer already terminated their MVM give null from release and are skipped.
        // release cancels the timer, so a returned MVM is not terminated later.
        AutoClosingIdleMvm autoClosingIdleMvm = fIdleMvmQueue.poll();
        while (autoClosingIdleMvm != null) {
            IMvm mvm = autoClosingIdleMvm.release();
            if (mvm != null) {
                return mvm;
            }
            autoClosingIdleMvm = fIdleMvmQueue.poll();
        }
        return null;
    }

    /**
     * Creates a new MVM.
     * 
     * @throws InterruptedException
     * @throws IOException
     */
    private IMvm createMvm() throws IOException, InterruptedException
    {
        Log.LOGGER.fine("MvmPool: Creating an instance of MVM.");
        // getAndIncrement gives each concurrent creation a distinct index for its log file name.
        final int numCreated = fNumWorkersCreated.getAndIncrement();
        
        List<String> workerOptions = new ArrayList<String>();
        workerOptions.add(MATLAB_WORKER_FLAG);
        
        if (fLogFolder != null) {
            workerOptions.add(MATLAB_LOG_FLAG);
            // For example, log folder /tmp/logs and index 2 give /tmp/logs/matlab.out.2.
            workerOptions.add((new File(fLogFolder, MATLAB_OUTPUT_FILE + numCreated)).toString());
        }

        MvmFactory.FactoryOptions options = new MvmFactory.FactoryOptions(workerOptions.toArray(new String[workerOptions.size()]));

        Map<String, String> additionalEnvironment = new HashMap<String, String>();
        additionalEnvironment.put("HOME", EnvironmentManipulation.getVariable("HOME"));

        // Add MLM environment variables for web license and parallel server number to the
        // additionalEnvironment map.
        additionalEnvironment.put(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE,
                EnvironmentManipulation.getVariable(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE));
        additionalEnvironment.put(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE,
                EnvironmentManipulation.getVariable(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE));
        additionalEnvironment.put(MLM_WEB_ID_ENVIRONMENT_VARIABLE,
                EnvironmentManipulation.getVariable(MLM_WEB_ID_ENVIRONMENT_VARIABLE));
        additionalEnvironment.put(LICENSE_NUMBER_ENVIRONMENT_VARIABLE,
                EnvironmentManipulation.getVariable(LICENSE_NUMBER_ENVIRONMENT_VARIABLE));

        MvmFactory mvmFactory = MvmFactory.createFactory(options, "Worker",
                new MvmFactory.ExecOptions(additionalEnvironment));
        MVM mvm = mvmFactory.createMVM();
        IMvm wrappedMvm = new MvmWrapper(mvm, mvmFactory);
        return wrappedMvm;
    }

    private static void checkHomeEnvironment()
    {
        String homeEnvironment = EnvironmentManipulation.getVariable("HOME");
        // "/home/" is treated the same as an unset HOME and falls back to java.io.tmpdir.
        if (homeEnvironment == null || homeEnvironment.isEmpty() || homeEnvironment.equals("/home/"))
        {
            homeEnvironment = System.getProperty("java.io.tmpdir");
        }

        File homeDirectory = new File(homeEnvironment);
        if (homeDirectory.exists() && homeDirectory.canWrite())
        {
            // Write back the resolved value so later reads of HOME, including createMvm, see it.
            EnvironmentManipulation.setVariable("HOME", homeEnvironment);
        }
        else
        {
            // This is thrown out of the constructor; the message arguments are the rejected path
            // and two empty strings.
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskInvalidHome",
                    new String[] { homeEnvironment, "", "" });
        }
    }

    /**
     * Initializes the MHLM environment for all the MVMs.
     * 
     * @param mhlmEnvironment The parameters to be set.
     */
    private static void setMHLMEnvironment(MhlmEnvironment mhlmEnvironment)
    {
        EnvironmentManipulation.setVariable(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE,
                mhlmEnvironment.getMLMWebLicense());
        EnvironmentManipulation.setVariable(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE,
                mhlmEnvironment.getMLMWebUserCred());
        EnvironmentManipulation.setVariable(MLM_WEB_ID_ENVIRONMENT_VARIABLE,
                mhlmEnvironment.getMLMWebId());
        EnvironmentManipulation.setVariable(LICENSE_NUMBER_ENVIRONMENT_VARIABLE,
                mhlmEnvironment.getLicenseNumber());
    }

    /**
     * Wrapper class for an idle MVM that ensures that the MVM is closed after a set period of time.
     * This class is thread-safe.
     */
    private static class AutoClosingIdleMvm {
        
        /**
         * An idle MVM instance. Null if the MVM has been released or terminated by the cleanup task.
         */
        private IMvm fMvm;
        
        /**
         * The cancellable future that represents the execution of a task that terminates the MVM
         * once a certain timeout has been reached.
         */
        private final Future<?> fCleanupFuture;
        
        /**
         * Constructor.
         * 
         * @param mvm An idle MVM instance
         * @param executorService An executor service to add the cleanup task to.
         */
        AutoClosingIdleMvm(IMvm mvm, ScheduledExecutorService executorService) {
            // These asserts are checked only when assertions are enabled.
            assert (mvm != null);
            assert (executorService != null);
            fMvm = mvm;
            fCleanupFuture = addCleanupTask(executorService);
        }
        
        /**
         * @return The MVM instance that this class represents, or null if the MVM has been
         * terminated by another thread.
         */
        public synchronized IMvm release() {
            // cancel(false) does not interrupt a cleanup already running. Because release and
            // terminate share this lock, a running cleanup finishes first, and release then
            // returns null.
            fCleanupFuture.cancel(false);
            IMvm mvm = fMvm;
            fMvm = null;
            return mvm;
        }
        
        /**
         * Holding the same lock as release ensures an MVM is either handed out or terminated,
         * never both.
         */
        private synchronized void terminate() {
            if (fMvm != null) {
                Log.LOGGER.fine("MvmPool: Closing an instance of MVM.");
                fMvm.terminate();
                fMvm = null;
            }
        }

        private Future<?> addCleanupTask(ScheduledExecutorService executorService) {
            return executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    terminate();
                }
            }, IDLE_MVM_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
        }
    }
}
