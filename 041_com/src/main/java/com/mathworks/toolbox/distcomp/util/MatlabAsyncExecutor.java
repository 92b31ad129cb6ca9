package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor.MatlabEventAdaptor;

import java.util.EventObject;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A utility which executes the specified callable on a separate thread and
 * reports its outcome through a MATLAB event.
 */
public class MatlabAsyncExecutor
{
    /**
     * Static utility only; never instantiated.
     */
    private MatlabAsyncExecutor()
    {
        
    }
    
    /**
     * Event handed to the MATLAB listener. Exactly one of result and error is set, except when the
     * callable returns null, which leaves both null.
     */
    private static final class CallbackEvent extends EventObject
    {
        private static final long serialVersionUID = 1L;
        private final Object fResult;
        private final Throwable fError;
        
        private CallbackEvent(final Object source,
                              final Object result,
                              final Throwable error)
        {
            super(source);
            fResult = result;
            fError = error;
        }
        
        public Throwable getError()
        {
            return fError;
        }
        
        public Object getResult()
        {
            return fResult;
        }
    }
    
    /**
     * The work that execute runs off the engine thread.
     */
    public interface MatlabCallable<T> extends Callable<T>
    {
    }

    private static final long THREAD_TIMEOUT = 5000L;
    
    /**
     * One shared pool serves every execute call in the process.
     */
    private static final ThreadPoolExecutor EXECUTOR = ConcurrencyUtil.createThreadPool("MatlabAsyncExecutor",
                                                                                        1,
                                                                                        THREAD_TIMEOUT);
    
    /**
     * Executes the supplied callable on a separate thread.
     * When the callable completes, control will return to the MATLAB thread
     * and the listener callback triggered.
     */
    public static <T> void execute(final Callable<T> callable,
                                   final MatlabEventAdaptor listener)
    {
        // Each call fires exactly one event: a result, the callable's exception, or the exception
        // from a rejected submission.
        try {
            EXECUTOR.execute(() -> {
                try {
                    Object result = callable.call();
                    // The callable itself is the event source, so listeners can match an event to
                    // its request.
                    listener.fireMatlabEvent(new CallbackEvent(callable, result, null));
                } catch (Exception e1) {
                    listener.fireMatlabEvent(new CallbackEvent(callable, null, e1));
                }
            });
        } catch(Exception e) {
            listener.fireMatlabEvent(new CallbackEvent(callable, null, e));
        }
    }
}
