/*
 * Runs one queued task by calling a MATLAB function through the engine's executor on a dedicated
 * thread, retrying at most once when the first result reports a specific return code. evaluate()
 * starts a one-shot daemon executor that runs EvaluationWithRetry wrapped in a FutureTask, so the
 * caller gets a Future back at once. EvaluationWithRetry submits the evaluation with fresh copies
 * of the request's byte buffers. If the first output is the single value 2 or 3, it sends a
 * RequestAdditionalSources command to the client instance and blocks on a semaphore until the
 * observer reports an outcome. It then evaluates once more. When that command is dispatched, it
 * runs addSources and replies with a TrivialReturnMessage carrying any failure.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.MDispatchableCommand;
import com.mathworks.toolbox.distcomp.pmode.SendingWriterManager;
import com.mathworks.toolbox.distcomp.pmode.Session;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/**
 * The task ID and data go to DefaultTaskQueueRequest; getTaskID, duplicateByteBuffers and dispose
 * used in this file come from that superclass chain.
 */
final class FevalEvaluationRequest extends DefaultTaskQueueRequest {
    /*
     *    This function takes an array of byte buffers and the
     *    task ID, and evaluates the request they describe.
     */
    private static final String TASK_EVALUATION_FUNCTION = "parallel.internal.queue.evaluateRequest"; //$NON-NLS-1$

    /*
     * TASK-EVALUATION-FUNCTION returns two parameters.
     */
    private static final int TASK_EVALUATION_FUNCTION_NARGSOUT = 2;

    /*
     *    This function sends cached sources to the remote function
     */
    private static final String REQUEST_ADDITIONAL_SOURCES_FUNCTION = "parallel.internal.queue.addSources"; //$NON-NLS-1$

    /**
     * This name starts the executor thread names, for example "FevalEvaluationRequest
     * TASK_EXECUTOR(7)-" for task 7.
     */
    private static final String CLASS = "FevalEvaluationRequest"; //$NON-NLS-1$
    
    private static final long serialVersionUID = -545936559244929059L;


    FevalEvaluationRequest(long taskID, Object data) {
        super(taskID, data);
    }


    /**
     * This is the reply RequestAdditionalSources returns; it reports the sequence number of the
     * command it answers, and a null problem is read as success by logDetailsOfReturnMessage.
     */
    private static final class TrivialReturnMessage implements ReturnMessage {

        private static final long serialVersionUID = 3458233909494094049L;
        
        private final long fSequence;
        /**
         * The problem is not final because the future-waiter callback sets it after the message
         * has been built.
         */
        private Exception fProblem;

        private TrivialReturnMessage(final long sequence, final Exception problem) {
            fSequence = sequence; 
            fProblem = problem;
        }

        @Override
        public long getOriginalSequenceNumber() {
            return fSequence;
        }
        
        public Exception getProblem() {
            return fProblem;
        }

        private void setProblem(final Exception problem) {
            fProblem = problem;
        }

    }
    
    
    /**
     * This command is sent from EvaluationWithRetry to the client instance; on dispatch it calls
     * addSources with no outputs and returns its reply asynchronously rather than blocking the
     * dispatch.
     */
    private static final class RequestAdditionalSources extends MDispatchableCommand {
        
        private static final long serialVersionUID = 6959821073682369364L;

        private final long fTaskID;
        /**
         * This field holds the raw result of the first evaluation, which is passed unchanged as
         * the fourth argument to addSources.
         */
        private final Object fEvaluationResult;

        private RequestAdditionalSources(final long taskID, Object evaluationReturn) {
            super();
            fTaskID   = taskID;
            fEvaluationResult = evaluationReturn;
        }
        
