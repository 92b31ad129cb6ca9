package com.mathworks.common.icons;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

//@eclint:indenting off
public enum DialogIcon implements IconContainer
{
    INFO_32x32("OptionPane.informationIcon"),
    QUESTION_32x32("OptionPane.questionIcon"),
    WARNING_32x32("OptionPane.warningIcon"),
    ERROR_32x32("OptionPane.errorIcon"),
    ERROR("OptionPane.errorIcon"),
    WARNING("OptionPane.warningIcon"),
    ERROR_10x10("OptionPane.errorIcon"),
    ERROR_12x12("OptionPane.errorIcon"),
    WARNING_12x12("OptionPane.warningIcon"),
    WARNING_10x10("OptionPane.warningIcon"),
    WARNING_48x48("OptionPane.warningIcon"),
    ERROR_48x48("OptionPane.errorIcon");
//@eclint:indenting on

    private final String fKey;

    DialogIcon(String key)
    {
        fKey = key;
    }

    public ImageIcon getIcon()
    {
        // The message icons of the current look and feel, the ones its option panes show, as an
        // image.
        Icon icon = UIManager.getIcon(fKey);
        if (icon == null || icon instanceof ImageIcon)
        {
            return (ImageIcon) icon;
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = image.getGraphics();
        icon.paintIcon(new JLabel(), graphics, 0, 0);
        graphics.dispose();
        return new ImageIcon(image);
    }
}
