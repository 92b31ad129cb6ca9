package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.MLFileUtils;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The small icon shown for a file in the file lists: a folder, a program file, a data file, a
 * model or any other file. Each icon is loaded once.
 */
public class MatlabFileIconUtils
{
    private static final String RESDIR = "/com/mathworks/mwswing/resources/";
    private static final Hashtable sIcons = new Hashtable();

    private MatlabFileIconUtils()
    {
    }

    public static Icon getFileIcon(String path, boolean isFolder)
    {
        return getFileIcon(new File(path), isFolder);
    }

    public static Icon getFileIcon(File file, boolean isFolder)
    {
        String name = file.getName();
        String image;
        if (isFolder)
            image = "folder.gif";
        else if (MLFileUtils.isMFile(name) || MLFileUtils.isPFile(name) || MLFileUtils.isMexFile(name))
            image = "function.gif";
        else if (MLFileUtils.isMatFile(name) || MLFileUtils.isFigFile(name))
            image = "matlabicon16.gif";
        else if (MLFileUtils.isMdlFile(name))
            image = "simulinkicon.gif";
        else if (name.toLowerCase().endsWith(".html") || name.toLowerCase().endsWith(".htm"))
            image = "webicon.gif";
        else
            image = "txt.gif";
        return getIcon(image);
    }

    private static synchronized Icon getIcon(String image)
    {
        Icon icon = (Icon) sIcons.get(image);
        if (icon == null) {
            URL url = MatlabFileIconUtils.class.getResource(RESDIR + image);
            icon = url != null ? new ImageIcon(url) : new ImageIcon();
            sIcons.put(image, icon);
        }
        return icon;
    }
}
