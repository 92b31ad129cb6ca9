package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeyBindingManagerListener;

import java.util.List;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * An input map that binds sequences of {@code KeyStroke}s, as well as single
 * {@code KeyStroke}s, to action map keys.
 *
 */
public interface ExtendedInputMap extends KeyBindingManagerListener {

    /**
     * Binds a sequence of key strokes to an action map key.
     *
     * @param keys    an array of KeyStrokes to be used to store values in a
     *                SequenceMap.
     * @param actionMapKey
     *                The value bound to the sequence.
     */
    public void put(KeyStroke[] keys, Object actionMapKey);

    /**
     * Removes a mapping from an ExtendedInputMap.
     *
     * @param keys
     *            KeyStrokes indicate a sequence of keys to be used to
     *            remove values from a SequenceMap.
     */
    public void remove(KeyStroke[] keys);

    /**
     * Returns an object indicating the map value of key sequences.
     *
     * @param ks
     *            KeyStrokes mapping to an action.
     */
    public Object get(KeyStroke[] ks);

    /**
     * Search the sequence map for all sequences that have the given
     * <code>ks</code> {@code KeyStroke} as the first item in the key stroke
     * sequence.
     *
     * @param ks
     *            A {@code KeyStroke}.
     * @return The set of all KeyStroke sequences that start with 
     *         <code>KeyStroke</code> value.
     */
    public List<KeyStroke[]> getSequencesStartingWith(final KeyStroke ks);

    /**
     * Search the sequence map for all sequences that have the given
     * <code>ks</code> {@code KeyStroke} as the first item in the key stroke
     * sequence, using the given list for the results.
     * 
     * @param ks
     *            A {@code KeyStroke}.
     * @param vec
     *            A list for the results.
     * @return The set of all KeyStroke sequences that start with 
     *         <code>KeyStroke</code> value.
     */
    public List<KeyStroke[]> getSequencesStartingWith(final KeyStroke ks, List<KeyStroke[]> vec);

    /**
     * Removes all key sequence associations from this {@code ExtendedInputMap}.
     *
     */
    public void clearSequences();

    /**
     * Removes all keyboard map associations from this {@code ExtendedInputMap}.
     *
     */
    public void clear();

    /**
     * Returns the number of key sequence associations in this {@code ExtendedInputMap}.
     *
     */
    public int sequenceCount();

    /**
     * Returns the keyboard map object associated with a sequence of keys.
     *
     *@param  keys  KeyStrokes indicate a sequence of keys.
     */
    public Object getSequenceMapObject(List<KeyStroke> keys);

    /**
     * Removes a keyboard map association from this {@code ExtendedInputMap}.
     *
     * @param keys  KeyStrokes indicate a sequence of keys used to remove a Map
     *              value.
     */
    public void remove(List<KeyStroke> keys);

    /**
     * Associates the specified keyboard object with the specified key stroke.
     *
     *@param  ks  The {@code KeyStroke} that will map to the Object.
     *@param  key An object that is mapped to the {@link KeyStroke}.
     */
    public void put(KeyStroke ks, Object key);

    /**
     * Removes the object bound to the specified key.
     *
     *@param  ks  The {@code KeyStroke}.
     */
    public void remove(KeyStroke ks);

    /**
     * Returns the object that has previously been associated with the <code>KeyStroke</code>.
     *
     *@param  ks    The {@code KeyStroke}.
     *@return the object, or <code>null</code> if the <code>KeyStroke</code> is not mapped.
     */
    public Object get(KeyStroke ks);
    
    /**
     * Gets the parent <code>InputMap</code> of this map.
     */
    InputMap getParent();

}
