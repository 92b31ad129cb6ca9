package com.mathworks.toolbox.distcomp.configui.resources.icons;

import javax.swing.ImageIcon;

/**
 * All of the icons used in configui.  This both centralizes the list of icons and simplifies access
 * them.
 *
 */
public enum ConfiguiIcon
{
    SUCCESS("status_passed.png"),
    ERROR("status_failed.png"),
    STOPPED("status_stopped.png"),
    SKIPPED("status_skipped.png"),
    NOT_RUN("status_not_run.png"),
    /**
     * Only RUNNING uses the two-argument constructor. Every other icon goes through the
     * one-argument form, so it is not animated.
     */
    RUNNING("status_loader.gif", true);

    private final String fFile;
    private final boolean fAnimated;

    /**
     * Constructor.
     *
     * @param file the file where the icon resides
     * @param animated true iff the icon is animated (gif-style)
     */
    private ConfiguiIcon(String file, boolean animated)
    {
        fFile     = file;
        fAnimated = animated;
    }

    /**
     * Constructor; not animated.
     *
     * @param file the file where the icon resides
     */
    private ConfiguiIcon(String file)
    {
        this(file, false);
    }

    /**
     * Gets the icon represented by this enum.
     *
     * @return icon for displaying
     */
    public ImageIcon getIcon()
    {
        // A new ImageIcon is built on every call. The file name is resolved relative to this
        // class's package, and getResource returns null when the file is absent.
        return new ImageIcon(getClass().getResource(fFile));
    }

    /**
     * Is this icon animated?.
     *
     * @return true iff this icon is animated
     */
    public boolean isAnimated()
    {
        return fAnimated;
    }
}
