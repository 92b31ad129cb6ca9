/*
 * Evaluates a queued task on a worker by fevaling the task evaluation function in MATLAB on a
 * fresh single daemon thread, and hands the caller a FutureTask for the outcome. The evaluation
 * callable inspects the first output's return code. If it signals missing sources, it sends a
 * RequestAdditionalSources command to the client and blocks on a semaphore until that round trip
 * completes or aborts, or until no process is expected to reply. It then fevals one more time. On
 * the receiving side, that command fevals the add-sources function and replies with a
 * TrivialReturnMessage that records any exception. Duplicates of the payload buffer handles are
 * freed in a finally block once evaluation ends, whatever its outcome.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.MDispatchableCommand;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Writer;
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
 * A {@link DefaultTaskQueueRequest} that is evaluated by feval'ing
 * parallel.internal.queue.evaluateRequest in MATLAB.
 */
final class FevalEvaluationRequest extends DefaultTaskQueueRequest {

    private static final String TASK_EVALUATION_FUNCTION = "parallel.internal.queue.evaluateRequest";

    /**
     * isMissingSourceProblem only reads a return code when MATLAB hands back an array of exactly
     * this many outputs.
     */
    private static final int TASK_EVALUATION_FUNCTION_NARGSOUT = 2;

    private static final String REQUEST_ADDITIONAL_SOURCES_FUNCTION = "parallel.internal.queue.addSources";

    private static final String CLASS = "FevalEvaluationRequest";


    FevalEvaluationRequest(final long taskID, final Object payload) {
        super(taskID, payload);
    }

    /**
     * A minimal return message sent back for a {@link RequestAdditionalSources},
     * carrying any problem met while adding the sources.
     */
    private static final class TrivialReturnMessage implements ReturnMessage {

        private final long fSequence;
        /**
         * Not final because the MATLAB-thread feval records its exception here after construction,
         * before the message is returned from the AWT thread.
         */
        private Exception fProblem;

        private TrivialReturnMessage(final long originalSequenceNumber, final Exception problem) {
            fSequence = originalSequenceNumber;
            fProblem = problem;
        }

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
     * A {@link MDispatchableCommand} sent to the client asking for the sources
     * a task is missing. On dispatch it fevals
     * parallel.internal.queue.addSources and then returns a
     * {@link TrivialReturnMessage}.
     */
    private static final class RequestAdditionalSources extends MDispatchableCommand {

        private final long fTaskID;
        private final Object fEvaluationResult;

        private RequestAdditionalSources(final long taskID, final Object missingCompilationUnits) {
            fTaskID = taskID;
            fEvaluationResult = missingCompilationUnits;
        }

        public void dispatch(final ReturnGroup returnGroup,
                             final Instance source,
                             final SessionService service) {
            Log.LOGGER.log(DistcompLevel.TWO, "FevalEvaluationRequest.dispatch(), about to request sources for: " + fTaskID);

            /*
             * The problem, if any, is recorded once the feval has run.
             */
            final TrivialReturnMessage returnMessage = new TrivialReturnMessage(getSequenceNumber(), null);
            // The reply is built before the worker so the anonymous worker can capture it, fill in
            // any problem on the MATLAB thread, and send it afterwards.
            final MatlabWorker<Object> worker = new MatlabWorker<Object>() {

                public Object runOnMatlabThread() {
                                        
                    Log.LOGGER.log(DistcompLevel.TWO, "FevalEvaluationRequest.runOnMatlabThread() about to feval.");

                    try {
                        // Runs with zero outputs and passes the task ID together with the whole
                        // first evaluation result. Any exception is caught and stored so that a
                        // reply is still sent.
                        feval(REQUEST_ADDITIONAL_SOURCES_FUNCTION, new Object[] { fTaskID, fEvaluationResult } , 0);
                        
                    } catch (final Exception ex) {
                        Log.LOGGER.log(DistcompLevel.ZERO, "FevalEvaluationRequest.runOnMatlabThread() failed to feval.", ex);
                        returnMessage.setProblem(ex);
                    }

                    Log.LOGGER.log(DistcompLevel.TWO, "FevalEvaluationRequest.runOnMatlabThread() did feval.");

                    return null;
                }
                
                public void runOnAWTEventDispatchThread(final Object result) {
                    Log.LOGGER.log(DistcompLevel.TWO, "FevalEvaluationRequest.runOnAWTEventDispatchThread() about to return a message.");
                    // The reply is sent only from this callback, after the MATLAB-thread work has
                    // run; this reply is what the worker's observer waits for in completed().
                    returnGroup.returnTo(source, returnMessage);
                }
                
            };
            // start() does not wait for the feval, so dispatch returns at once.
            worker.start();
        }

    }

