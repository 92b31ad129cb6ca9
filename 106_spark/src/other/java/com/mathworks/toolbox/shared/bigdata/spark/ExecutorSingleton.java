/*
 * Holds process-wide static state that maps each Spark task attempt to a session owning one MATLAB
 * worker and the iterators created on it. initialize must run first; it builds the worker and
 * iterator factories named in the Hadoop configuration. The two create methods look up or create
 * the session for the current task attempt, obtain its worker and attach the new iterator. When
 * the task completes, a listener removes the session, closes its iterators and puts the worker on
 * an idle queue for later sessions, unless it is the shared single worker.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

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
 * A singleton that manages MATLAB workers instances. Its purpose is to be a container for the callback functions
 * that are executed in the context of a single Spark worker.
 */
public final class ExecutorSingleton
{
    /**
     * Configuration keys read in initialize; the worker factory class has no default, and the
     * iterator factory class defaults to BasicMatlabIteratorFactory.
     */
    static final String MATLAB_WORKER_FACTORY_CLASS_PROPERTY_NAME =
            "mathworks.MatlabWorkerFactoryClassName";
    static final String MATLAB_ITERATOR_FACTORY_CLASS_PROPERTY_NAME =
            "mathworks.MatlabIteratorFactoryClassName";
    private static final Class<BasicMatlabIteratorFactory> MATLAB_ITERATOR_FACTORY_CLASS_DEFAULT_VALUE =
            BasicMatlabIteratorFactory.class;
    static final String MATLAB_USE_SINGLE_WORKER_PROPERTY_NAME =
            "mathworks.UseSingleWorker";
    private static final boolean MATLAB_USE_SINGLE_WORKER_DEFAULT_VALUE =
            false;
    static final String DEPLOYEDWORKER_JARFILES_PROPERTY_NAME = "mathworks.deployedworker.JarFiles";
    // Worker creation/caching:
    private static MatlabWorkerFactory sMatlabWorkerFactory = null;
    /**
     * A non-null value is what isInitialized reports as initialized.
     */
    private static MatlabIteratorFactory sMatlabIteratorFactory = null;
    private static boolean sUseSingleWorker = MATLAB_USE_SINGLE_WORKER_DEFAULT_VALUE;
    /**
     * Created on first demand when the single-worker option is on, then shared by every session.
     */
    private static MatlabWorker sSingleMatlabWorker = null;
    /**
     * Holds workers handed back by released sessions; getMatlabWorker takes one from here before
     * it creates a new worker.
     */
    private static final Queue<MatlabWorker> SINGLETON_IDLE_WORKER_QUEUE =
            new ConcurrentLinkedQueue<>();
    /**
     * Keyed by Spark task attempt id. Id 0 also serves as a fallback session when the current
     * attempt id cannot be read.
     */
    private static final ConcurrentHashMap<Long, MatlabWorkerSession> SINGLETON_ID_TO_SESSION_MAP =
            new ConcurrentHashMap<>();

    public static synchronized boolean isInitialized()
    {
        return sMatlabIteratorFactory != null;
    }

