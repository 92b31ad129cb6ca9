package com.mathworks.toolbox.distcomp.auth.modules;

/**
 * Thrown when there is a problem within the creation of a module.
 */
public class ModuleCreationException extends RuntimeException {

    /**
     * Constructs a ModuleCreationException with no detail message.
     */
    public ModuleCreationException() {
        super();
    }

    /**
     * Constructs a ModuleCreationException with the specified detail message.
     * @param aMessage Details of the exception.
     */
    public ModuleCreationException(String aMessage) {
        super(aMessage);
    }

    /**
     * Constructs a ModuleCreationException with the specified detail message
     * and cause.
     * @param aMessage Details of the exception.
     * @param aCause Inner cause for this exception.
     */
    public ModuleCreationException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }

    /**
     * Constructs a ModuleCreationException with the specified cause.
     * @param aCause Inner cause for this exception.
     */
    public ModuleCreationException(Throwable aCause) {
        super(aCause);
    }
    
}