        @Override
        public void dispatch(final ReturnGroup group, final Instance instance, final Session service) {
            Log.LOGGER.fine("RequestAdditionalSources.dispatch(), about to request sources for task ID: " + fTaskID); //$NON-NLS-1$
            // The message is built before submitting, with no problem; the callback adds an
            // exception only if addSources fails.
            final TrivialReturnMessage message = new TrivialReturnMessage(getSequenceNumber(), null);
            final FutureFevalResult fer = MatlabRefStore.getMVMRef().getExecutor().submit(
                    new MatlabFevalRequest(
                            REQUEST_ADDITIONAL_SOURCES_FUNCTION,
                            Integer.valueOf(0),
                            new Object[]{fTaskID, "ALL_WORKERS", Boolean.TRUE, fEvaluationResult}), //$NON-NLS-1$
                            DequeueMode.PPE, 
                            "parallel"); //$NON-NLS-1$
            
            // A reply is returned whether or not addSources failed; a failure travels inside the
            // message instead of being thrown.
            service.getFutureWaiter().waitAndTrigger(fer, (value, exception) -> {
                if (exception != null) {
                    message.setProblem(exception);
                    Log.LOGGER.log(Level.WARNING, "RequestAdditionalSources encountered a problem", exception); //$NON-NLS-1$
                }
                Log.LOGGER.fine("RequestAdditionalSources about to return a message."); //$NON-NLS-1$
                group.returnTo(instance, message);  
            });
        }
    }


    /**
     * This is an inner, non-static class so it can reach getTaskID and duplicateByteBuffers of the
     * enclosing request; evaluate runs it once on the task thread.
     */
    private final class EvaluationWithRetry implements Callable<Object> {

        private static final String INNER_CLASS = "EvaluationWithRetry"; //$NON-NLS-1$

        private final SessionService fService;
        /**
         * The writers are the tee writers built in evaluate, so MATLAB output reaches both the
         * caller's writer and the process streams.
         */
        private final Writer fOutWriter;
        private final Writer fErrWriter;
        private final long fTaskID;
        
