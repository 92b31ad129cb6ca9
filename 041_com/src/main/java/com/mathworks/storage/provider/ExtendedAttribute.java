/*
 * Holds one name and value pair, fixed at construction; ExtendedAttributes keys these by name, so
 * adding the same name again replaces the earlier pair.
 */
package com.mathworks.storage.provider;

/**
 * Represents an extended attribute.
 */
public class ExtendedAttribute
{
    private final String fName;
    private final String fValue;

    public ExtendedAttribute(String name, String value)
    {
        fName = name;
        fValue = value;
    }

    public String getName()
    {
        return fName;
    }

    public String getValue()
    {
        return fValue;
    }
}
