package com.mathworks.toolbox.distcomp.pmode;

/**
 * The interface for creating language controllers.
 */
public interface LanguageControllerProvider {
    /**
     * Get a ParforController object.
     * 
     * @throws SessionDestroyedException
     * @throws CannotAcquireLabsException
     * 
     * @return a pointer to a ParforController object
     */
    public ParforController createParforController() throws SessionDestroyedException, CannotAcquireLabsException;
    
    /**
     * Get a RemoteCompositeAssistant object.
     * 
     * @return a pointer to a RemoteCompositeAssistant object
     * @throws SessionDestroyedException
     */
    public RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException;

    /**
     * Get a new SpmdController object.
     * 
     * @return a pointer to a SpmdController object
     * @throws SessionDestroyedException
     * @throws CannotAcquireLabsException
     */
    public SpmdController createSpmdController() throws SessionDestroyedException, CannotAcquireLabsException;
}
