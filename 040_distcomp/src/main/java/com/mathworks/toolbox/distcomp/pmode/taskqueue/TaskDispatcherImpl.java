package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Dispatches task queue request messages and runs every evaluation on one executor thread. While a
 * task is pending, its future is kept in fTaskIdFutures under its task ID so that a cancellation
 * request can find it.
 */
public final class TaskDispatcherImpl implements TaskDispatcher
{
    private static final String CLASS = TaskDispatcherImpl.class.getSimpleName();

    /**
     * A single-thread executor runs evaluations one at a time, in submission order. An
     * asynchronous evaluation holds the thread until its underlying future completes, so later
     * tasks wait behind it. The threads are daemons, so they do not keep the JVM alive.
     */
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor( NamedThreadFactory.createDaemonThreadFactory( CLASS + " fExecutor-", Log.LOGGER ) );


    private final SessionService fSession;

    private final CommunicationGroup fCommGroup;

    // A map of task IDs to futures, which helps us to handle cancellations.
    private final Map<Long, Future<Object>> fTaskIdFutures = new ConcurrentHashMap<>();


    public TaskDispatcherImpl( SessionService sessionService, CommunicationGroup commGroup )
    {
        fSession = sessionService;
        fCommGroup = commGroup;
    }

    /**
     * Shuts down all threads that may be involved in order to start a clean-up process.
     */
    public void shutdown()
    {
        // With assertions enabled, a second call to shutdown fails here.
        assert !fExecutor.isShutdown();

        // Each entry is removed before its cancel, as in handleCancellationRequest. Cancelling
        // the wrapped futures disposes the requests of queued evaluations that never run.
        for ( final Long taskID : fTaskIdFutures.keySet() ) {
            final Future<Object> future = fTaskIdFutures.remove( taskID );
            if ( future != null ) {
                future.cancel( true );
            }
        }

        // This interrupts the running evaluation and drops queued evaluations without running
        // them.
        fExecutor.shutdownNow();
    }

    /**
     * A Callable that is told when its execution has been cancelled.
     *
     * @param <T> - the found type of the callable.
     */
    private interface CancellableCallable<T> extends Callable<T>
    {
        void executionCancelled();
    }

    /**
     * Grouping of a Future and the CancellableCallable which will perform the actual evaluation, which is used to
     * make sure the Callable can always perform its own tidy up work.
     *
     * @param <T> the type of the found object.
     */
    private static final class CustomCancelFuture<T> implements Future<T>
    {
        /** The callable responsible for the actual evaluation. */
        private final CancellableCallable<T> fCancellableCallable;
        /** The future from {@link ExecutorService#submit(Callable)} action. */
        private final Future<T> fFuture;


        private CustomCancelFuture( final CancellableCallable<T> cancellableCallable,
                                    final Future<T>              future )
        {
            fCancellableCallable = cancellableCallable;
            fFuture = future;
        }


        @Override
        public boolean cancel( final boolean mayInterruptIfRunning )
        {
            // The underlying future is cancelled first. The callable is told even when cancel
            // returns false because the task already finished. Its dispose guard turns the second
            // dispose into a no-op.
            final boolean cancel = fFuture.cancel( mayInterruptIfRunning );

            fCancellableCallable.executionCancelled();

            return cancel;
        }

        @Override
        public boolean isCancelled()
        {
            return fFuture.isCancelled();
        }

        @Override
        public boolean isDone()
        {
            return fFuture.isDone();
        }

        @Override
        public T get() throws InterruptedException, ExecutionException
        {
            return fFuture.get();
        }

        @Override
        public T get( final long          timeout,
                      @NotNull final TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException
        {
            return fFuture.get( timeout, unit );
        }
    }

    /**
     * Synchronously evaluate the task contained in the incoming request message, but do so in a separate thread.
     */
    private final class SynchronousEvaluation implements Callable<Object>
    {
        private final SynchronousEvaluationRequest fRequest;

        /** The current sequence number used in communication. */
        private final long                         fSequence;

        /** The recipient of the results of the evaluation. */
        private final Instance                     fSrcID;


        private SynchronousEvaluation( final SynchronousEvaluationRequest request,
                                       final long                         sequence,
                                       final Instance                     srcID )
        {
            fRequest = request;
            fSequence = sequence;
            fSrcID = srcID;
        }

