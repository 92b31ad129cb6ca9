package com.mathworks.toolbox.shared.bigdata.spark;

import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorAdaptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.apache.hadoop.conf.Configuration;
import org.apache.spark.TaskContext;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.util.TaskCompletionListener;

import scala.Tuple2;

/**
 * Per-JVM state for an executor: the worker and iterator factories, a pool of idle MATLAB workers,
 * and one session per Spark task attempt. Each session holds a worker until its attempt completes.
 */
public final class ExecutorSingleton
{
    /**
     * A class name, which points to a Java class implementing the {@link MatlabWorkerFactory} API.
     */
    static final String MATLAB_WORKER_FACTORY_CLASS_PROPERTY_NAME = "mathworks.MatlabWorkerFactoryClassName";

    /**
     * A class name, which points to a Java class implementing the {@link MatlabIteratorFactory} API.
     */
    static final String MATLAB_ITERATOR_FACTORY_CLASS_PROPERTY_NAME = "mathworks.MatlabIteratorFactoryClassName";
    /**
     * The iterator factory has a default; the worker factory class has none and must be
     * configured.
     */
    private static final Class<BasicMatlabIteratorFactory> MATLAB_ITERATOR_FACTORY_CLASS_DEFAULT_VALUE = BasicMatlabIteratorFactory.class;

    /**
     * A boolean property for whether to have only a single MATLAB worker
     */
    static final String MATLAB_USE_SINGLE_WORKER_PROPERTY_NAME = "mathworks.UseSingleWorker";
    private static final boolean MATLAB_USE_SINGLE_WORKER_DEFAULT_VALUE = false;

    static final String DEPLOYEDWORKER_JARFILES_PROPERTY_NAME = "mathworks.deployedworker.JarFiles";

    /**
     * A singleton factory for creating {@link MatlabWorker}
     */
    private static MatlabWorkerFactory sMatlabWorkerFactory = null;

    /**
     * A singleton factory for creating {@link MatlabIterator}
     */
    private static MatlabIteratorFactory sMatlabIteratorFactory = null;

    /**
     * A singleton representing whether we use only a single MATLAB worker.
     */
    private static boolean sUseSingleWorker = MATLAB_USE_SINGLE_WORKER_DEFAULT_VALUE;

    /**
     * A singleton MatlabWorker that will be used when {@link #sUseSingleWorker} is true.
     * Otherwise it will be <code>null</code>.
     */
    private static MatlabWorker sSingleMatlabWorker = null;

    /**
     * The queue of idle {@link MatlabWorker} objects.
     */
    private static final Queue<MatlabWorker> SINGLETON_IDLE_WORKER_QUEUE =
            new ConcurrentLinkedQueue<MatlabWorker>();

    /**
     * A map from TaskAttempt ID to MatlabWorkerSession objects (used to track MATLAB workers + iterators).
     */
    private static final ConcurrentHashMap<Long, MatlabWorkerSession> SINGLETON_ID_TO_SESSION_MAP =
            new ConcurrentHashMap< Long, MatlabWorkerSession>();

    /**
     * The iterator factory is set after the worker factory, and both are reset on failure, so true
     * means initialize succeeded.
     */
    public static synchronized boolean isInitialized()
    {
        return sMatlabIteratorFactory != null;
    }

    /**
     * Initializes the singleton factories for creating {@link MatlabWorker} and
     * {@link MatlabIterator} objects, given the passed configuration.
     * <p>
     * This method can be called many times and will only apply setup once.
     *
     * @param configuration the configuration specifying the implementation details of the classes to
     *        instantiate.
     * @throws InterruptedException if the execution is interrupted during the call to this method.
     */
    public static synchronized void initialize(Configuration configuration) throws InterruptedException
    {
        // The check is on the worker factory, which is reset to null when setup fails, so a failed
        // initialize is retried on the next call.
        if (sMatlabWorkerFactory != null)
        {
            // We've already initialized the MatlabWorkerFactory. Assume that the Configuration
            // used in each call is the same.
            return;
        }

        try
        {
            // Stored before the factories are initialized so they can see it. Any failure here is
            // only logged and leaves the property unset; setup continues.
            final String[] sparkjarfile = JavaSparkContext.jarOfClass(JavaSparkContext.class);
            configuration.set(DEPLOYEDWORKER_JARFILES_PROPERTY_NAME, sparkjarfile[0]);
        }
        catch (Throwable e)
        {
            PackageLogger.LOGGER.log(Level.WARNING, "Exception caught while attempting to get the Spark Jar file.", e);
        }

        try
        {
            MatlabErrorException.initialize(configuration);

            final Class<? extends MatlabWorkerFactory> workerFactoryClass =
                    configuration.getClass(MATLAB_WORKER_FACTORY_CLASS_PROPERTY_NAME, null, MatlabWorkerFactory.class);
            assert workerFactoryClass != null;
            sMatlabWorkerFactory = workerFactoryClass.newInstance();
            sMatlabWorkerFactory.initialize(configuration);

            final Class<? extends MatlabIteratorFactory> iteratorFactoryClass =
                    configuration.getClass(
                        MATLAB_ITERATOR_FACTORY_CLASS_PROPERTY_NAME,
                        MATLAB_ITERATOR_FACTORY_CLASS_DEFAULT_VALUE,
                        MatlabIteratorFactory.class);
            assert iteratorFactoryClass != null;
            sMatlabIteratorFactory = iteratorFactoryClass.newInstance();
            sMatlabIteratorFactory.initialize(configuration);

            // Read last, so on failure it keeps its previous value.
            sUseSingleWorker = configuration.getBoolean(MATLAB_USE_SINGLE_WORKER_PROPERTY_NAME, MATLAB_USE_SINGLE_WORKER_DEFAULT_VALUE);
        }
        catch (Throwable e)
        {
            // Both are reset so isInitialized stays false and the next call starts over.
            sMatlabWorkerFactory = null;
            sMatlabIteratorFactory = null;

            throw MatlabErrorException.handleInterruptedOrUnexpectedError(e);
        }
    }

