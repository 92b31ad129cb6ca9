package com.mathworks.toolbox.distcomp.mjs;

/**
 * An exception which can provide a TransferableIOException
 * equivalent. To be used for processing within the same JVM.  
 */
public interface TransferableIOExceptionProvider
{    
    /**
     * Creates an TransferableIOException designed for transmission
     * over an RMI transport. 
     * 
     * @return A new TransferableIOException which is independent
     *         of this local instance.
     */
    public TransferableIOException toTransferableException();
}
