package com.mathworks.common.icons;

import java.net.URL;
import javax.swing.ImageIcon;

/**
 * Finds the icons that actions and widgets name by string: an image file in a resource package.
 */
public final class IconEnumerationUtils
{
    private static final String COMMON_PACKAGE = "/com/mathworks/common/icons/resources";

    private IconEnumerationUtils()
    {
    }

    /** The common icon of this file name, or null if there is none. */
    public static ImageIcon findCommonIcon(String name)
    {
        return findIcon(COMMON_PACKAGE, name);
    }

    /** The icon of this file name in the resource package (a path or a dotted package name), or null. */
    public static ImageIcon findIcon(String iconPackage, String name)
    {
        String path = iconPackage.replace('.', '/');
        if (!path.startsWith("/"))
            path = "/" + path;
        URL url = IconEnumerationUtils.class.getResource(path + "/" + name);
        return url == null ? null : new ImageIcon(url);
    }
}