        private EvaluationWithRetry(final SessionService service, final Writer outWriter, final Writer errWriter, 
                final long taskID) {
            fService = service;
            fOutWriter = outWriter;
            fErrWriter = errWriter;
            fTaskID = taskID;
        }

        
        /**
         * The result counts as a missing-source case only when it is a two-element Object[] whose
         * first element is a double[] holding the single value 2 or 3. For example, {[2.0], x}
         * gives true, while {[0.0, 0.0], x} maps to 1 and gives false.
         */
        private boolean isMissingSourceProblem(final Object evaluationResult) {
            Log.LOGGER.finer("EvaluationWithRetry entering isMissingSourceProblem() for ID: " + fTaskID); //$NON-NLS-1$
            if (evaluationResult instanceof Object[]) {
                final Object[] resultCell = (Object[]) evaluationResult;
                if (resultCell.length == TASK_EVALUATION_FUNCTION_NARGSOUT) {
                    if (resultCell[0] instanceof double[]) { 
                        final double[] returnCodes = (double[]) resultCell[0];
                        
                        final int returnCode;
                        // An empty array or one with several elements is mapped to 1, which never
                        // matches 2 or 3.
                        if (returnCodes.length == 1) {
                            returnCode = (int) returnCodes[0];
                        } else {
                            returnCode = 1;
                        }
                        
                        Log.LOGGER.finer("EvaluationWithRetry.isMissingSourceProblem() - found return code: " + returnCode); //$NON-NLS-1$
                        return (returnCode == 2 || returnCode == 3);
                    }
                }
            }
            
            // This is reached for any other shape (not an Object[], wrong length, or a non-double
            // first element); no retry follows and call() returns the result as it is.
            Log.LOGGER.warning("EvaluationWithRetry.isMissingSourceProblem() failed to interpret return from MATLAB."); //$NON-NLS-1$
            return false;
        }
        
        
        /**
         * Duplicate the ByteBuffers for each iteration otherwise position information persists between attempts.
         * 
         * @return the future of the feval request paired with its MATLAB invocation id
         */
        private Pair<? extends Future<Object>, Long> initiate() {
            final ByteBufferHandle[] byteBuffers = duplicateByteBuffers();
            // This ID pairs the FEVAL_STARTED event here with the FEVAL_COMPLETED event in
            // invokeAndGet's finally block.
            final long matlabInvocationId = MatlabRefStore.getNextMatlabInvocationId();
            fService.getProfilingListener().matlabEvent(
                    SessionProfilingListener.MatlabEventType.FEVAL_STARTED,
                    Long.valueOf(matlabInvocationId),
                    TASK_EVALUATION_FUNCTION);
            
            // The request asks for two outputs, streams MATLAB output to the tee writers and
            // passes the buffer copies and the task ID; the second element of the pair is the
            // invocation ID.
            return new Pair<>((Future<Object>) MatlabRefStore.getMVMRef().getExecutor()
                    .submit(new MatlabFevalRequest(
                            TASK_EVALUATION_FUNCTION,
                            Integer.valueOf(TASK_EVALUATION_FUNCTION_NARGSOUT),
                            fOutWriter, fErrWriter, 
                            new Object[] {byteBuffers, Long.valueOf(fTaskID)})),
                            Long.valueOf(matlabInvocationId));
        }
        
        
        /**
         * This method blocks the task thread until the observer reports completion, abort, or that
         * no instance will reply.
         */
        private void requestMissingSourcesAndAwaitTheirArrival(final Object result) throws InterruptedException {
            // The semaphore starts with zero permits, so acquire waits for exactly one release
            // from any of the three observer paths.
            final Semaphore blocker = new Semaphore(0);
            
            fService.getRoleCommGroup().sendTo(ProcessInstance.getClientInstance(), 
                    new RequestAdditionalSources(getTaskID(), result), new RoleMessageObserver() {

                        @Override
                        public void completed(ReturnMessage retMsg, ProcessInstance clientInstance) {
                            Log.LOGGER.fine("EvaluationWithRetry, in requestMissingSourcesAndAwaitTheirArrival .... completed()"); //$NON-NLS-1$
                            logDetailsOfReturnMessage(retMsg);
                            blocker.release();
                        }

                        @Override
                        public void aborted(long messageSequenceNumber, ProcessInstance abortingInstance) {
                            Log.LOGGER.warning("EvaluationWithRetry, in requestMissingSourcesAndAwaitTheirArrival .... aborted()"); //$NON-NLS-1$
                            blocker.release();
                        }

                        @Override
                        public void expectReturnsFrom(long messageSequenceNumber, List<ProcessInstance> sourceInstances) {
                            // An empty list releases the semaphore here, so the wait ends even
                            // though no reply is expected.
                            if (sourceInstances.isEmpty()) {
                                Log.LOGGER.warning("EvaluationWithRetry, in requestMissingSourcesAndAwaitTheirArrival .... no source processes!"); //$NON-NLS-1$
                                blocker.release();
                            }
                        }
                    });
            
            // The wait can be interrupted; an InterruptedException propagates out of call() and
            // the retry is skipped.
            blocker.acquire();
        }
        
        
        /**
         * A TrivialReturnMessage is logged at fine level or as a warning with its exception; any
         * other reply type is logged at info level through its toString.
         */
        private void logDetailsOfReturnMessage(final ReturnMessage returnMessage) {
            if (returnMessage instanceof TrivialReturnMessage) {
                final TrivialReturnMessage fancyReturnMessage = (TrivialReturnMessage) returnMessage;
                if (fancyReturnMessage.getProblem() == null) {
                    Log.LOGGER.fine("EvaluationWithRetry.requestMissingSourcesAndAwaitTheirArrival appeared to complete normally."); //$NON-NLS-1$
                } else {
                    Log.LOGGER.log(Level.WARNING, 
                            "EvaluationWithRetry.requestMissingSourcesAndAwaitTheirArrival encountered a problem.", //$NON-NLS-1$
                            fancyReturnMessage.getProblem());
                }
            } else {
                Log.LOGGER.info("EvaluationWithRetry" //$NON-NLS-1$
                        + "requestMissingSourcesAndAwaitTheirArrival received: " + returnMessage); //$NON-NLS-1$
            }
        }
        
        
        /**
         * This method makes one evaluation attempt and blocks on its future until MATLAB returns,
         * fails, or the thread is interrupted.
         */
        private Object invokeAndGet() throws ExecutionException, InterruptedException  {
            final Pair<? extends Future<Object>,Long> fevalRequest = initiate();
            final Future<Object> fStdFuture = fevalRequest.getFirst();
            Log.LOGGER.finer("EvaluationWithRetry.invokeAndGet starting for ID: " + fTaskID); //$NON-NLS-1$
            Log.LOGGER.finest("EvaluationWithRetry.invokeAndGet will wait on future: " + fStdFuture); //$NON-NLS-1$
            try {
                // This check only logs; the catch below handles the interrupt once get() throws.
                if (Thread.currentThread().isInterrupted()) {
                    Log.LOGGER.warning("EvaluationWithRetry.invokeAndGet thinks thread already interrupted for ID: " + fTaskID); //$NON-NLS-1$
                }
                return fStdFuture.get();
            } catch (final InterruptedException ie) {
                Log.LOGGER.info("EvaluationWithRetry.invokeAndGet was interrupted for ID: " + fTaskID); //$NON-NLS-1$
                Log.LOGGER.finest("EvaluationWithRetry.invokeAndGet about to interrupt future: " + fStdFuture); //$NON-NLS-1$
                // The MATLAB request is cancelled with interruption, and the exception is rethrown
                // so the FutureTask from evaluate completes with it.
                final boolean cancellationResult = fStdFuture.cancel(true);
                Log.LOGGER.finest("EvaluationWithRetry.invokeAndGet cancellation result: " + cancellationResult); //$NON-NLS-1$
                throw ie;
            } finally {
                Log.LOGGER.finer("EvaluationWithRetry.invokeAndGet complete for ID: " + fTaskID); //$NON-NLS-1$
                // The finally block reports completion on success, failure or interruption, using
                // the same ID as the start event.
                fService.getProfilingListener().matlabEvent(
                        SessionProfilingListener.MatlabEventType.FEVAL_COMPLETED,
                        fevalRequest.getSecond(),
                        TASK_EVALUATION_FUNCTION);
            }
        }
        
