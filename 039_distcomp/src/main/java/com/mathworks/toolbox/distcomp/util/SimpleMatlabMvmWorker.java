/*
 * Concrete MatlabMvmWorker that ignores any successful result and prints each failure's stack
 * trace to standard error.
 */
package com.mathworks.toolbox.distcomp.util;

public class SimpleMatlabMvmWorker<T> extends MatlabMvmWorker<T> {
    public SimpleMatlabMvmWorker ( String fcnName ) {
        super( fcnName );
    }
    
    protected void handleResponse( T responseFromMatlab ) {
        // no-op
    }

    protected void handleException( Exception exception, boolean fromMVM ) {
        exception.printStackTrace();
    }
}
