package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * This interface represents a way to bind actions to, and remove actions from, key bindings.
 */
public interface KeyBinder {

    /**
     * Binds an action and its keystroke to key binding.
     *
     * @param keyStroke string representing the keystroke to bind to the action
     * @param action actions that will be bound to the key binding
     */

    void attachKeyBinding(String keyStroke, MJAbstractAction action);

    /**
     * Removes an action and its keystroke from key binding.
     *
     * @param keyStroke string representing the keystroke bound to the action
     * @param action actions that will be removed from the key binding
     */
    void removeKeyBinding(String keyStroke, MJAbstractAction action);
}
