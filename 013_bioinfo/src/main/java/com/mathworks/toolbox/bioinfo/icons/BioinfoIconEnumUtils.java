package com.mathworks.toolbox.bioinfo.icons;

import javax.swing.ImageIcon;

/**
 * Looks up a toolbox icon by the name its resource texts give.
 */
public final class BioinfoIconEnumUtils {

    private BioinfoIconEnumUtils() {
    }

    /**
     * @param name the constant's name in {@link BioinfoIcon}
     * @return its icon; an unknown name throws IllegalArgumentException
     */
    public static ImageIcon findIcon(String name) {
        return BioinfoIcon.valueOf(name.trim()).getIcon();
    }
}
