/*
 * Names each status and indicator icon used by the administration center, and loads its image from
 * a file beside this enum on the classpath.
 */
package com.mathworks.toolbox.distcomp.admincenter.resources.icons;

import com.mathworks.common.icons.IconContainer;

import javax.swing.ImageIcon;

public enum AdminCenterIcon implements IconContainer {
    
    SUCCESS("check.png"),
    ERROR("error.png"),
    INFO("info.png"),
    SKIPPED("skipped.png"),
    WARNING("warning.png"),
    
    INDICATOR_GREEN("indicator_green.png"),
    INDICATOR_YELLOW("indicator_yellow.png"),
    INDICATOR_RED("indicator_red.png"),
    INDICATOR_GRAY("indicator_grey.png"),
    
    RUNNING("status_loader.gif"),
    NOT_RUN("status_not_run.png");
    
    private final String fFile;
    
    
    private AdminCenterIcon(final String file) {
        fFile = file;
    }
    
    public ImageIcon getIcon() {
        // Each call builds a new ImageIcon. The file name resolves against this enum's package
        // because getResource is called on the class.
        return new ImageIcon(getClass().getResource(fFile));
    }
}
