package com.mathworks.mwswing.binding;

import java.util.List;

/**
 * Interface to be implemented by classes which listen for changes in
 * acceleratorIds used for given Actions.
 */
public interface KeyBindingManagerListener {

    /** 
     * Called when the key bindings change for the given action in the given
     * context. It can also be called just after registration to inform the
     * listener of the currently assigned key bindings. The array of
     * KeyStrokeList represents the 1-n keyboard shortcuts assigned. When oldKeyBindings
     * is <code>null,</code> that means the listener is listening to this key binding for the
     * first time.
     * @param actionId
     * @param contextId
     * @param oldKeyBindings
     * @param newKeyBindings
     */
    public void keyBindingChanged(final String actionId, final String contextId, final List<KeyStrokeList> oldKeyBindings, 
    		final List<KeyStrokeList> newKeyBindings);
}
