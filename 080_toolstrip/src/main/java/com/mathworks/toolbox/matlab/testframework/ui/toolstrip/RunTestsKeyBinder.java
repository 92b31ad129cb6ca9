package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.services.binding.MatlabKeyBindings;

/**
 * KeyBinder implementation for the test runner options.
 *
 * Provides a utility for buttons to be associated to keystrokes and vice versa.
 */
public class RunTestsKeyBinder implements KeyBinder {
    private static final String KEYBINDING_CONTEXT_ID = "RunTestsContext";
    private final KeyBindingManager fKeyBindingManager = MatlabKeyBindings.getManager();
    
    /**
     * Associate the provided key stroke with the provided action and attach
     * the action to the manager.
     *
     * @see com.mathworks.toolbox.matlab.testframework.ui.toolstrip.KeyBinder#attachKeyBinding(java.lang.String, com.mathworks.mwswing.MJAbstractAction)
     */
    @Override
    public void attachKeyBinding(String keyStroke,
                                 MJAbstractAction action) {
        // Tags the action with the stroke under RunTestsContext. The manager listener registered
        // next for the same stroke and context then dispatches to this action.
        action.addActionInfo(KEYBINDING_CONTEXT_ID, keyStroke, null, null, null);
        
        fKeyBindingManager.addListener(keyStroke, KEYBINDING_CONTEXT_ID, action);
    }
    
    /**
     * Remove the keystroke/action from the manager.
     *
     * @see com.mathworks.toolbox.matlab.testframework.ui.toolstrip.KeyBinder#removeKeyBinding(java.lang.String, com.mathworks.mwswing.MJAbstractAction)
     */
    @Override
    public void removeKeyBinding(String keyStroke,
                                 MJAbstractAction action) {
        // Undoes attachKeyBinding in reverse order. The manager listener goes first, then the
        // action's info is overwritten and its accelerators are cleared.
        fKeyBindingManager.removeListener(keyStroke, KEYBINDING_CONTEXT_ID, action);
        
        action.addActionInfo("", "", null, null, null);
        action.setAccelerators(null);
    }
}
