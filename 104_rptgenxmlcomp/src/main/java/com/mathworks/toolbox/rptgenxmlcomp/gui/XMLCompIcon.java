/*
 * Enumerates the icons of the XML comparison report. Each constant holds an image file name, which
 * is looked up in one shared resource folder when its icon is requested.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

/**
 * Enumeration of XML Comparison icons ({@link IconContainer}).
 */
public enum XMLCompIcon implements IconContainer
{
    REDRAW("redraw.gif"),
    REPORT("report.gif"),
    EXPAND("expand.gif"),
    COLLAPSE("collapse.gif"),
    FILTER("filter.gif"),
    EXPORT("export.png"),
    HIGHLIGHT("highlight.gif"),
    MERGE("mergeright.gif");

    private static final String PATH = "com/mathworks/toolbox/rptgenxmlcomp/gui/resources/";

    private final String fName;

    private XMLCompIcon(final String name)
    {
        fName = name;
    }

    @Override
    public ImageIcon getIcon()
    {
        // The lookup joins PATH with this constant's file name, so a new constant needs its image
        // file placed in that folder.
        return IconEnumerationUtils.getIcon(PATH, fName);
    }

}
