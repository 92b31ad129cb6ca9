package com.mathworks.beans;

import java.awt.Image;

/**
 * The choices of a CustomEnum property: its named values, and the label, type and icon of the
 * custom value it also accepts.
 */
public class CustomEnumTags
{
    private final EnumPair[] fPairs;
    private final String fCustomString;
    private final Class fCustomClass;
    private final Image fIcon;

    public CustomEnumTags(EnumPair[] pairs, String customString, Class customClass, Image icon)
    {
        fPairs = pairs;
        fCustomString = customString;
        fCustomClass = customClass;
        fIcon = icon;
    }

    public EnumPair[] getEnumPairs()
    {
        return fPairs;
    }

    public String getCustomString()
    {
        return fCustomString;
    }

    public Class getCustomClass()
    {
        return fCustomClass;
    }

    public Image getIcon()
    {
        return fIcon;
    }
}
