package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * An enumeration of icons: each constant finds its image.
 */
public interface IconContainer
{
    ImageIcon getIcon();
}