    /**
     * Creates an {@link Iterator} backed by a MATLAB worker process running the given
     * MATLAB "function handle".
     */
    public static Iterator<Object> createMatlabIterator(Object functionHandle,
                                                  List<Iterator<Object>> inputIterators,
                                                  List<Object> otherInputs,
                                                  AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator) throws InterruptedException
    {
        // The worker is obtained first, then the iterator. Attaching the iterator lets the session
        // close it when the task attempt completes.
        final MatlabWorkerSession matlabWorkerSession = getTaskAttemptMatlabWorkerSession();
        final MatlabIterator<Object> matlabIterator = getMatlabIteratorFactory().createMatlabIterator(
            matlabWorkerSession.getMatlabWorker(), functionHandle, inputIterators, otherInputs, readFailureAccumulator);
        matlabWorkerSession.attachMatlabIterator(matlabIterator);

        return matlabIterator;
    }

    /**
     * Creates an {@link Iterator} of {@link Tuple2} backed by a MATLAB worker process running
     * the given MATLAB "function handle", which returns a key-value pair.
     */
    public static Iterator<Tuple2<Integer, Object>> createMatlabIteratorToPair(Object functionHandle,
                                                                   List<Iterator<Object>> inputIterators,
                                                                   List<Object> otherInputs,
                                                                   AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator) throws InterruptedException
    {
        final MatlabWorkerSession matlabWorkerSession = getTaskAttemptMatlabWorkerSession();
        final MatlabIterator<Tuple2<Integer, Object>> matlabIterator =
            getMatlabIteratorFactory().createMatlabIteratorToPair(
            matlabWorkerSession.getMatlabWorker(), functionHandle, inputIterators, otherInputs, readFailureAccumulator);
        matlabWorkerSession.attachMatlabIterator(matlabIterator);

        return matlabIterator;
    }

    /**
     * Registers a listener such that when the TaskContext finishes (e.g., when the task completes,
     * fails or is cancelled), the MatlabWorker and associated iterators will be released.
     *
     * @return The MatlabWorkerSession managing the MatlabWorker for the current task attempt.
     */
    private static MatlabWorkerSession getTaskAttemptMatlabWorkerSession() throws InterruptedException
    {
        try
        {
            final TaskContext taskContext = TaskContext.get();

            // Obtain a "MatlabWorkerSession" from the map for the current task attempt ID. Assumes that a
            // worker started this task is the only one that can ever execute part of the task, even if the
            // task fails and is retried.
            MatlabWorkerSession session = SINGLETON_ID_TO_SESSION_MAP.putIfAbsent(taskContext.taskAttemptId(), new MatlabWorkerSession());
            if (session == null)
            {
                session = SINGLETON_ID_TO_SESSION_MAP.get(taskContext.taskAttemptId());

                // Now, add a listener which will remove the session from the map when our work is done.
                taskContext.addTaskCompletionListener(new TaskCompletionListener() {

                    @Override
                    public void onTaskCompletion(TaskContext taskContext)
                    {
                        // Removed before release, so a later lookup for the same attempt gets a
                        // new session and not a released one.
                        final MatlabWorkerSession removedSession = SINGLETON_ID_TO_SESSION_MAP.remove(taskContext.taskAttemptId());
                        if (removedSession != null)
                        {
                            removedSession.release();
                        }
                    }

                });
            }
            return session;
        }
        catch (Exception e)
        {
            // If we're unable to get the task attempt ID, then use 0 as the ID. Basically we lose the
            // benefit of the mapping, but might succeed in any case.
            PackageLogger.LOGGER.log(Level.WARNING,
                "Exception caught while attempting to get session for current task attempt ID. " +
                "Using the zero session.", e);

            // TaskContext.get() returns null outside a Spark task, which leads here. The zero
            // session gets no completion listener, so nothing in this class releases it or returns
            // its worker to the pool.
            final long zeroTaskAttemptId = 0;
            SINGLETON_ID_TO_SESSION_MAP.putIfAbsent(zeroTaskAttemptId, new MatlabWorkerSession());
            return SINGLETON_ID_TO_SESSION_MAP.get(zeroTaskAttemptId);
        }
    }

