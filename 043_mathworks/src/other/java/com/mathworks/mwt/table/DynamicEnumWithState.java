package com.mathworks.mwt.table;

import java.util.Vector;

/**
 * Implements the EnumWithState interface.
 * WARNING: Some method calls to the DynamicEnumWithState require values to be
 * within the valid range. Other method calls handle illegal input silently by
 * ignoring the request or returning -1.
 */
public class DynamicEnumWithState implements
        Cloneable,   // Implement cloneable from this hierarchy point up
        EnumWithState
{
    /**
     * -1 means no current item. Otherwise it is an index into fItems, which is created on first
     * use.
     */
    private int fCurrentIndex = -1;
    private Vector fItems = null;
    private boolean fCanEdit = false;

    public DynamicEnumWithState()
    {
    }

    public DynamicEnumWithState(String[] initialItems)
    {
        for (int i = 0; i < initialItems.length; i++)
        {
            addString(initialItems[i]);
        }
    }

    /**
     * This method implements part of the java.lang.Object interface.
     *
     * @return  a new DynamicEnumWithState object with the same contents.
     */
    public Object clone()
    {
        Object newEnum = null;

        try
        {
            // See if our superclass is cloneable
            newEnum = super.clone();
            if (fItems != null)
                ((DynamicEnumWithState) newEnum).fItems = (Vector) fItems.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            // The rebuilt copy takes its strings in order, then copies the current index and
            // editable flag.
            Vector items = getStorageVector();
            int size = items.size();
            if (size > 0)
            {
                String[] initialList = new String[size];
                items.copyInto(initialList);
                newEnum = new DynamicEnumWithState(initialList);
            }
            else
            {
                newEnum = new DynamicEnumWithState();
            }
            ((DynamicEnumWithState) newEnum).setCurrentValue(getCurrentValue());
            ((DynamicEnumWithState) newEnum).setEditable(isEditable());
        }

        return newEnum;
    }

    protected Vector getStorageVector()
    {
        if (fItems == null)
        {
            // Initial capacity 5, growing by 7 elements at a time.
            fItems = new Vector(5, 7);
        }

        return fItems;
    }

    public void setCurrentValue(int value)
    {
        // Out-of-range values are ignored silently.
        if (value >= 0 && value < getStorageVector().size())
            fCurrentIndex = value;
    }

    public int getCurrentValue()
    {
        // Reading has a side effect: with items present but none current, the first item becomes
        // current. An empty list returns -1.
        if (fCurrentIndex == -1)
        {
            if (!getStorageVector().isEmpty())
            {
                fCurrentIndex = 0;
            }
        }

        return fCurrentIndex;
    }

    public int getValue(String valueString)
    {
        int value = -1;
        if (valueString != null)
        {
            // Matches by equals and returns the first occurrence.
            value = getStorageVector().indexOf(valueString);

            if (value < 0)
                value = -1;
        }

        return value;
    }

    public int[] getAllValues()
    {
        int allValues[] = new int[getStorageVector().size()];
        for (int i = 0; i < allValues.length; i++)
            allValues[i] = i;
        return allValues;
    }

    public void setEditable(boolean flag)
    {
        fCanEdit = flag;
    }

    public boolean isEditable()
    {
        return fCanEdit;
    }

    public void setCurrentString(String newValue)
    {
        if (newValue != null)
        {
            int items = getStorageVector().indexOf(newValue);
            if (items < 0)
            {
                //  Value was not in the list. Add it to the list.
                addString(newValue);
                // addString appends, so the new string's index is size() - 1.
                items = getValue(newValue);
                setCurrentValue(items);   // Make currently displayed value the new one.
            }
            else
            {
                fCurrentIndex = items;
            }
        }
    }

    public String getCurrentString()
    {
        return getString(getCurrentValue());
    }

    public String getString(int i)
    {
        String string = null;
        Vector v = getStorageVector();
        if (i >= 0 && i < v.size())
            string = (String) v.elementAt(i);
        return string;
    }

    public String[] getAllStrings()
    {
        String[] stringValues = null;
        Vector v = getStorageVector();

        // An empty list yields null, not an empty array.
        if (!v.isEmpty())
        {
            stringValues = new String[v.size()];

            for (int i = 0; i < v.size() && i < stringValues.length; i++)
            {
                String value = (String) v.elementAt(i);
                stringValues[i] = value;
            }
        }
        return stringValues;
    }

    /**
     * Add new entry. If this string was added before, remove it first. Then,
     * put it at the end of the list. If it is the first string to be added, make
     * it active as well.
     * @return the index where this entry finally ends up, -1 if for some reason an error happened
     */
    public int addString(String newValueString)
    {
        int addIndex = -1;
        if (newValueString != null)
        {
            // handle possible duplicates
            removeString(newValueString);

            // put the string at the end
            getStorageVector().addElement(newValueString);
            addIndex = getStorageVector().size() - 1;

            // if this is the first string to be added, make it active as well.
            if (fCurrentIndex == -1)
                fCurrentIndex = addIndex;
        }

        return addIndex;
    }

    /**
     * Add new entry at a given location. If this string was added before, remove
     * it from its old location first.
     * @return the index where this finally ends up, -1 if for some reason an error happened.
     */

    public int insertString(String newValueString, int insertAt)
    {
        int insertResult = -1;
        Vector items = getStorageVector();

        // insertAt must name an existing element. Inserting at size() is rejected, so use
        // addString to append.
        if ( newValueString != null && insertAt >= 0 && insertAt < items.size())
        {
            // If the string is already at that position, nothing moves and insertAt is returned.
            if (!items.elementAt(insertAt).equals(newValueString))
            {
                // oldIndex is -1 when the string is new, and removeString(-1) does nothing.
                int oldIndex = items.indexOf(newValueString);

                // remove the entry from the old index
                boolean wasRemoved = removeString(oldIndex);

                // take into account the possible removal of a string before the insert location
                if (wasRemoved && oldIndex < insertAt)
                    insertAt--;

                // insert string where it needs to be
                items.insertElementAt(newValueString, insertAt);

                // take into account that there is one more valid item in the list
                if (fCurrentIndex >= insertAt)
                    fCurrentIndex++;
                else if (fCurrentIndex == -1)
                    fCurrentIndex = insertAt;
            }

            insertResult = insertAt;
        }

        return insertResult;
    }

    /**
    * @return false if not a valid number was given, true otherwise
    */

    public boolean removeString(int whichOne)
    {
        Vector items = getStorageVector();
        boolean removed = whichOne >= 0 && whichOne < items.size();
        if ( removed )
        {
            items.removeElementAt(whichOne);

            // Removing the current item clears it. The next getCurrentValue then picks index 0 if
            // any items remain.
            if ( items.size() == 0 || fCurrentIndex == whichOne )
            {
                //  Deleted the last item in the enumeration or the item
                //  currently selected by the user.
                fCurrentIndex = -1;
            }
            else if (fCurrentIndex > whichOne)
            {
                //  Removed string that was before current string. Decrease current index.
                fCurrentIndex--;
            }
        }
        return removed;
    }

    public boolean removeString(String valueString)
    {
        boolean removed = false;

        if ( valueString != null )
        {
            removed = removeString(getStorageVector().indexOf(valueString));
        }
        return removed;
    }

    public void removeAllStrings()
    {
        // Clears both the strings and the current index, so a later add makes its string current.
        getStorageVector().removeAllElements();
        fCurrentIndex = -1;
    }

    /**
     * Set the string value of the given entry.
     */
    public void setString(String newString, int i)
    {
        Vector v = getStorageVector();
        if (newString != null && i >= 0 && i < v.size())
            v.setElementAt(newString, i);
    }

    public int size()
    {
        return getStorageVector().size();
    }

    public String toString()
    {
        return getCurrentString();
    }
}
