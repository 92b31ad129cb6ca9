/*
 * Gives FevalProvider subclasses asynchronous calls: each asyncfeval queues a task that runs the
 * subclass's blocking feval and then reports the outcome to an optional callback. Because the pool
 * has one thread, queued calls run one at a time, in the order they were submitted.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract  class AbstractFevalProvider implements FevalProvider  {
    private final ExecutorService fFevalExecutor ;

    public AbstractFevalProvider()  {
        // Exactly one thread is what serialises every asynchronous call made through this provider
        // instance.
        fFevalExecutor = Executors.newFixedThreadPool(1,
            NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fEvalExecutor-",
                                                         PackageInfo.LOGGER)) ;
    }
     
    @Override
    public void asyncfeval(final String function,final Object[] arguments) {
        asyncfeval(function, arguments, null) ;
    }
    
    @Override
    public void asyncfeval(final String function,final Object[] arguments,final FevalCompleteCallback callback)
    {
        fFevalExecutor.execute(new Runnable() { 
            @Override
            public void run() {
                // success starts false, so a call that throws reports (false, exception) and a
                // call that returns false reports (false, null); with a null callback the outcome
                // is dropped after logging.
                boolean success = false;
                Exception failure = null;
                try
                {
                    success = feval(function, arguments);
                }
                catch(Exception e)
                {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "feval threw exception: " + e.getMessage());
                    failure = e;
                }
                if (callback != null) {
                    callback.complete(success, failure);
                }
            }
        });
    }
    
 
}
