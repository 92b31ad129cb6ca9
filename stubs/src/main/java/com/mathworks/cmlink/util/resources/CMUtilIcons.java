package com.mathworks.cmlink.util.resources;

import java.awt.image.BufferedImage;
import java.net.URL;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/* Stand-in for the host's source-control link library (not in any part): the library's icons by file name, beside this class; a blank icon where none ships. */
public final class CMUtilIcons {

    private static final int SIZE = 16;

    private CMUtilIcons() {
    }

    /** The first of the named icons that ships; a blank icon where neither does. */
    public static Icon getIcon(String name, String fallbackName) {
        return CMUtilIcons.class.getResource(name) != null ? getIcon(name) : getIcon(fallbackName);
    }

    public static Icon getIcon(String name) {
        URL url = CMUtilIcons.class.getResource(name);
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB));
    }
}
