/*
 * Runs feval calls asynchronously on one shared background thread, in submission order. Each task
 * records feval's boolean result or its exception and, if a callback was given, reports both to
 * it.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractFevalProvider implements FevalProvider {

    /**
     * One thread means a long-running feval delays every later submission.
     */
    private final ExecutorService fFevalExecutor = Executors.newFixedThreadPool(1);
    
    @Override
    public void asyncfeval(final String function, final Object[] arguments) {
        asyncfeval( function, arguments, null );
    }

    @Override
    public void asyncfeval(final String function, final Object[] arguments,final FevalCompleteCallback callback) {
        
        fFevalExecutor.submit( new Runnable() {
            @Override
            public void run() {
                boolean fevalOK = false;
                Exception fevalError = null;
                try {
                    fevalOK = AbstractFevalProvider.this.feval( function, arguments );
                } catch (Exception e) {
                    PackageInfo.LOGGER.log( DistcompLevel.ONE, "feval threw exception: " + e.getMessage() );
                    fevalError = e;
                }
                // After an exception fevalOK stays false, so the callback gets false together with
                // the error.
                if ( callback != null ) {
                    callback.complete(fevalOK,fevalError);
                }
            }
        });
        
    }
}
