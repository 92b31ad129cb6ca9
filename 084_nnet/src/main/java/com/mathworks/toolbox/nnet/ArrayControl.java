package com.mathworks.toolbox.nnet;

import java.util.Vector;

/**
 * A control for editing vector property values.
 */
public final class ArrayControl implements PropertyControl
{
    /**
     * The control for accessing a single element.
     */
    public final PropertyControl subControl;
    
    /**
     * The elements of the vector.
     */
    private Vector values;
    
    /**
     * The index of the element currently in subControl.
     */
    private int index;
    
    /**
     * Constructor.
     */
    public ArrayControl(PropertyControl subControl)
    {
        this.subControl = subControl;
        this.values = new Vector();
        this.index = 0;
    }

    /**
     * Copies the new value at 'index' into the vector.
     */
    private void updateCurrentlyEditedValue()
    {
        // Precondition: the vector must hold an element at 'index'. On an empty vector, as after
        // construction, Vector.setElementAt throws ArrayIndexOutOfBoundsException.
        values.setElementAt(subControl.getValue(), index);
    }
    
    /**
     * Returns the unwrapped vector of Strings.
     */
    public Vector getValues()
    {
        // Flush the element shown in subControl first, so that unsaved edits are included. The
        // vector returned is the live field, so later edits reach the caller.
        updateCurrentlyEditedValue();
        return values;
    }
    
    /**
     * Synchronizes vector element to match panel, if needed.
     */
    public String getValue(int index)
    {
        // Only the element shown in subControl can hold edits not yet stored. Every other slot is
        // already current in the vector.
        if (index == this.index)
        {
            updateCurrentlyEditedValue();
        }
        return (String) values.elementAt(index);
    }

    /**
     * Return the vector length.
     */
    public int getLength()
    {
        return values.size();
    }

    /**
     * Changes the vector length.
     * New elements are initialized to the default value.
     */
    public void setLength(int length)
    {
        int currLength = values.size();
        // setSize truncates or pads with nulls. The loop below replaces the padding, e.g. growing
        // 2 to 5 fills slots 2, 3 and 4 with the default.
        values.setSize(length);
        if (currLength < length)
        {
            // Initialize new elements.
            String defVal = subControl.getDefaultValue();
            for (int i = currLength; i < length; ++i)
            {
                values.setElementAt(defVal, i);
            }
        }
        else if (currLength > length)
        {
            // Sync the visible element if it was deleted.
            index = 0;
            // After shrinking, the view always returns to element 0, and any unsaved edit of the
            // old current element is dropped. With no element left, the view is left as it is.
            if (length > 0)
            {
                subControl.setValue((String) values.elementAt(index));
            }
        }
    }
    
    /**
     * Changes the current element.
     */
    public void setIndex(int index)
    {
        // Store the outgoing element before switching, or its edits would be lost.
        values.setElementAt(subControl.getValue(), this.index);
        this.index = index;
        subControl.setValue((String) values.elementAt(this.index));
    }

    /**
     * Sets every element and the edited value to the default value.
     */
    public void defaults()
    {
        String defVal = subControl.getDefaultValue();
        int n = values.size();
        for (int i = 0; i < n; ++i)
        {
            values.setElementAt(defVal, i);
        }
        subControl.setValue(defVal);
    }
    
    /**
     * Returns the elements wrapped as NNValues.
     */
    public Object getNNValue()
    {
        // Flush first so the wrapped values include the element being edited.
        updateCurrentlyEditedValue();
        int vx = getType();
        int n = values.size();
        Vector out = new Vector(n);
        for (int i = 0; i < n; ++i)
        {
            out.addElement(new NNValue(vx, (String) values.elementAt(i)));
        }
        return out;
    }
    
    /***************************************/
    /* PropertyControl accessor functions. */
    /***************************************/
    public String getName()
    {
        return subControl.getName();
    }

    public String getValue()
    {
        updateCurrentlyEditedValue();
        return (String) values.elementAt(index);
    }

    public String getDefaultValue()
    {
        return subControl.getDefaultValue();
    }

    public void setValue(String value)
    {
        subControl.setValue(value);
        // Keep the panel and the stored element in step.
        values.setElementAt(value, index);
    }
    
    public int getType()
    {
        return subControl.getType();
    }
}