    /**
     * @return {@link MatlabWorkerFactory} singleton instance.
     */
    private static synchronized MatlabWorkerFactory getMatlabWorkerFactory()
    {
        assert sMatlabWorkerFactory != null;
        return sMatlabWorkerFactory;
    }

    /**
     * @return {@link MatlabIteratorFactory} singleton instance.
     */
    private static synchronized MatlabIteratorFactory getMatlabIteratorFactory()
    {
        // Null until initialize succeeds.
        return sMatlabIteratorFactory;
    }

    /**
     * @return The single MATLAB worker if single-worker mode is enabled, otherwise null.
     *
     * @throws InterruptedException If an interrupt was received while we are waiting for a MATLAB worker.
     */
    private static synchronized MatlabWorker getSingleWorkerIfEnabled() throws InterruptedException
    {
        // Created lazily on first use and then shared by every session in this JVM.
        if (sUseSingleWorker && null == sSingleMatlabWorker)
        {
            sSingleMatlabWorker = sMatlabWorkerFactory.createMatlabWorker();
        }

        return sSingleMatlabWorker;
    }

    private ExecutorSingleton()
    {
    }

    /**
     * A container for tracking a MATLAB worker and Java iterators using it. Coordinates between calls to
     * {@link ExecutorSingleton#getTaskAttemptMatlabWorkerSession} and
     * {@link ExecutorSingleton#createMatlabIterator} or {@link ExecutorSingleton#createMatlabIteratorToPair}.
     * Note that there may be many MatlabWorkerSessions (up to one per active task attempt on the JVM)
     * sharing a single worker.
     */
    private static class MatlabWorkerSession
    {
        private MatlabWorker fMatlabWorker = null;
        private List<MatlabIterator<?>> fMatlabIterators = new ArrayList<MatlabIterator<?>>();

        /**
         * Uses the first available of: the single worker, an idle pooled worker, a new worker. The
         * worker is kept until release(), so later iterators of the same attempt share it.
         */
        synchronized MatlabWorker getMatlabWorker() throws InterruptedException
        {
            if (null == fMatlabWorker)
            {
                // See if the single-worker case is enabled.
                fMatlabWorker = getSingleWorkerIfEnabled();
            }

            if (null == fMatlabWorker)
            {
                // Try to grab an idle worker
                fMatlabWorker = SINGLETON_IDLE_WORKER_QUEUE.poll();
            }

            if (null == fMatlabWorker)
            {
                // Couldn't find an existing idle worker, so we'll start one.
                fMatlabWorker = getMatlabWorkerFactory().createMatlabWorker();
            }

            return fMatlabWorker;
        }

        synchronized void attachMatlabIterator(MatlabIterator<?> iterator)
        {
            fMatlabIterators.add(iterator);
        }

        synchronized void release()
        {
            if (fMatlabWorker == null)
            {
                // No worker was ever acquired by this session
                return;
            }

            // Tear down all the iterators when a task is finished
            for (MatlabIterator<?> iterator : fMatlabIterators)
            {
                try
                {
                    // Iterators are closed before the worker is pooled, so the next user does not
                    // inherit this attempt's MATLAB iterator objects. A failure is only logged, so
                    // the other iterators still close and the worker is still returned. With the
                    // default factory, iterators that ran to the end have already closed
                    // themselves, and a second close has no effect.
                    iterator.close();
                }
                catch (Throwable t)
                {
                    PackageLogger.LOGGER.log(Level.SEVERE, "Failed to cleanup a MatlabIterator.", t);
                }
            }
            fMatlabIterators.clear();

            // Return the worker to the idle pool, unless it is the shared single worker.
            synchronized (ExecutorSingleton.class)
            {
                if (fMatlabWorker != sSingleMatlabWorker)
                {
                    SINGLETON_IDLE_WORKER_QUEUE.add(fMatlabWorker);
                }
            }
            // Cleared so a second release() returns early instead of pooling the worker twice.
            fMatlabWorker = null;
        }
    }

}
