/*
 * Lists icon images stored as resources beside this enum and loads them on request.
 */
package com.mathworks.toolbox.distcomp.ui.resources.icons;

import com.mathworks.common.icons.IconContainer;

import javax.swing.ImageIcon;

public enum ParallelIcon implements IconContainer {
    BUSY( "busy.gif" );

    private final String fFile;

    private ParallelIcon( String file ) {
        fFile = file;
    }

    public ImageIcon getIcon() {
        // Each call makes a new ImageIcon, with the file name resolved against this class's
        // package.
        return new ImageIcon( getClass().getResource( fFile ) );
    }
}
