/*
 * Builds a label whose text is the resource string for the given key, wrapped in HTML bold markup
 * by makeBold.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * Support for constructing bold label with just a key.
 */
public class BoldLabel
    extends MJLabel
{

    public BoldLabel(String pKey)
    {
        super(makeBold(SlProjectResources.getString(pKey)));
    }

    public static String makeBold(String pString)
    {
        return "<html><b>" + pString + "</html></b>";
    }
}
