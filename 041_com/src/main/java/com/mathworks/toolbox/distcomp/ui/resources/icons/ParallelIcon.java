/*
 * Maps each constant to an image file that sits beside this enum in its package, and turns it into
 * a Swing Icon on request. Each constant holds a file name and a flag saying whether the image is
 * animated. getIcon first checks for the two sentinel names "Blank" and "Null" and returns an
 * empty icon of fixed size for them. Every other name is resolved as a resource path made from
 * this enum's own package name. The animated flag is only reported by isAnimated, and getIcon
 * never reads it.
 */
package com.mathworks.toolbox.distcomp.ui.resources.icons;

import com.mathworks.common.icons.IconEnumerationUtils;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Reference to an icon in the com.mathworks.toolbox.distcomp.ui.resources.icons package.
 */
public enum ParallelIcon
{
    /**
     * The two-argument constructor is used only by the three .gif constants (BUSY, RUNNING,
     * POOL_ANIMATING), and they are the only ones marked animated.
     */
    BUSY(                       "busy.gif", true ),
    
    DISCOVER_CLUSTER(           "discover_cluster.png"         ),
    VALIDATE_PROFILE(           "validate_profile.png"         ),
    SET_DEFAULT_PROFILE(        "set_default_profile.png"      ),
    DEFAULT_PROFILE(            "default_profile.png"          ),
    ADVANCED_MODE_PROFILE(      "advance_view_profile.png"     ),
    NEW(                        "new.png"                      ),
    IMPORT(                     "import.png"                   ),
    EXPORT(                     "export.png"                   ),
    EDIT(                       "edit.png"                     ),
    DUPLICATE(                  "duplicate.png"                ),
    DELETE(                     "delete.png"                   ),
    RENAME(                     "rename.png"                   ),
    HELP(                       "help.png"                     ),
    
    PASSED(                     "status_passed.png"            ),
    FAILED(                     "status_failed.png"            ),
    RUNNING(                    "status_running.gif", true     ),
    NOT_RUN(                    "status_not_run.png"           ),
    SKIPPED(                    "status_skipped.png"           ),
    STOPPED(                    "status_stopped.png"           ),
    
    INFO(                       "info.png"                     ),
    WARNING(                    "warning.png"                  ),
    LOCK(                       "lock.png"                     ),
    
    POOL_CLOSED(                "pool_closed.png"              ),
    POOL_ERRORED(               "pool_errored.png"             ),
    /**
     * The pool steps are not evenly spaced: 25 and 75 sit alongside the multiples of ten, giving
     * thirteen levels from 0 to 100.
     */
    POOL_0_PERCENT(             "pool_0_percent.png"           ),
    POOL_10_PERCENT(            "pool_10_percent.png"          ),
    POOL_20_PERCENT(            "pool_20_percent.png"          ),
    POOL_25_PERCENT(            "pool_25_percent.png"          ),
    POOL_30_PERCENT(            "pool_30_percent.png"          ),
    POOL_40_PERCENT(            "pool_40_percent.png"          ),
    POOL_50_PERCENT(            "pool_50_percent.png"          ),
    POOL_60_PERCENT(            "pool_60_percent.png"          ),
    POOL_70_PERCENT(            "pool_70_percent.png"          ),
    POOL_75_PERCENT(            "pool_75_percent.png"          ),
    POOL_80_PERCENT(            "pool_80_percent.png"          ),
    POOL_90_PERCENT(            "pool_90_percent.png"          ),
    POOL_100_PERCENT(           "pool_100_percent.png"         ),
    POOL_ANIMATING(             "pool_animating.gif", true     ),
    
    DESKTOP_PARALLEL_SMALL(     "desktop_parallel_small.png"   ),
    DESKTOP_PARALLEL_LARGE(     "desktop_parallel_large.png"   ),
    UP_ARROW_5X3(               "up_arrow_5x3.png"             ),
    CLOUD(                      "cloud.png"                    ),
    CLOUD_CENTER(               "cloud_center.png"             ),
    CLOUD_ERRORED(              "cloud-error.png"              ),
    CREATE_CLOUD_CLUSTER(       "create_cloud_cluster.png"     ),
    CHECK_CLOUD_CONNECTION(     "check_cloud_conn.png"         ),
    MANAGE_USAGE(               "manage_usage.png"             ),
    PROFILE_SETUP(              "profile-setup.png"            ),
    /**
     * These two names match NULL_ICON and BLANK_ICON below, so getIcon answers them with a
     * BlankIcon and never looks for a file.
     */
    NULL(                       "Null"                         ),
    BLANK(                      "Blank"                        );

    private final String fFile;
    private final boolean fAnimated;
    
    /**
     * Compared with equals against fFile in getIcon, so any constant whose file name is exactly
     * one of these strings gets an empty icon instead of an image.
     */
    private static final String BLANK_ICON = "Blank";
    private static final String NULL_ICON = "Null";

    /**
     * Most constants use this form, which marks them as not animated.
     */
    private ParallelIcon(String iconName)
    {
        this(iconName, false);
    }
    
    private ParallelIcon(String iconName, boolean isAnimated)
    {
        fFile = iconName;
        fAnimated = isAnimated;
    }

    /**
     * Only reports the flag given at construction; callers decide what to do with animated icons.
     */
    public boolean isAnimated()
    {
        return fAnimated;
    }
    
    /**
     * Returns a MATLAB Icon instance for this special enumeration value.
     * @return A MATLAB Icon instance.
     */
    public Icon getIcon()
    {
        // BLANK gives a 16 by 16 icon that paints nothing and so still takes up a normal icon's
        // space in a layout, while NULL gives a 0 by 0 icon that takes up none.
        if (fFile.equals(BLANK_ICON)) {
            return new BlankIcon(16, 16);
        }
        if (fFile.equals(NULL_ICON)) {
            return new BlankIcon(0, 0);
        }
        
        // For example, the package name com.mathworks.toolbox.distcomp.ui.resources.icons becomes
        // the absolute path /com/mathworks/toolbox/distcomp/ui/resources/icons, and fFile is
        // looked up inside it.
        String iconsPkgName = getClass().getPackage().getName();
        return IconEnumerationUtils.getIcon("/" + iconsPkgName.replace('.', '/'), fFile);
    }
    
    /**
     * An Icon with a fixed size and no drawing, used so that callers always get an Icon back and
     * never null for the sentinel constants.
     */
    private static final class BlankIcon implements Icon
    {
        private final int fWidth;
        private final int fHeight;
        
        private BlankIcon(int width, int height)
        {
            fWidth = width;
            fHeight = height;
        }
        
        /**
         * Left empty on purpose, so the icon only reserves its width and height.
         */
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
        }

        public int getIconWidth()
        {
            return fWidth;
        }

        public int getIconHeight()
        {
            return fHeight;
        }
    }
}
