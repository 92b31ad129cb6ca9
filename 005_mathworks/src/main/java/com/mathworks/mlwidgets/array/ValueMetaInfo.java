/*
 * Immutable description of a MATLAB value: its class ID and class name, attributes, dimension
 * count and size. One shared instance marks a value that does not exist, and isNonexistentInstance
 * checks for it by identity.
 */
package com.mathworks.mlwidgets.array;

public class ValueMetaInfo
{
    private int fClassID;
    private int fAttributes;
    private String fClassString;
    private int fDims;
    private int fWidth;
    private int fHeight;

    /**
     * Sentinel with sizes of -1; only this exact object counts as nonexistent, so a new instance
     * with the same fields does not.
     */
    private static final ValueMetaInfo sNonexistent =
            new ValueMetaInfo(0, 0, "", -1, -1, -1);

    public ValueMetaInfo(int classID, int attributes, String classString, int dims, int width, int height)
    {
        fClassID = classID;
        fAttributes = attributes;
        fClassString = classString;
        fDims = dims;
        fWidth = width;
        fHeight = height;
    }

    public static ValueMetaInfo getNonExistentInstance()
    {
        return sNonexistent;
    }

    public boolean isNonexistentInstance()
    {
        return (this == sNonexistent);
    }

    public int getClassID()
    {
        return fClassID;
    }

    public int getAttributes()
    {
        return fAttributes;
    }

    public String getClassString()
    {
        return fClassString;
    }

    public int getDims()
    {
        return fDims;
    }

    /**
     * Width is reported as the column count and height as the row count.
     */
    public int getColumnCount()
    {
        return fWidth;
    }

    public int getRowCount()
    {
        return fHeight;
    }
}
