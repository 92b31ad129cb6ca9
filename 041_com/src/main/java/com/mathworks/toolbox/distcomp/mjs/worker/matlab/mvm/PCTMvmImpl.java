/*
 * Adapts one MVM instance to PCTMvm. The constructor registers a listener that forwards each
 * SinkTextEvent's text to the stdout sink. submit converts the task data to Protocol Buffers
 * bytes, runs one feval of the task function, and wraps the result in a Future that turns
 * MVM-specific exceptions into standard ones. terminate first removes the listener and then shuts
 * down through the factory, so the factory is what outlives submissions.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.SinkTextEvent;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.MatlabTaskExecutionInfoConverter;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerServiceMatlabTaskExecutionData;

import java.io.Writer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("Duplicates")
final class PCTMvmImpl implements PCTMvm
{
    /**
     * The MATLAB function that is called once for each submitted task, with the serialized task
     * bytes as its argument.
     */
    private static final String MATLAB_EVALUATE_TASK_FUNCTION = "evaluateMJSTask";

    /**
     * Kept so that terminate can shut down through the factory that produced the MVM.
     */
    private final MvmFactory fMvmFactory;
    private final MVM fMvm;
    /**
     * Not final because terminate clears it; null marks that the listener has already been
     * removed.
     */
    private MvmListener<SinkTextEvent> fSinkTextEventListener;

    PCTMvmImpl(final MvmFactory pool, final MVM mvm, final Consumer<String> stdoutSink)
    {
        fMvmFactory = pool;
        fMvm = mvm;
        // Only the event's text reaches the sink; the event object itself is not passed on.
        fSinkTextEventListener =  event -> stdoutSink.accept(event.getText());
        fMvm.getEventMgr().addMvmListener(fSinkTextEventListener, SinkTextEvent.class);
    }

    @Override
    public boolean isTerminated() {
        return fMvm.isTerminated();
    }

    @Override
    public Future<Boolean> submit(final Writer commandSink, final WorkerServiceMatlabTaskExecutionData taskData)
    {
        //Convert the task data to Protocol Buffers serialized format
        final byte[] taskDataBytes =  MatlabTaskExecutionInfoConverter.convertToProto(taskData).toByteArray();

        //Create an evaluation request
        final MatlabFevalRequest.Options evalParams = new MatlabFevalRequest.Options(commandSink, commandSink, true, false);
        // Asks for one output, which get later casts to Boolean. The same writer is given for both
        // writer arguments of the options.
        final MatlabFevalRequest request = new MatlabFevalRequest(MATLAB_EVALUATE_TASK_FUNCTION, 1, evalParams, taskDataBytes);
        request.setOkToFlushSparingly(true); // OK to avoid flushing the command window output quite so often
        //Run the request
        final FutureFevalResult futureFevalResult = fMvm.getExecutor().submit(request);
        // cancel, isCancelled and isDone pass straight through to the MVM future; only get changes
        // how failures are reported.
        return new Future<Boolean>()
        {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return futureFevalResult.cancel(mayInterruptIfRunning);
            }

            @Override
            public boolean isCancelled() {
                return futureFevalResult.isCancelled();
            }

            @Override
            public boolean isDone() {
                return futureFevalResult.isDone();
            }

            @Override
            public Boolean get() throws InterruptedException, ExecutionException
            {
                try
                {
                    return (Boolean)futureFevalResult.get();
                }
                catch(MvmExecutionException e)
                {
                    // Callers see a standard ExecutionException. Its cause is the MVM-side cause
                    // when there is one, else the MvmExecutionException itself.
                    Throwable cause = e.getMvmCause();
                    throw new ExecutionException( (cause == null ? e : cause) );
                }
                catch(MvmCancellationException e)
                {
                    Throwable cause = e.getMvmCause();
                    // With no MVM cause, the MvmCancellationException is rethrown as is. With a
                    // cause, a new CancellationException carries only that cause's localized
                    // message, so the cause object itself is not chained.
                    throw cause == null ? e : new CancellationException(cause.getLocalizedMessage());
                }
            }

            @Override
            public Boolean get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
            {
                try
                {
                    // The same exception mapping applies here; a TimeoutException from the MVM
                    // future passes through unchanged.
                    return (Boolean)futureFevalResult.get(timeout, unit);
                }
                catch(MvmExecutionException e)
                {
                    Throwable cause = e.getMvmCause();
                    throw new ExecutionException( (cause == null ? e : cause));
                }
                catch(MvmCancellationException e)
                {
                    Throwable cause = e.getMvmCause();
                    throw cause == null ? e : new CancellationException(cause.getLocalizedMessage());
                }
            }
        };
    }

    @Override
    public int terminate(long timeout)
    {
        // This guard makes a second terminate call skip listener removal and go straight to the
        // factory.
        if(fSinkTextEventListener != null)
        {
            fMvm.getEventMgr().removeMvmListener(fSinkTextEventListener, SinkTextEvent.class);
            fSinkTextEventListener = null;
        }
        // The timeout and the returned code pass through unchanged from the factory's terminate.
        return fMvmFactory.terminate(timeout);
    }
}
