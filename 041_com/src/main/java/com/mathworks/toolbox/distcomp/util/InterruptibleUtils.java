package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.internal;
import com.mathworks.toolbox.distcomp.util.concurrent.CancellingExecutor;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * On the MATLAB thread the callable runs on a separate executor thread while the MATLAB thread
 * polls and yields, so a MATLAB event can cancel it; on any other thread it runs inline.
 */
public class InterruptibleUtils {

    public interface VoidCallable {
        void call() throws Exception;
    }

    /**
     * One thread and an unbounded queue, so callables run strictly one at a time. Core timeout is
     * allowed below, so the thread exits after 5 idle minutes and is recreated on the next submit.
     */
    private static final ThreadPoolExecutor EXECUTOR = new CancellingExecutor(1, 1, 5, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
                                                                      NamedThreadFactory.createDaemonThreadFactory(InterruptibleUtils.class.getSimpleName() + " executor-", PackageInfo.LOGGER)); 

    private static final long YIELD_PERIOD_MILLISECONDS = 100;
    private static final String YIELD_METHOD = "matlab.internal.yield('JavaQueue');";

    static {
        // we will allow core threads to die when we shutdown the thread pool.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private static final Object LOCK = new Object();
    private static Future<?> sFuture = null;

    
    private InterruptibleUtils() {
        
    }
    
    /**
     * Executes the callable and returns the result of the callable
     * The calling thread will attempt to wait indefinitely, but this may throw a CancellationException or an InterruptedException
     * 
     * Note that this method will handle MATLAB interrupted events. This is not done if it is called from a non MATLAB thread
     * 
     * @param <T> - the return type of the callable
     * @param callable - the callable to execute
     * @return - the result of the callable 
     * @throws CallableExecutionException wraps exceptions during execution (interrupted, timeout etc)
     *  of the original callable in this exception
     */
    public static <T> T execute(Callable<T> callable) throws CallableExecutionException {
        // A timeout of 0 means wait without limit.
        return execute(callable, 0, TimeUnit.SECONDS);
    }

    /**
     * Executes the callable and returns the result of the callable
     * The calling thread will wait up to the given timeout, or indefinitely if the timeout is not positive
     * 
     * Note that this method will handle MATLAB interrupted events. This is not done if it is called from a non MATLAB thread
     * 
     * @param <T> - the return type of the callable
     * @param callable - the callable to execute
     * @param timeout - the amount of time the calling thread should wait for this operation
     * @param units - the unit of the timeout
     * @return - the result of the callable 
     * @throws CallableExecutionException wraps exceptions during execution (interrupted, timeout etc)
     *  of the original callable in this exception
     */
    public static <T> T execute(Callable<T> callable, long timeout, TimeUnit units) throws CallableExecutionException {
        boolean onMatlabThread = NativeMatlab.nativeIsMatlabThread();
        return onMatlabThread ? executeInterruptibly(callable, timeout, units) : executeNonInterruptibly(callable);
    }
    
    
    /**
     * @throws CallableExecutionException - wraps exceptions thrown during execution of the callable 
     *  - these exceptions may be CancellationException, ExecutionException, InterruptedException, TimeoutException etc 
     *  - these exceptions, other than the ExecutionException, may also be wrapped in a more descriptive CallableExecutionException
     * @see {@link InterruptibleUtils#execute(Callable)}
     *  */
    public static void execute(VoidCallable callable) throws CallableExecutionException {
        execute(callable, 0, TimeUnit.SECONDS);
    }

    /**
     * @throws CallableExecutionException - wraps exceptions thrown during execution of the callable
     *  - these exceptions may be CancellationException, ExecutionException, InterruptedException, TimeoutException etc
     *  - these exceptions, other than the ExecutionException, may also be wrapped in a more descriptive CallableExecutionException
     * @see {@link InterruptibleUtils#execute(Callable,long,TimeUnit)}
     *  */
    public static void execute(final VoidCallable callable, long timeout, TimeUnit units) throws CallableExecutionException {
        execute(() -> {
            callable.call();
            return null;
        }, timeout, units);
    }
    
    private static <T> T executeInterruptibly(Callable<T> callable, long timeout, TimeUnit units) throws CallableExecutionException {

        assert NativeMatlab.nativeIsMatlabThread();
        // Registered before submitting so an event during the call is seen; removed in the finally
        // block.
        CancelFutureOnMATLABInterruptListener listener = new CancelFutureOnMATLABInterruptListener();
        Matlab.addListener(listener);

        // The latch reaches zero only when the callable body has exited or will never run, which
        // cancel(true) alone does not wait for.
        CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean started = new AtomicBoolean(false);
        final Future<T> future;
        
        // Submitting and publishing under LOCK means interruptIfExecuting sees either no future or
        // this one.
        synchronized (LOCK) {
            future = EXECUTOR.submit(() -> {
                if (!started.compareAndSet(false, true)) {
                    return null;
                }
                try {
                    return callable.call();
                } finally {
                    latch.countDown();
                }
            });
            sFuture = future;
        }

        try {
            return waitOnFuture(future, timeout, units);
        } catch (ExecutionException ee) {
            throw new CallableExecutionException(ee.getCause());
        } catch (CancellationException ce) {
            // Reached after interruptIfExecuting cancelled the future. The callable may still be
            // running, so wait for it to exit before returning.
            waitForCallableToFinish(started, latch);
            throw new CallableExecutionException(new JavaMethodCancellationException(ce)); 
        } catch (TimeoutException te) {
            future.cancel(true);
            waitForCallableToFinish(started, latch);
            // The message carries whole seconds: a 1500 ms timeout reports 1.
            throw new CallableExecutionException(new JavaMethodTimeoutException(te, units.toSeconds(timeout))); 
        } catch (InterruptedException ie) {
            future.cancel(true);
            waitForCallableToFinish(started, latch);
            // The interrupt is restored only after the callable has exited.
            Thread.currentThread().interrupt();
            throw new CallableExecutionException(ie); 
        } finally {
            
            synchronized (LOCK) {
                // Cleared so a later event cannot cancel a future that has already finished.
                sFuture = null;
            }
            Matlab.removeListener(listener);
        }
    }

    private static <T> T waitOnFuture(Future<T> future, final long timeout, final TimeUnit units) throws ExecutionException, InterruptedException, TimeoutException  {
        // endNanos holds a wall-clock deadline in milliseconds. Example: timeout 2 SECONDS gives
        // now + 2000; a non-positive timeout gives Long.MAX_VALUE, which never passes. The
        // deadline is checked only after each 100 ms poll and yield, so the wait can overshoot by
        // about one round.
        final long endNanos = timeout > 0 ? System.currentTimeMillis() + units.toMillis(timeout) : Long.MAX_VALUE; 
        while (true) {
            try {
                return future.get(YIELD_PERIOD_MILLISECONDS, TimeUnit.MILLISECONDS);                
            } catch (TimeoutException te) {
                try {
                    // The MATLAB thread is blocked here, so the yield lets it service its Java
                    // queue between polls; a failure is only logged and polling continues.
                    MatlabMCR.mtEval(YIELD_METHOD);
                } catch (Exception ee) {
                    // log but otherwise ignore
                    com.mathworks.toolbox.distcomp.client.PackageInfo.LOGGER.log(Level.WARNING, "Failed to call yield on JavaQueue. Any mvm calls may deadlock.", ee);
                }
                if (System.currentTimeMillis() > endNanos) {
                    throw new TimeoutException();
                }
            }
        }
    }

    /**
     * cancels the current method if it is running
     */
    public static void interruptIfExecuting() {
        // cancel(true) interrupts the executor thread; nothing happens when no callable is being
        // waited on.
        synchronized (LOCK) {
            if (sFuture != null) {
                sFuture.cancel(true);
            }
        }        

    }

    /**
     * The wait ignores interrupts so the callable is known to have exited; any interrupt received
     * meanwhile is restored afterwards.
     */
    private static void waitForCallableToFinish(AtomicBoolean started, CountDownLatch latch) {
        assert NativeMatlab.nativeIsMatlabThread();
        // A callable cancelled before it started never runs, so it cannot count the latch down.
        if (started.compareAndSet(false, true)) {
            latch.countDown();
        }
        boolean currentThreadIsInterrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                currentThreadIsInterrupted = true;
            }
        }

