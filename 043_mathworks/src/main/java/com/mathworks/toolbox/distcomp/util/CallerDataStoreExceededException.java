package com.mathworks.toolbox.distcomp.util;

/**
 * Used when the data being written to the data store by a client is not in
 * keeping with the data allocated to the client
 */
public class CallerDataStoreExceededException extends DataStoreException {
    
    public CallerDataStoreExceededException(final String s) {
        super(s);
    }
    
    public CallerDataStoreExceededException(final String s,
                                            final Throwable throwable) {
        super(s, throwable);
    }   
}
