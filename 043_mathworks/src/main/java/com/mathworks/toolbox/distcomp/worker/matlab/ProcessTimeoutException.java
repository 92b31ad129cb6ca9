package com.mathworks.toolbox.distcomp.worker.matlab;

import java.util.concurrent.TimeUnit;

/**
 * Indicates that the process has timed out.
 * 
 */
public class ProcessTimeoutException extends Exception {

    private final TimeUnit fUnit;
    private final long fTime;
    
    /**
     * Creates a new ProcessTimeoutException.
     * 
     * @param message describing the exception
     * @param time the value of the timeout
     * @param unit the time unit of the timeout
     */
    public ProcessTimeoutException(final String message, final long time, final TimeUnit unit) {
        super(message);
        fTime = time;
        fUnit = unit;
    }
    
    /**
     * Converts the stored timeout to the requested unit. TimeUnit conversion truncates, so 1500 ms
     * read in seconds gives 1.
     */
    public long timeOutIn(final TimeUnit unit) {
        return unit.convert(fTime, fUnit);
    }
    
}
