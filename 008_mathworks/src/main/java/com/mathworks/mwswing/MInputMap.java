/*
 * Plain Swing input map that delegates multi-keystroke sequence bindings and key-binding changes
 * to its own InputMapActionListener, in the same way as the component-bound variant. A static
 * factory makes a component's focused input map into one of these. It reuses an existing instance,
 * or it inserts a new one ahead of the current map, so that bindings already on the component
 * still resolve.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.InputMapActionListener;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.List;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class MInputMap extends InputMap implements ExtendedInputMap
{
    /**
     * The listener is created with this map. All sequence and binding-change calls in this class
     * go through this single instance.
     */
    private InputMapActionListener fInputMapBridge = new InputMapActionListener(this);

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

    public void keyBindingChanged(String actionID, String contextID, List<KeyStrokeList> oldAccelerators, List<KeyStrokeList> newAccelerators)
    {
        fInputMapBridge.keyBindingChanged(actionID, contextID, oldAccelerators, newAccelerators);
    }

    /**
     * The no-argument getInputMap returns the component's WHEN_FOCUSED map. Because of this, a
     * second call finds the map installed by the first call and returns it, rather than wrapping
     * it again.
     */
    public static MInputMap createMInputMap(JComponent component)
    {
        final InputMap inputMap = component.getInputMap();
        if (inputMap instanceof MInputMap)
        {
            return (MInputMap)inputMap;
        }

        final MInputMap newMap = new MInputMap();
        // Making the old map the parent keeps the component's existing single-keystroke bindings
        // reachable. Lookups that miss in this map fall through to the parent.
        newMap.setParent(inputMap);
        component.setInputMap(JComponent.WHEN_FOCUSED, newMap);
        return newMap;
    }
}