    /*
     * Evaluates the task; if sources are missing, requests them from the
     * client and evaluates once more.
     */
    private final class EvaluationWithRetry implements Callable<Object> {

        private final SessionService fService;

        private final Writer fOutWriter;
        private final Writer fErrWriter;

        private EvaluationWithRetry(final SessionService service,
                                    final Writer outWriter,
                                    final Writer errWriter) {
            fService = service;

            fOutWriter = outWriter;
            fErrWriter = errWriter;
        }

        private boolean isMissingSourceProblem(final Object evalResult) {
            /*
             * A return code of 2 or 3 from the task evaluation function means
             * sources are missing.
             */
            Log.LOGGER.log(DistcompLevel.THREE, "FevalEvaluationRequest entering isMissingSourceProblem()");

            boolean result = false;

            // Anything other than a two-element array whose first element is a double[] falls
            // through and reports no missing sources.
            if (evalResult instanceof Object[]) {
                final Object[] retArray = (Object[]) evalResult;

                // There should be two return args
                if (retArray.length == TASK_EVALUATION_FUNCTION_NARGSOUT &&
                    retArray[0] instanceof double[]) {
                    final double[] code = (double[]) retArray[0];
                    // return int code or 1, which indicates a generic failure to evaluate
                    final int returnCode = (code.length == 1) ? (int) (code[0]) : 1;
                    Log.LOGGER.log(DistcompLevel.THREE, "FevalEvaluationRequest in isMissingSourceProblem() - found return code: " + returnCode);
                    
                    switch (returnCode) {
                    case 2:
                    case 3:
                        result = true;
                        break;
                    default:
                        break;
                    }

                    return result;
                }
            }

            Log.LOGGER.log(DistcompLevel.THREE, "FevalEvaluationRequest isMissingSourceProblem() failed to interpret return from MATLAB.");

            return result;
        }

        /**
         * Submit the task evaluation function to MATLAB.
         */
        private Future<Object> initiate() {
            // The whole payload goes in as one argument, and MATLAB's output and error text goes
            // to the supplied writers.
            return MatlabRefStore.getMVMRef().getExecutor().submit(
                        new MatlabFevalRequest(
                                TASK_EVALUATION_FUNCTION, 
                                TASK_EVALUATION_FUNCTION_NARGSOUT, 
                                fOutWriter, 
                                fErrWriter,
                                new Object[] { getAllData() }));
        }
        
        /**
         * <b>Synchronously</b> ask the client for the missing sources, returning
         * once the client has replied or the request has been aborted.
         *
         * @throws InterruptedException In response to an interrupt.
         */
        private void requestMissingSourcesAndAwaitTheirArrival(final Object evaluatorContext) throws InterruptedException {
            // Wait for a response from the client saying that the file(s) have been put into place.
            final Semaphore blocker = new Semaphore(0);
            // The semaphore starts with no permits, so the acquire below waits until one of these
            // callbacks releases it: completion, abort, or an empty list of expected repliers.
            final RoleMessageObserver observer = new RoleMessageObserver() {
                public void completed(final ReturnMessage response, final ProcessInstance source) {
                    Log.LOGGER.log(DistcompLevel.TWO, CLASS + ", in requestMissingSourcesAndAwaitTheirArrival .... completed()");
                    logDetailsOfReturnMessage(response);
                    blocker.release();
                }

                public void aborted(final long sequenceNumber, final ProcessInstance source) {
                    Log.LOGGER.log(DistcompLevel.ONE, CLASS + ", in requestMissingSourcesAndAwaitTheirArrival .... aborted()");
                    blocker.release();
                }

                public void expectReturnsFrom(final long sequenceNumber, final List<ProcessInstance> instances) {
                    // When no process is expected to reply, the permit is released here so the
                    // wait below still ends.
                    if (instances.isEmpty()) {
                        Log.LOGGER.log(DistcompLevel.ONE,  CLASS + ", in requestMissingSourcesAndAwaitTheirArrival .... no source processes!");
                        blocker.release();
                    }
                }
            };

            fService.getRoleCommGroup().sendTo(ProcessInstance.getClientInstance(),
                    new RequestAdditionalSources(getTaskID(), evaluatorContext), observer);

            // Blocks this task's executor thread. An interrupt, for example from cancelling the
            // returned FutureTask, raises InterruptedException out of call().
            blocker.acquire();
        }

