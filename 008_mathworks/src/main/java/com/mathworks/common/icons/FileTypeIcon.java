package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum FileTypeIcon
{
    DATA("data.png"),
    DOCUMENT("document.png"),
    FIG("fig.png"),
    GENERIC("generic.png"),
    HTML("html.png"),
    M("m.png"),
    MAT("mat.png"),
    MATLAB_PROJECT("matlab_project.png"),
    MDL("mdl.png"),
    M_FUNCTION("m_function.png"),
    P("p.png"),
    PDF("pdf.png");
//@eclint:indenting on

    private static final int SIZE = 16;

    private final String fName;

    FileTypeIcon(String name)
    {
        fName = name;
    }

    /** The image of this name among the common icons; where none ships, a blank icon of the common size. */
    public ImageIcon getIcon()
    {
        ImageIcon icon = IconEnumerationUtils.findCommonIcon(fName);
        return icon != null ? icon : new ImageIcon(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB));
    }
}
