package com.mathworks.beans;

/**
 * The value of a CustomEnum property: either one of its named int values, or a custom value.
 */
public class CustomEnum
{
    private int fEnumValue;
    private Object fCustomValue;
    private boolean fHasCustomValue;

    public CustomEnum(int enumValue)
    {
        setEnumValue(enumValue);
    }

    public int getEnumValue()
    {
        return fEnumValue;
    }

    /** Chooses a named value; the custom value is then no longer in use. */
    public void setEnumValue(int value)
    {
        fEnumValue = value;
        fHasCustomValue = false;
    }

    public boolean hasCustomValue()
    {
        return fHasCustomValue;
    }

    /** Chooses the custom value. */
    public void setCustomValue(Object value)
    {
        fCustomValue = value;
        fHasCustomValue = true;
    }
}
