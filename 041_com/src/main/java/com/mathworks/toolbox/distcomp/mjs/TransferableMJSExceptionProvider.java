package com.mathworks.toolbox.distcomp.mjs;

/**
 * An exception which can provide a TransferableMJSException
 * equivalent. To be used for processing within the same JVM.  
 */
public interface TransferableMJSExceptionProvider
{    
    /**
     * Creates an TransferableMJSException designed for transmission
     * over an RMI transport. 
     * 
     * @return A new TransferableMJSException which is independent
     *         of this local instance.
     */
    public TransferableMJSException toTransferableException();
}
