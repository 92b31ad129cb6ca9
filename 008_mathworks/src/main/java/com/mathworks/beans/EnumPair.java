package com.mathworks.beans;

/**
 * One choice of an enumerated bean property: the name shown for it and the value it stands for.
 */
public class EnumPair
{
    private final String fName;
    private final Object fValue;

    public EnumPair(String name, int value)
    {
        this(name, new Integer(value));
    }

    public EnumPair(String name, Object value)
    {
        fName = name;
        fValue = value;
    }

    public String getName()
    {
        return fName;
    }

    /** The value as an int; a value that is no number gives 0. */
    public int getValue()
    {
        return fValue instanceof Number ? ((Number) fValue).intValue() : 0;
    }

    public Object getObjectValue()
    {
        return fValue;
    }
}