    public static synchronized void initialize(Configuration configuration) throws InterruptedException
    {
        // The worker factory is checked here, and the catch block below resets it to null, so a
        // failed initialize can be retried.
        if(sMatlabWorkerFactory != null)
        {
            /*
             * If initialization is already performed, do nothing.
             */
            return;
        }

        /*
         * Get the Spark jar file and store it in the configuration.
         */
        try
        {
            final String[] sparkjarfile = JavaSparkContext.jarOfClass(JavaSparkContext.class);
            // The first jar path is stored for the worker factory to read. A failure here is only
            // logged, and initialization continues.
            configuration.set(DEPLOYEDWORKER_JARFILES_PROPERTY_NAME, sparkjarfile[0]);
        }
        catch(Throwable e)
        {
            PackageLogger.LOGGER.log(Level.WARNING,"Exception caught while attempting to get the Spark Jar file.",e);
        }

        try
        {
            // MatlabErrorException is configured before the factories are created, so errors they
            // raise can be converted.
            MatlabErrorException.initialize(configuration);
            @SuppressWarnings("unchecked")
            Class<? extends MatlabWorkerFactory> workerFactoryClass =
                    (Class<? extends MatlabWorkerFactory>)configuration.getClass(
                            MATLAB_WORKER_FACTORY_CLASS_PROPERTY_NAME,
                            null,// no default value
                            MatlabWorkerFactory.class);
            assert workerFactoryClass != null;
            // newInstance requires a public no-argument constructor on the configured class.
            sMatlabWorkerFactory = workerFactoryClass.newInstance();
            sMatlabWorkerFactory.initialize(configuration);
            @SuppressWarnings("unchecked")
            Class<? extends MatlabIteratorFactory> iteratorFactoryClass =
                    (Class<? extends MatlabIteratorFactory>)configuration.getClass(
                            MATLAB_ITERATOR_FACTORY_CLASS_PROPERTY_NAME,
                            MATLAB_ITERATOR_FACTORY_CLASS_DEFAULT_VALUE,
                            MatlabIteratorFactory.class);
            assert iteratorFactoryClass != null;
            sMatlabIteratorFactory = iteratorFactoryClass.newInstance();
            sMatlabIteratorFactory.initialize(configuration);
            sUseSingleWorker = configuration.getBoolean(
                    MATLAB_USE_SINGLE_WORKER_PROPERTY_NAME,
                    MATLAB_USE_SINGLE_WORKER_DEFAULT_VALUE);
        }
        catch(Throwable e)
        {
            // Clearing both fields makes isInitialized false again and lets the next initialize
            // call start over.
            sMatlabWorkerFactory = null;
            sMatlabIteratorFactory = null;
            throw MatlabErrorException.handleInterruptedOrUnexpectedError(e);
        }
    }

    public static Iterator<Object> createMatlabIterator(Object functionHandle,
                                                        List<Iterator<Object>> inputIterators,
                                                        List<Object> otherInputs) throws InterruptedException
    {
        // This must be called after initialize; otherwise getMatlabIteratorFactory returns null.
        MatlabWorkerSession matlabWorkerSession = getTaskAttemptMatlabWorkerSession();
        final MatlabIterator<Object> matlabIterator =
                getMatlabIteratorFactory().createMatlabIterator(matlabWorkerSession.getMatlabWorker(),
                        functionHandle, inputIterators, otherInputs);
        // Attaching the iterator ensures it is closed when the task completes, even if the caller
        // never closes it.
        matlabWorkerSession.attachMatlabIterator(matlabIterator);
        return matlabIterator;
    }

    public static Iterator<Tuple2<Integer, Object>> createMatlabIteratorToPair(Object functionHandle,
                                                                               List<Iterator<Object>> inputIterators,
                                                                               List<Object> otherInputs) throws InterruptedException
    {
        MatlabWorkerSession matlabWorkerSession = getTaskAttemptMatlabWorkerSession();
        final MatlabIterator<Tuple2<Integer, Object>> matlabIterator =
                getMatlabIteratorFactory().createMatlabIteratorToPair(matlabWorkerSession.getMatlabWorker(),
                        functionHandle, inputIterators, otherInputs);
        matlabWorkerSession.attachMatlabIterator(matlabIterator);
        return matlabIterator;
    }

    /**
     * Each task attempt may get its own MATLAB worker. We retrieve the task attempt Id and create (if not already
     * created) a session for this attempt.
     * @throws InterruptedException
     */
    private static MatlabWorkerSession getTaskAttemptMatlabWorkerSession() throws InterruptedException
    {
        try
        {
            // TaskContext.get() returns null outside a running Spark task; the resulting exception
            // is caught below, and the caller gets the zero session.
            final TaskContext taskContext = TaskContext.get();
            // putIfAbsent returns null only for the caller whose new session was inserted. Only
            // that caller registers the completion listener, so each attempt gets exactly one
            // listener.
            MatlabWorkerSession session = SINGLETON_ID_TO_SESSION_MAP.putIfAbsent(taskContext.taskAttemptId(),
                    new MatlabWorkerSession());
            if(session == null)
            {
                session = SINGLETON_ID_TO_SESSION_MAP.get(taskContext.taskAttemptId());
                taskContext.addTaskCompletionListener(new TaskCompletionListener()
                {
                    @Override
                    public void onTaskCompletion(TaskContext taskContext)
                    {
                        // remove returns the session once, so release runs at most once per
                        // attempt.
                        MatlabWorkerSession removedSession =
                                SINGLETON_ID_TO_SESSION_MAP.remove(taskContext.taskAttemptId());
                        if(removedSession != null)
                        {
                            removedSession.release();
                        }
                    }
                });
            }
            return session;
        }
        catch(Exception e)
        {
            PackageLogger.LOGGER.log(Level.WARNING,
                    "Exception caught while attempting to get session for current task attempt ID. Using the zero session.",
                    e);
            // No completion listener is registered for the zero session, so this path never
            // releases it.
            final long zeroTaskAttemptId = 0;

            SINGLETON_ID_TO_SESSION_MAP.putIfAbsent(zeroTaskAttemptId, new MatlabWorkerSession());

            return SINGLETON_ID_TO_SESSION_MAP.get(zeroTaskAttemptId);
        }
    }

