/*
 * Status icons, each tied to an image file name.
 */
package com.mathworks.toolbox.distcomp.sysadmin.resources.icons;

import com.mathworks.common.icons.IconContainer;

import javax.swing.ImageIcon;

public enum SysadminIcon implements IconContainer {

    SUCCESS("check.png"),
    ERROR("error.png"),
    INFO("info.png"),
    SKIPPED("skipped.png"),
    WARNING("warning.png");

    private final String fFile;

    private SysadminIcon(String file) {
        fFile = file;
    }

    /**
     * Each call builds a new ImageIcon, and the file name resolves relative to this enum's
     * package.
     */
    public ImageIcon getIcon() {
        return new ImageIcon(getClass().getResource(fFile));
    }
}
