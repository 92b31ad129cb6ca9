package com.mathworks.toolbox.distcomp.ui.resources.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This enum is responsible for encapsulating all the icons necessary to make 
 * up the Parallel Computing Toolbox UI.  Any icon added to the parallel UI
 * should have an entry here.
 */
public enum ParallelIcon {
    /** Busy animation */
    BUSY("busy.gif"),

    // Simple view actions
    /** Discover clusters */
    DISCOVER_CLUSTER("discover_cluster.png"),
    /** Validate profile */
    VALIDATE_PROFILE("validate_profile.png"),
    /** Set default profile */
    SET_DEFAULT_PROFILE("set_default_profile.png"),
    /** Default profile */
    DEFAULT_PROFILE("default_profile.png"),
    /** Advanced mode manage profile */
    ADVANCED_MODE_PROFILE("advance_view_profile.png"),
    
    // Profile manager actions
    /** New profile */
    NEW("new.png"),
    /** Import profile */
    IMPORT("import.png"),
    /** Export profile */
    EXPORT("export.png"),
    /** Edit profile */
    EDIT("edit.png"),
    /** Duplicate profile */
    DUPLICATE("duplicate.png"),
    /** Delete profile */
    DELETE("delete.png"),
    /** Rename profile */
    RENAME("rename.png"),
        
    /** Help */
    HELP("help.png"),
    
    // Validation Results Status icons
    /** Status passed */
    PASSED("status_passed.png"),
    /** Status failed */
    FAILED("status_failed.png"),
    /** Status running */
    RUNNING("status_running.gif"),
    /** Status not run */
    NOT_RUN("status_not_run.png"),
    /** Status skipped */
    SKIPPED("status_skipped.png"),
    /** Status stopped */
    STOPPED("status_stopped.png"),
    
    /** Lock */
    LOCK("lock.png"),
    
    /** A null icon */
    NULL("Null"),
    /** A blank icon */
    BLANK("Blank");

    private final String fFile;

    /**
     * These two names must equal the file names given to BLANK and NULL, because getIcon tells the
     * placeholder icons apart from real images by string comparison.
     */
    private static final String BLANK_ICON = "Blank";
    private static final String NULL_ICON = "Null";
    
    ParallelIcon(final String aFile) {
        fFile = aFile;
    }

    /**
     * Get the icon object.
     * @return the Icon of the type specified by this enum value
     */
    public Icon getIcon() {
        // Each call builds a new Icon, and nothing is cached, so callers holding the result share
        // no state.
        if ( fFile.equals(BLANK_ICON) ) {
            // Blank paints nothing but reports 16x16, so it holds the same slot an icon would.
            // Null reports 0x0 and takes no space.
            return new BlankIcon(16, 16);
        } else if ( fFile.equals(NULL_ICON) ) {
            return new BlankIcon(0, 0);
        }
        // The name is resolved against this enum's package by Class.getResource, so every image
        // file must sit beside this class.
        return new ImageIcon(this.getClass().getResource(fFile));
    }
    
    /**
     * An implementation of Icon which is effectively blank but still takes up
     * space.
     */
    private static final class BlankIcon implements Icon {
        private final int fWidth;
        private final int fHeight;
        private BlankIcon(final int aWidth, final int aHeight) {
            fWidth = aWidth;
            fHeight = aHeight;
        }
        
        public void paintIcon(final Component aComponent,
                              final Graphics aGraphics,
                              final int aX, final int aY) {
            // Do nothing
        }

        public int getIconWidth() { return fWidth; }
        public int getIconHeight() { return fHeight; }
    }
}
