/*
 * Wraps a MATLAB virtual machine so that each feval is sent through one fixed MATLAB entry
 * function, with every argument serialized to a string and every result decoded from one. The
 * futures it hands out are kept in a queue, and done ones are pruned at each new call. terminate
 * cancels whatever is still queued, runs the worker close function and waits for it, then
 * terminates the factory and then the MVM. Both temp folder methods return the JVM's
 * java.io.tmpdir path.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.toolbox.parallel.mapreduce.SerializationUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * An MVM wrapper that delegates mapping and reducing to MATLAB, which itself delegates mapping and reducing to the users map and
 * reduce function.
 */
public final class MvmWrapper implements IMvm
{
    /**
     * Target of every feval. The requested function name goes first, followed by the encoded
     * arguments.
     */
    private static final String SERIALIZED_FEVAL_FUNCTION = "parallel.internal.hadoop.serializedFeval";
    private static final String WORKER_CLOSE_FUNCTION = "parallel.internal.hadoop.evaluateClose";

    /** The "real" Mvm that interfaces with matlab for help performing mapping and reducing */
    private final MVM fMVM;

    /** The factory used to create fMVM */
    private final MvmFactory fMvmFactory;

    /**
     * Holds futures returned by feval that were not yet done at the last prune. A concurrent queue
     * lets cleanDoneFutures remove entries through its iterator while other threads add to it.
     */
    private Queue<Future<Object>> fFutureQueue = new ConcurrentLinkedQueue<Future<Object>>();

    private static final String TEMP_SYSTEM_PROPERTY_NAME = "java.io.tmpdir";

    /**
     * Create a new MVM Wrapper.
     *
     * @param mvm        the MVN actually doing the work
     * @param mvmFactory the factory used to create mvm
     */
    public MvmWrapper(final MVM mvm, final MvmFactory mvmFactory)
    {
        fMVM = mvm;
        fMvmFactory = mvmFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Object> feval(final String functionName, final Object... args)
    {
        // Pruning before the new future is added keeps the queue from growing by one on every
        // call. Only futures that report done are dropped.
        cleanDoneFutures();
        // The capacity covers the name plus one slot per argument. For example, feval("f", a, b)
        // sends three elements: "f", encoded a and encoded b.
        final List<Object> serializedArguments = new ArrayList<Object>(args.length + 1);
        serializedArguments.add(functionName);

        for (final Object arg : args)
        {
            serializedArguments.add(SerializationUtils.encodeToString(SerializationUtils.serialize(arg)));
        }

        final FutureFevalResult actualFuture = fMVM.feval(SERIALIZED_FEVAL_FUNCTION, serializedArguments.toArray());

        final Future<Object> future = new Future<Object>()
        {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning)
            {
                return actualFuture.cancel(mayInterruptIfRunning);
            }

            @Override
            public boolean isCancelled()
            {
                return actualFuture.isCancelled();
            }

            @Override
            public boolean isDone()
            {
                return actualFuture.isDone();
            }

            @Override
            public Object get() throws InterruptedException, ExecutionException
            {
                // The raw result must be a String. It is decoded and then deserialized, which
                // reverses the argument encoding. Each call to get repeats this decoding rather
                // than caching the object.
                final String string = (String) actualFuture.get();
                return SerializationUtils.deserialize(SerializationUtils.decodeFromString(string));
            }

            @Override
            public Object get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
            {
                final String string = (String) actualFuture.get(timeout, unit);
                return SerializationUtils.deserialize(SerializationUtils.decodeFromString(string));
            }
        };

        fFutureQueue.add(future);
        return future;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate()
    {
        // Outstanding futures are cancelled first. The close function then runs on the still-live
        // MVM, so the factory and the MVM are terminated last.
        cancelAllFutures();
        doClose();
        fMvmFactory.terminate();
        fMVM.terminate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Path getSharedTempFolder()
    {
        return Paths.get(System.getProperty(TEMP_SYSTEM_PROPERTY_NAME));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Path getPrivateTempFolder()
    {
        // The private folder is the same path as the shared one.
        return getSharedTempFolder();
    }

    private void cleanDoneFutures()
    {
        final Iterator<Future<Object>> iterator = fFutureQueue.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().isDone())
            {
                iterator.remove();
            } 
        }
    }

    private void cancelAllFutures()
    {
        for (final Future<Object> future : fFutureQueue)
        {
            future.cancel(true);
        }
        fFutureQueue.clear();
    }

    private void doClose()
    {
        try
        {
            // get() blocks until the close function finishes. Any failure is ignored, so terminate
            // still goes on to shut down the factory and the MVM.
            fMVM.feval(WORKER_CLOSE_FUNCTION, new Object[0]).get();
        }
        catch (final Exception e)
        {
            // Swallow any exceptions.
        }
    }
}
