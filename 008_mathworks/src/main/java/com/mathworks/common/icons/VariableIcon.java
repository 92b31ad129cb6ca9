package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum VariableIcon
{
//@eclint:indenting on
    CELL("variable_cell.png"),
    MATRIX("variable_matrix.png");

    private static final int SIZE = 16;

    private final String fName;

    VariableIcon(String name)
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