        private void logDetailsOfReturnMessage(final ReturnMessage response) {
            if (response instanceof TrivialReturnMessage) {
                final TrivialReturnMessage actual = (TrivialReturnMessage) response;
                if (actual.getProblem() == null) {
                    Log.LOGGER.info("requestMissingSourcesAndAwaitTheirArrival appeared to complete normally.");
                } else {
                    Log.LOGGER.log(Level.WARNING, "requestMissingSourcesAndAwaitTheirArrival encountered a problem.", actual.getProblem());
                }
            } else {
                Log.LOGGER.info("requestMissingSourcesAndAwaitTheirArrival received: " + response);
            }
        }

        private Object invokeAndGet() throws ExecutionException, InterruptedException {
            final Future<Object> result = initiate();

            try {
                return result.get();
            } catch (final InterruptedException e) {
                // If this thread is interrupted while waiting, the MATLAB request is cancelled
                // with interruption before the exception is rethrown, so the feval is not left
                // running unobserved.
                result.cancel(true);
                
                throw e;
            }
        }

        public Object call() throws Exception {
            Log.LOGGER.log(DistcompLevel.ONE, CLASS + ", In EvaluationWithRetry.call()");

            try {

                final Object evaluationResult = invokeAndGet();

                // There is only one retry. The second result is returned as it stands, even if it
                // again reports missing sources.
                if (isMissingSourceProblem(evaluationResult)) {
                    /*
                     * Fetch the missing sources from the client, then
                     * evaluate once more.
                     */
                    requestMissingSourcesAndAwaitTheirArrival(evaluationResult);
                    return invokeAndGet();
                } else {
                    return evaluationResult;
                }

            } catch (final Exception | Error e) {
                // The exception is logged at a verbose level and rethrown unchanged, so the
                // FutureTask reports it to the caller as an ExecutionException.
                Log.LOGGER.log(DistcompLevel.TWO, CLASS  + "EvaluationWithRetry.call() for task " + getTaskID() + " caught an error.", e);
                throw e;
            } finally {
                /*
                 * Release the buffers once evaluation is over.
                 */
                ByteBufferHandle.freeBuffers(getBuffersForDeserialization());
            }
        }
    }

    @Override
    public Future<Object> evaluate(final SessionService service, final Writer outWriter, final Writer errWriter) {
        Log.LOGGER.log(DistcompLevel.TWO, CLASS + " about to invoke " + TASK_EVALUATION_FUNCTION + " for task with ID " + getTaskID());

        /*
         * Run the evaluation in a FutureTask on an executor that has but one
         * daemon thread.
         */
        final ExecutorService exec  = Executors.newSingleThreadExecutor(
                NamedThreadFactory.createDaemonThreadFactory(
                        CLASS + " TASK_EXECUTOR(" + getTaskID() + ")-", 
                        Log.LOGGER));
        // Wrapping the callable in a FutureTask lets the caller cancel it; cancel(true) interrupts
        // the executor thread, which reaches the waits in invokeAndGet or
        // requestMissingSourcesAndAwaitTheirArrival.
        final FutureTask<Object> retryableEvan = new FutureTask<>(new EvaluationWithRetry(service, outWriter, errWriter));

        exec.execute(retryableEvan);
        // shutdown() still lets the already accepted task run, but the executor takes no more
        // work, so its single thread can end once this evaluation finishes.
        exec.shutdown();

        return retryableEvan;
    }

    /**
     * Builds a new array of the same length with one duplicate per buffer handle, and returns an
     * empty array when there are no buffers. It is synchronized so concurrent callers each read
     * the handles one at a time.
     */
    public synchronized ByteBufferHandle[] getBuffersForDeserialization() {
        final ByteBufferHandle[] suppliedBuffers = getByteBuffers();
        final ByteBufferHandle[] duplicates = new ByteBufferHandle[suppliedBuffers.length];

        for (int i = 0; i < suppliedBuffers.length; i++) {
            duplicates[i] = suppliedBuffers[i].duplicate();
        }

        return duplicates;
    }

    @Override
    public EvaluationResult buildResult(final long originalSequence, final long id, final Object result, final Throwable e) {
        // The evaluation outcome is wrapped with the sequence number it answers; the error is
        // non-null only when evaluation failed.
        return new DefaultTaskEvaluationResult(originalSequence, id, result, e);
    }
}
