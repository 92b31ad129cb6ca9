/*
 * Extends Swing's component-bound input map so that it can also bind sequences of several
 * keystrokes to an action-map key. Every sequence operation, and every key-binding change, is
 * forwarded to a single InputMapActionListener that is created with this map. The behaviour of
 * these calls is therefore defined by that listener, while the inherited single-keystroke methods
 * remain those of ComponentInputMap.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.InputMapActionListener;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.List;

import javax.swing.ComponentInputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class MComponentInputMap extends ComponentInputMap implements ExtendedInputMap
{
    /**
     * Each map gets its own listener, which is built with a reference to this map so it can act on
     * it. Every override below delegates to this one instance.
     */
    private InputMapActionListener fInputMapBridge = new InputMapActionListener(this);

    /**
     * Creates a MComponentInputMap with the specified <code>component</code>
     *
     * @param component The <code>JComponent</code> to use with the <code>MComponentInputMap</code>
     */
    public MComponentInputMap(JComponent component)
    {
        // ComponentInputMap ties the map to this component for its in-focused-window bindings, and
        // its constructor rejects a null component.
        super(component);
    }

    public void put(KeyStroke[] aStrokes, Object anActionMapKey)
    {
        fInputMapBridge.put(aStrokes, anActionMapKey);
    }

    public void remove(KeyStroke[] aStrokes)
    {
        fInputMapBridge.remove(aStrokes);
    }

    public Object get(KeyStroke[] aStrokes)
    {
        return fInputMapBridge.get(aStrokes);
    }

    public List<KeyStroke[]> getSequencesStartingWith(KeyStroke aKeyStroke)
    {
        return fInputMapBridge.getSequencesStartingWith(aKeyStroke);
    }

    public List<KeyStroke[]> getSequencesStartingWith(KeyStroke aKeyStroke, List<KeyStroke[]> existingList)
    {
        return fInputMapBridge.getSequencesStartingWith(aKeyStroke, existingList);
    }

    public void clearSequences()
    {
        fInputMapBridge.clearSequences();
    }

    public int sequenceCount()
    {
        return fInputMapBridge.sequenceCount();
    }

    public void remove(List<KeyStroke> keyStrokeList)
    {
        fInputMapBridge.remove(keyStrokeList);
    }

    public Object getSequenceMapObject(List<KeyStroke> keyStrokeList)
    {
        return fInputMapBridge.getSequenceMapObject(keyStrokeList);
    }

    /**
     * A binding change for the given action and context goes to the same listener that serves put
     * and remove, with both the old and the new accelerator lists.
     */
    public void keyBindingChanged(String actionID, String contextID, List<KeyStrokeList> oldAccelerators, List<KeyStrokeList> newAccelerators)
    {
        fInputMapBridge.keyBindingChanged(actionID, contextID, oldAccelerators, newAccelerators);
    }
}
