package com.mathworks.bde.controllers;

import com.mathworks.mwswing.MJAbstractAction;

import java.util.Hashtable;

import javax.swing.KeyStroke;

/**
 * Key stroke to action bindings.
 */
class KeymapManager
{
    private final Hashtable hash = new Hashtable();

    /**
     * Add a keyboard binding for an action.
     *
     * @param key the key code for the key stroke, i.e. 'KeyEvent.VK_DEL'.
     * @param modifiers the event modifiers, i.e. 'KeyEvent.CTRL_MASK'.
     */
    public void add(int key, int modifiers, MJAbstractAction action)
    {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key, modifiers);
        // The stroke is also set as the action's accelerator. Adding the same stroke again
        // replaces the earlier binding.
        action.setAccelerator(keyStroke);
        hash.put(keyStroke, action);
    }

    /**
     * Find the action whose acclerator matches a given KeyStroke.
     */
    public MJAbstractAction getAction(KeyStroke keyStroke)
    {
        // Returns null when the stroke has no binding.
        return (MJAbstractAction)hash.get(keyStroke);
    }
}