        /**
         * The result or any Throwable is sent to fSrcID as messages. The future's own value is
         * always null.
         */
        @Override
        public Object call()
        {
            final long taskID = fRequest.getTaskID();

            Log.LOGGER.log( DistcompLevel.THREE,
                            CLASS + "$SynchronousEvaluation.call() starting synchronous task ID: " + taskID );
            try {

                // Output written during a synchronous evaluation is not sent back.
                final StringWriter outWriter = new StringWriter( 0 );
                final StringWriter errorWriter = new StringWriter( 0 );

                final Object result = fRequest.evaluate( fSession, outWriter, errorWriter );
                returnResult( fRequest, result, fSequence, fSrcID );
            }
            catch ( final Throwable t ) {
                Log.LOGGER.log( DistcompLevel.TWO,
                                CLASS + "$SynchronousEvaluation.call() caught exception during synchronous evaluation of " + taskID,
                                t );
                returnProblem( fRequest, t, fSequence, fSrcID );
            }
            finally {
                // Runs on success and on failure, so a cancellation that arrives after completion
                // finds no entry.
                fTaskIdFutures.remove( taskID );
            }

            Log.LOGGER.log( DistcompLevel.THREE,
                            CLASS + "$SynchronousEvaluation.call() completed synchronous task ID: " + taskID );

            return null;
        }
    }

    /**
     * The type of stream writer that are passed to the task to provide them with an output stream to which they can
     * write it's diary.
     */
    private static final class DrainableWriter extends Writer
    {
        /**
         * All access goes through the Writer's lock. The task writes from its own thread, while
         * drain runs on the executor thread.
         */
        private final StringWriter fWriter = new StringWriter();

        @Override
        public void write( @NotNull final char[] characters, final int offset, final int length ) throws IOException
        {
            synchronized( lock ) {
                fWriter.write( characters, offset, length );
            }
        }

        @Override
        public void flush() throws IOException
        {
            synchronized( lock ) {
                fWriter.flush();
            }
        }

        @Override
        public void close() throws IOException
        {
            // StringWriter.close has no effect, so the buffer can still be drained after closing.
            fWriter.close();
        }


        /**
         * Clear the buffer in this Writer, whilst ensuring that synchronised access is maintained.
         *
         * @return the buffer text contained by the internal {@link #fWriter}.
         */
        private String drain()
        {
            // toString and delete run under one lock, so text written between them is neither lost
            // nor sent twice.
            synchronized( lock ) {
                final String s = fWriter.toString();
                final StringBuffer buffer = fWriter.getBuffer();
                buffer.delete( 0, buffer.length() );
                return s;
            }
        }
    }


    /**
     * Asynchronously evaluate the task in a separate thread, creating a Future that can be cancelled.
     */
    private final class AsynchronousEvaluation implements CancellableCallable<Object>
    {
        /** The current sequence number used in communication. */
        private final long                          fSequence;

        private final long                          fTaskID;

        private final Instance                      fSrcID;

        private final AsynchronousEvaluationRequest fRequest;

        private final AtomicBoolean fRequestIsDisposed = new AtomicBoolean( false );


        private AsynchronousEvaluation( final AsynchronousEvaluationRequest request,
                                        final long                          sequence,
                                        final Instance                      srcID )
        {
            fRequest = request;
            fSequence = sequence;
            fTaskID = request.getTaskID();

            fSrcID = srcID;
        }

        /**
         * Loop on getting the result of the future with a short timeout, sending back any diary output collected
         * by the writer between the attempts.
         *
         * @param taskID ID of the task to retrieve results from
         * @param future from which to retrieve the result
         * @param stream writer whose collected output is sent back
         * @return result of the request operation
         */
        private Object getWhileDraining( final long taskID, final Future<Object> future, final DrainableWriter stream )
            throws ExecutionException, InterruptedException
        {
            Object result = null;
            boolean retrieved = false;

            while ( !retrieved ) {
                try {
                    // The 100 ms timeout sets how often diary output is forwarded while the task
                    // runs.
                    result = future.get( 100, TimeUnit.MILLISECONDS );
                    retrieved = true;
                }
                catch ( final TimeoutException e ) {
                    // Catch and do nothing more.
                }
                catch ( final InterruptedException e ) {
                    // An interruption while the task is still recorded is treated as spurious.
                    if ( fTaskIdFutures.containsKey( taskID ) ) {
                        // handleCancellationRequest removes the map entry before cancel(true)
                        // interrupts this thread. An entry that is still present therefore means
                        // the interrupt did not come from a cancellation.
                        Log.LOGGER.info( "TaskDispatcherImpl/getWhileDraining detected spurious cancellation." );
                        // Loop back to the future's get() method.
                    }
                    // If there is no record of this task, then allow the InterruptedException to propagate.
                    else {
                        throw e;
                    }
                }

                // Send back any messages that we collected from the task that we need to write out.
                final String text = stream.drain();
                // The drain also runs after the successful get, so the last diary text goes out
                // before returnResult sends the result. Empty text sends no message.
                if ( !text.isEmpty() ) {
                    fCommGroup.returnTo( fSrcID, new TaskDiaryMessage( fSequence, fTaskID, text ) );
                }
            }

            return result;
        }