        if (currentThreadIsInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private static <T> T executeNonInterruptibly(Callable<T> callable) throws CallableExecutionException {
        try {
            // Runs on the caller with no timeout and no cancellation; any exception from the
            // callable is wrapped directly.
            return callable.call();
        } catch (Exception e) {
            throw new CallableExecutionException(e);
        }
    }

    private static class CancelFutureOnMATLABInterruptListener implements MatlabListener {
        @Override
        public void matlabEvent(MatlabEvent evt) {
            // Only events of type 2 cancel the running callable; other events are ignored.
            if (evt.getEventType() == 2) {
                interruptIfExecuting();
            }
        }

    }

    private static class JavaMethodTimeoutException extends Exception implements HasI18nMatlabIdentifiedMessage {

        private static final long serialVersionUID = -767472065307102817L;
        
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        JavaMethodTimeoutException(Exception e, final long timeout) {
            super(e);
            fMessageID = new internal.JavaMethodTimeout(String.valueOf(timeout));
        }
        
        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }
    
    private static class JavaMethodCancellationException extends Exception implements HasI18nMatlabIdentifiedMessage {

        private static final long serialVersionUID = -8328655688351197738L;
        
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        JavaMethodCancellationException(Exception e) {
            super(e);
            fMessageID = new internal.JavaMethodCancellation();
        }
        
        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }
}
