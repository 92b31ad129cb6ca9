/*
 * Maps each pool-indicator state to a PNG file and loads it as a Swing icon.
 */
package com.mathworks.toolbox.distcomp.ui.resources.icons;

import com.mathworks.common.icons.IconContainer;

import javax.swing.ImageIcon;

/**
 * The icons used by the MATLABPool indicator.
 *
 */
public enum MatlabPoolIndicatorIcon implements IconContainer {
    CLOSE("matlabpool_indicator_close.png"),
    ERROR("matlabpool_indicator_error.png"),
    OPEN("matlabpool_indicator_open.png");

    private final String fFile;

    private MatlabPoolIndicatorIcon(final String file) {
        fFile = file;
    }

    @Override
    public ImageIcon getIcon() {
        // Resolves the name relative to this class's package and builds a new ImageIcon per call.
        return new ImageIcon(this.getClass().getResource(fFile));
    }
}
