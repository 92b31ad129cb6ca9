package com.mathworks.mwswing.binding;

/**
 * Interface to be implemented by classes which register KeyBindings for given 
 * actions. Equivalent to the KeyBindingManagerListener, but the KeyBindingManager
 * itself is passed to registerWithKeyBindingManager, to be used by the implementor.
 */
public interface KeyBindingManagerRegistrant {
    
    /**
     * Method to register this object with the KeyBindingManager.
     * @param kbm the KeyBindingManager with which to register key bindings
     * @param contextId the context in which the key bindings will be registered
     */
    public void registerWithKeyBindingManager(final KeyBindingManager kbm, final String contextId);

}