        /**
         * The second result is returned without checking it again, so one call() makes at most two
         * evaluations.
         */
        @Override
        public Object call() throws Exception {
            Log.LOGGER.fine("EvaluationWithRetry.call() starting for task ID: " + fTaskID); //$NON-NLS-1$
            try {
                final Object intermediateResult = invokeAndGet();
                if (isMissingSourceProblem(intermediateResult)) {
                    requestMissingSourcesAndAwaitTheirArrival(intermediateResult);
                    return invokeAndGet();
                } else {
                    return intermediateResult;
                }
            } catch (Exception | Error e) {
                Log.LOGGER.log(DistcompLevel.ONE, "EvaluationWithRetry.call() for task " + fTaskID + " caught an error.", e); //$NON-NLS-1$ //$NON-NLS-2$
                throw e;
            }
        }
    }
    
    

    /**
     * This method returns at once; the work runs on its own thread. Cancelling the returned future
     * with interruption interrupts that thread, which invokeAndGet turns into cancelling the
     * MATLAB request.
     */
    @Override
    public Future<Object> evaluate(final SessionService service,
                                        final Writer outWriter,
                                        final Writer errWriter) {

        Log.LOGGER.fine("FevalEvaluationRequest.evaluate() about to invoke " //$NON-NLS-1$
                + TASK_EVALUATION_FUNCTION + " for task with ID " + getTaskID()); //$NON-NLS-1$
        
        // A new single-thread executor is created for each call; its daemon thread, named after
        // the task ID, does not keep the JVM alive.
        final ExecutorService taskExecutor = Executors.newSingleThreadExecutor(
                NamedThreadFactory.createDaemonThreadFactory(
                                CLASS 
                                + " TASK_EXECUTOR(" + getTaskID() + ")-", Log.LOGGER)); //$NON-NLS-1$ //$NON-NLS-2$ 

        // Each tee pairs the caller's writer with a UTF-8 writer on System.out or System.err.
        final SendingWriterManager.TeeWriter teeOutWriter = new SendingWriterManager.TeeWriter(outWriter, new OutputStreamWriter(System.out, Charset.forName("UTF-8"))); //$NON-NLS-1$
        final SendingWriterManager.TeeWriter teeErrWriter = new SendingWriterManager.TeeWriter(errWriter, new OutputStreamWriter(System.err, Charset.forName("UTF-8"))); //$NON-NLS-1$

        FutureTask<Object> result = new FutureTask<Object>(new EvaluationWithRetry(service, teeOutWriter, teeErrWriter, getTaskID()));
        taskExecutor.execute(result);
        // Shutting down right after execute lets the task finish but accepts no more work, so the
        // thread ends once evaluation completes.
        taskExecutor.shutdown();
        return result;
    }


    /**
     * Each call returns new duplicates, so the reader's buffer positions stay separate from those
     * of each evaluation attempt.
     */
    public synchronized ByteBufferHandle[] getBuffersForDeserialization() {
        return duplicateByteBuffers();
    }


    /**
     * The taskID parameter is used, not the request's own ID, together with the given sequence
     * number, outputs and error.
     */
    @Override
    public EvaluationResult buildResult(long taskID, long sequenceNumber, Object outputs,
            Throwable error) {
        return new DefaultTaskEvaluationResult(taskID, sequenceNumber, outputs, error);
    }
}
