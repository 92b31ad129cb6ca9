/*
 * Binds and unbinds actions to keystrokes in one fixed key binding context through MATLAB's shared
 * key binding manager. Attaching records the context and keystroke on the action before
 * registering it as a listener. Removal unregisters the action first, then overwrites that action
 * info and clears its accelerators.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.binding.MatlabKeyBindings;

/**
 * This class represents a way to bind actions to, and remove actions from, key bindings.
 */

public class EditTestsKeyBinder implements KeyBinder {

    /**
     * Context under which every action here is registered; attach and remove must use the same
     * value for the listeners to pair up.
     */
    private static final String KEYBINDING_CONTEXT_ID = "RunTestsContext";
    private final KeyBindingManager fKeyBindingManager;

    public EditTestsKeyBinder() {
        fKeyBindingManager = MatlabKeyBindings.getManager();
    }

    @Override
    public void attachKeyBinding(String keyStroke, MJAbstractAction action) {
        action.addActionInfo(KEYBINDING_CONTEXT_ID, keyStroke, null, null, null);
        fKeyBindingManager.addListener(keyStroke, KEYBINDING_CONTEXT_ID, action);
    }

    @Override
    public void removeKeyBinding(String keyStroke, MJAbstractAction action) {
        fKeyBindingManager.removeListener(keyStroke, KEYBINDING_CONTEXT_ID, action);
        action.addActionInfo("", "", null, null, null);
        action.setAccelerators(null);
    }
}