    /**
     * Retrieves the MATLAB worker factory which was created in the initialize method.
     */
    private static synchronized MatlabWorkerFactory getMatlabWorkerFactory()
    {
        assert sMatlabWorkerFactory != null;
        return sMatlabWorkerFactory;
    }

    /**
     * Returns null until initialize has succeeded.
     */
    private static synchronized MatlabIteratorFactory getMatlabIteratorFactory()
    {
        return sMatlabIteratorFactory;
    }

    /**
     * Synchronized on the class, so at most one shared worker is created even when sessions ask
     * for it at the same time.
     */
    private static synchronized MatlabWorker getSingleWorkerIfEnabled() throws InterruptedException
    {
        if(sUseSingleWorker && sSingleMatlabWorker == null)
        {
            sSingleMatlabWorker = sMatlabWorkerFactory.createMatlabWorker();
        }
        return sSingleMatlabWorker;
    }

    private ExecutorSingleton()
    {
        /*
         * Prevent instantiation
         */
    }

    /**
     * Owns one worker and the iterators created on it for a single task attempt, from the first
     * getMatlabWorker call until release.
     */
    private static class MatlabWorkerSession
    {
        private MatlabWorker fMatlabWorker = null;
        private List<MatlabIterator<?>> fMatlabIterators = new ArrayList<>();

        /**
         * Order of preference: the shared single worker, then an idle worker from the queue, then
         * a new worker from the factory. The result is kept, so later calls return the same
         * worker.
         */
        synchronized MatlabWorker getMatlabWorker() throws InterruptedException
        {
            if (fMatlabWorker == null)
            {
                fMatlabWorker = ExecutorSingleton.getSingleWorkerIfEnabled();
            }
            if (fMatlabWorker == null)
            {
                fMatlabWorker = SINGLETON_IDLE_WORKER_QUEUE.poll();
            }
            if (fMatlabWorker == null)
            {
                fMatlabWorker = getMatlabWorkerFactory().createMatlabWorker();
            }
            return fMatlabWorker;
        }

        synchronized void attachMatlabIterator(MatlabIterator<?> iterator)
        {
            fMatlabIterators.add(iterator);
        }

        /**
         * Closes every attached iterator, logging each failure so the rest still close. The worker,
         * unless it is the shared single worker, then goes back to the idle queue.
         */
        synchronized void release()
        {
            if(fMatlabWorker == null)
            {
                return; // already released
            }
            for(MatlabIterator<?> iterator : fMatlabIterators)
            {
                try
                {
                    iterator.close();
                }
                catch(Throwable e)
                {
                    PackageLogger.LOGGER.log(Level.SEVERE, "Failed to cleanup a MatlabIterator.", e);
                }
            }
            fMatlabIterators.clear();
            // The shared single worker is never pooled.
            synchronized (ExecutorSingleton.class)
            {
                // Locks the class so that sSingleMatlabWorker is read under the same lock that
                // getSingleWorkerIfEnabled uses when setting it.
                if (fMatlabWorker != sSingleMatlabWorker)
                {
                    SINGLETON_IDLE_WORKER_QUEUE.add(fMatlabWorker);
                }
            }
            // A null worker marks the session as released: a later release returns at once, and a
            // later getMatlabWorker acquires a worker again.
            fMatlabWorker = null;
        }
    }
}