        /** {@inheritDoc} */
        @Override
        public Object call()
        {
            // A failure of any kind is reported back through returnProblem. The map entry is
            // removed and the request disposed in every case.
            final long taskID = fRequest.getTaskID();

            Log.LOGGER.log( DistcompLevel.THREE,
                            CLASS + "$AsynchronousEvaluation.call() for task ID: " + taskID );
            Future<Object> underlyingFuture = null;
            try {

                // One writer serves as both output and error stream, so both end up in the same
                // diary messages. It is closed only after the result has been sent.
                try (DrainableWriter stream = new DrainableWriter()) {

                    // evaluate returns a future. This thread only waits on it and forwards output.
                    underlyingFuture = fRequest.evaluate( fSession, stream, stream );

                    final Object result = getWhileDraining( taskID, underlyingFuture, stream );

                    returnResult( fRequest, result, fSequence, fSrcID );

                }
            }
            catch ( final InterruptedException e ) {
                Log.LOGGER.log( DistcompLevel.TWO,
                                CLASS + "$AsynchronousEvaluation.call() interrupted during task ID: " + taskID,
                                e );
                // underlyingFuture is null when the interrupt arrived before evaluate returned, so
                // there is nothing to cancel.
                if ( underlyingFuture != null ) {
                    Log.LOGGER.log( DistcompLevel.TWO,
                                    CLASS + "$AsynchronousEvaluation.call() cancelling underlyingFuture: " + underlyingFuture );
                    underlyingFuture.cancel( true );
                }
                returnProblem( fRequest, e, fSequence, fSrcID );
            }
            catch ( final ExecutionException e ) {
                Log.LOGGER.log( DistcompLevel.TWO,
                                CLASS + "$AsynchronousEvaluation.call() caught exception during asynchronous evaluation of " + taskID,
                                e );
                // The ExecutionException only wraps the task's failure, so its cause is what gets
                // reported.
                returnProblem( fRequest, e.getCause(), fSequence, fSrcID );
            }
            catch ( final Throwable t ) {
                Log.LOGGER.log( DistcompLevel.TWO,
                                CLASS + "$AsynchronousEvaluation.call() caught exception during asynchronous evaluation of " + taskID,
                                t );
                returnProblem( fRequest, t, fSequence, fSrcID );
            }
            finally {
                fTaskIdFutures.remove( fTaskID );
                // The request may also be disposed from executionCancelled on the cancelling
                // thread. The guard keeps this to a single dispose.
                ensureRequestDisposed();
            }

            Log.LOGGER.log( DistcompLevel.THREE,
                            CLASS + "$AsynchronousEvaluation.call() completed asynchronous task ID: " + taskID );

            return null;
        }

        /**
         * Ensures the request is disposed, ignoring further calls to this method after the first.
         */
        private void ensureRequestDisposed()
        {
            // Avoid piling up calls to the dispose.
            if ( !fRequestIsDisposed.getAndSet( true ) ) {
                fRequest.dispose();
            }
        }

        /** {@inheritDoc} */
        @Override
        public void executionCancelled()
        {
            ensureRequestDisposed();
        }
    }


    /**
     * The completion message goes out before the result. The result is disposed even if sending
     * throws.
     */
    private void returnResultOrProblem( final Instance             srcID,
                                        final EvaluationResult     result,
                                        final EvaluationCompleteMessage message )
    {
        try {
            fCommGroup.returnTo( srcID, message );
            fCommGroup.returnTo( srcID, result );

        } finally {
            result.dispose();
        }

    }

    private void returnResult( final EvaluationRequest request,
                               final Object                             value,
                               final long                               seq,
                               final Instance                           srcID )

    {
        final long taskID = request.getTaskID();
        Log.LOGGER.log( DistcompLevel.THREE, CLASS + ".returnResult returning:" + taskID );

        // A success carries a null throwable, and a problem (below) carries a null value.
        final EvaluationResult result = request.buildResult( seq, taskID, value, null );
        final EvaluationCompleteMessage message = new EvaluationCompleteMessage( seq, taskID );

        returnResultOrProblem( srcID, result, message );
    }

