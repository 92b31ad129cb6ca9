package com.mathworks.project.impl;

import java.awt.Color;

/* Stand-in for the host's deployment project framework (ResourceUtils): the colours of a project window's panels;
 * called members only. */
public final class ResourceUtils {
    /** The window's background, as the apps packager's own constant has it. */
    public static final Color APP_BACKGROUND = new Color(240, 240, 241);
    /** The panels inside it. */
    public static final Color APP_INNER_BACKGROUND = Color.WHITE;
    /** A file set's list. */
    public static final Color FILESET_BACKGROUND = Color.WHITE;

    private ResourceUtils() {
    }
}
