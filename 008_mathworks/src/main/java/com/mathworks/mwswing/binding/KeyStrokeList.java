package com.mathworks.mwswing.binding;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * A class designed to contain a list of <code>KeyStroke</code>s.
 * It is immutable.
 */
public final class KeyStrokeList
{
    /**
     * Never null: the constructors always set it to an unmodifiable list, so callers of
     * getKeyStrokes cannot add or remove strokes.
     */
    final private List<KeyStroke> fStrokeList;

   /**
    * Constructs an empty key stroke list.
    */
    public KeyStrokeList() 
    {
        fStrokeList = Collections.emptyList();
    }
    
    /**
     * Constructs a new key stroke list of the given strokes.
     * @param strokeList The list of strokes for this stroke set.
     */
    public KeyStrokeList(KeyStroke... strokeList)

    {
	    // A single stroke passed as varargs becomes a one-element list; no arguments gives an
	    // empty list.
	    fStrokeList = Collections.unmodifiableList(Arrays.asList(strokeList));
	}

    /**
     * Return the list of <code>KeyStroke</code> objects defined in this stroke
     * set.
     * @return The list.
     */
    public List<KeyStroke> getKeyStrokes()
    {
	    return fStrokeList;
	}

    public boolean isEmpty()
    {
        return fStrokeList.isEmpty();
    }

    /**
     * Returns an array of <code>KeyStroke</code>s corresponding to this keystroke list.
     */
    public KeyStroke[] toKeyStrokeArray()
    {
        // The zero-length array only carries the element type; toArray returns a new array of the
        // list's size.
        return fStrokeList.toArray(new KeyStroke[0]);
    }

	public boolean isMultiStroke()
    {
	    // Only two or more strokes count as multi-stroke; empty and single-stroke lists do not.
	    return getKeyStrokes().size() > 1;
	}
	
    public boolean equals(Object o)
    {
	    if(!(o instanceof KeyStrokeList))
            return false;

	    // Equality is element by element and in order, so the same strokes in another order are a
	    // different binding. This matches hashCode below, which contains and removeAll in
	    // KeyStrokeUtils depend on.
	    return ((KeyStrokeList)o).getKeyStrokes().equals(getKeyStrokes());
	}

	public int hashCode() 
	{
	    return getKeyStrokes().hashCode();
	}
	
	public String toString()
	{
	    String toReturn = "KeyStrokeList-- isMulti = " + isMultiStroke() + " with " + 
	    	"KeyStroke(s) =";
	    
	    for (KeyStroke stroke : getKeyStrokes())
			toReturn += " " + stroke;
	    
	    return toReturn;
	}
}
