package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum ControlIcon
{
//@eclint:indenting on
    ACTIVEX("control_activex.png"),
    AXES("control_axes.png"),
    BUTTONGROUP("control_buttongroup.png"),
    CHECKBOX("control_checkbox.png"),
    COMBOBOX("control_combobox.png"),
    CONTAINER("control_container.png"),
    FIGURE("control_figure.png"),
    FRAME("control_frame.png"),
    LABEL("control_label.png"),
    LISTBOX("control_listbox.png"),
    PANEL("control_panel.png"),
    PUSHBUTTON("control_pushbutton.png"),
    RADIOBUTTON("control_radiobutton.png"),
    SCROLLBAR("control_scrollbar.png"),
    TABLE("control_table.png"),
    TEXTEDIT("control_textedit.png"),
    TOGGLEBUTTON("control_togglebutton.png"),
    UNKNOWN("control_unknown.png");

    private static final int SIZE = 16;

    private final String fName;

    ControlIcon(String name)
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
