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

    /** The common icon of this file name, or null. */
    public static ImageIcon getIcon(String name)
    {
        return findCommonIcon(name);
    }

    /** The icon of this file name in the class-path folder (a trailing slash optional), or null. */
    public static ImageIcon getIcon(String path, String name)
    {
        return getIcon(path, name, IconEnumerationUtils.class.getClassLoader());
    }

    public static ImageIcon getIcon(String path, String name, ClassLoader loader)
    {
        URL url = getIconURL(path, name, loader);
        return url == null ? null : new ImageIcon(url);
    }

    /** The icon at this class-path resource name, or null. */
    public static ImageIcon getIcon(String resource, ClassLoader loader)
    {
        URL url = loader.getResource(resource.startsWith("/") ? resource.substring(1) : resource);
        return url == null ? null : new ImageIcon(url);
    }

    public static URL getIconURL(String name)
    {
        return IconEnumerationUtils.class.getResource(COMMON_PACKAGE + "/" + name);
    }

    public static URL getIconURL(String path, String name)
    {
        return getIconURL(path, name, IconEnumerationUtils.class.getClassLoader());
    }

    private static URL getIconURL(String path, String name, ClassLoader loader)
    {
        String folder = path.startsWith("/") ? path.substring(1) : path;
        if (!folder.isEmpty() && !folder.endsWith("/"))
            folder += "/";
        return loader.getResource(folder + name);
    }
}
