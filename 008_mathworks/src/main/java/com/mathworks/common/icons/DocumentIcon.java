package com.mathworks.common.icons;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum DocumentIcon
{
    ACTIONS("actions.png"),
    ADDRESS_BAR("address_bar.png"),
    DETAIL_EXPANDER("detail_expander.png"),
    DETAIL_COLLAPSER("detail_collapser.png"),
    OPEN_PROJECT("open_project.png"),
    DOCUMENT_MAC("document_mac.png"),
    DOCUMENT_NON_MAC("document_non_mac.png"),
    BUILD("build.png");
//@eclint:indenting on

    private final String fName;

    DocumentIcon(String name)
    {
        fName = name;
    }

    /** The name of the icon's image file among the common icons. */
    public String getFileName()
    {
        return fName;
    }

    /** The image of this name among the common icons, or null where none ships. */
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.findCommonIcon(fName);
    }
}
