/*
 * Maps key strokes to actions. add builds a KeyStroke, sets it as the action's accelerator and
 * stores it, so getAction with an equal KeyStroke returns that action.
 */
package com.mathworks.bde.controllers;

import com.mathworks.mwswing.MJAbstractAction;

import java.util.Hashtable;

import javax.swing.KeyStroke;

public class KeymapManager {
    private final Hashtable<KeyStroke, MJAbstractAction> hash = new Hashtable<KeyStroke, MJAbstractAction>();

    public void add(int keyCode, int modifier, MJAbstractAction action)
    {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, modifier);
        action.setAccelerator(keyStroke);
        // Registering the same key code and modifiers again replaces the earlier action.
        hash.put(keyStroke, action);
    }

    public MJAbstractAction getAction(KeyStroke keyStroke)
    {
        return hash.get(keyStroke);
    }

    public void cleanup()
    {
        hash.clear();
    }
}