    private void returnProblem( final EvaluationRequest request,
                                final Throwable                          throwable,
                                final long                               seq,
                                final Instance                           srcID )
    {
        final long taskID = request.getTaskID();
        Log.LOGGER.log( DistcompLevel.THREE, CLASS + ".returnProblem returning:" + taskID );

        final EvaluationResult result = request.buildResult( seq, taskID, null, throwable );
        final EvaluationCompleteMessage message = new EvaluationCompleteMessage( seq, taskID );

        returnResultOrProblem( srcID, result, message );
    }


    private void handleSynchronousEvaluationRequest( final long                         sequence,
                                                     final SynchronousEvaluationRequest request,
                                                     final Instance                     sourceID )
    {
        final long taskID = request.getTaskID();

        Log.LOGGER.log( DistcompLevel.THREE, CLASS + " Incoming synchronous evaluation request " + taskID );

        final SynchronousEvaluation synchronousEvaluation  = new SynchronousEvaluation( request, sequence, sourceID );

        // Synchronous tasks are stored unwrapped, so cancelling one does not notify the request.
        final FutureTask<Object> future = new FutureTask<>( synchronousEvaluation );

        // A second request with the same task ID replaces the earlier entry.
        fTaskIdFutures.put( taskID, future );
        fExecutor.execute( future );
    }

    private void handleAsynchronousEvaluationRequest( final long                          sequence,
                                                      final AsynchronousEvaluationRequest request,
                                                      final Instance                      sourceID )
    {
        final long taskID = request.getTaskID();

        Log.LOGGER.log( DistcompLevel.THREE, CLASS + " Incoming asynchronous evaluation request " + taskID );

        final AsynchronousEvaluation asynchronousEvaluation  = new AsynchronousEvaluation( request, sequence, sourceID );

        final FutureTask<Object> future = new FutureTask<>( asynchronousEvaluation );
        // Wrapped so that any cancellation also disposes the request, even when the task is still
        // queued and call never runs.
        final CustomCancelFuture<Object> customFuture = new CustomCancelFuture<>( asynchronousEvaluation, future );
        fTaskIdFutures.put( taskID, customFuture );
        fExecutor.execute( future );

    }

    private void handleCancellationRequest( final CancellationRequest cancellationRequest )
    {
        final long taskID = cancellationRequest.getTaskID();

        Log.LOGGER.log( DistcompLevel.THREE, CLASS + ".handleCancellationRequest for ID: " + taskID );

        // Removal must come before cancel: getWhileDraining treats an interrupt as real only when
        // the entry is gone.
        final Future<Object> future = fTaskIdFutures.remove( cancellationRequest.getTaskID() );
        if ( future != null ) {
            Log.LOGGER.log( DistcompLevel.THREE, CLASS + " cancelling future for " + taskID + ", future: " + future );
            // cancel(true) interrupts the executor thread if the task is running. For an
            // asynchronous task, that interrupt surfaces in getWhileDraining and leads to
            // cancelling the underlying future.
            final boolean wasCancelled = future.cancel( true );
            Log.LOGGER.log( DistcompLevel.THREE, CLASS + " cancel result was: " + wasCancelled );
        }
        else {
            Log.LOGGER.log( DistcompLevel.THREE, CLASS + " no future to cancel for: " + taskID );
        }
    }

    /** {@inheritDoc} */
    @Override
    public Class<TaskQueueRequestMessage> getRootMessageClass()
    {
        return TaskQueueRequestMessage.class;
    }

    /**
     * Synchronized so that one message's submit-and-record steps do not interleave with another
     * message's lookup. An unknown type is logged, and it fails only when assertions are enabled.
     */
    @Override
    public synchronized void dispatch( final TaskQueueRequestMessage request, final Instance sourceID )
    {
        if ( request instanceof SynchronousEvaluationRequest ) {
            handleSynchronousEvaluationRequest( request.getSequenceNumber(),
                                                ( SynchronousEvaluationRequest ) request,
                                                sourceID );
        }
        else if ( request instanceof AsynchronousEvaluationRequest ) {
            handleAsynchronousEvaluationRequest( request.getSequenceNumber(),
                                                 ( AsynchronousEvaluationRequest ) request,
                                                 sourceID );
        }
        else if ( request instanceof CancellationRequest ) {
            handleCancellationRequest( ( CancellationRequest ) request );
        }
        else {
            Log.LOGGER.log( DistcompLevel.ONE, CLASS + ".dispatch() on unknown message type: " + request.getClass() );
            assert false;
        }
    }
}
