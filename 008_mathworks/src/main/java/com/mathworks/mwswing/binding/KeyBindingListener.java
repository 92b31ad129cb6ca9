package com.mathworks.mwswing.binding;

/**
 * Told when the keys bound to an action change, with the new binding first.
 */
public interface KeyBindingListener {
    void keyBindingChanged(KeyBinding newBinding, KeyBinding oldBinding);
}
