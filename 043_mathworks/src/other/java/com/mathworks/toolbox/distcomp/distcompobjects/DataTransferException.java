package com.mathworks.toolbox.distcomp.distcompobjects;

public class DataTransferException extends Exception {
    
    public DataTransferException() {
        super("Could not transfer data from MATLAB into java because of JVM memory limitations");
    }
    
    /**
     * Create a DataTransferException, with a message.
     * @param message
     */
    public DataTransferException(String message) {super(message);}
    
    /**
     * Create a DataTransferException, with a message and cause.
     * @param message
     * @param cause
     */
    public DataTransferException(String message, Throwable cause) {super(message, cause);}
    
}
