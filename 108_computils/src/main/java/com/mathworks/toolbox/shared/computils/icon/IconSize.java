/*
 * Gives a standard icon height, read once at class load from the common refresh icon.
 */
package com.mathworks.toolbox.shared.computils.icon;

import com.mathworks.common.icons.CommonIcon;

public class IconSize {
    private static final int HEIGHT = CommonIcon.REFRESH.getIcon().getIconHeight();

    public static int getStandardHeight() {
        return HEIGHT;
    }
}
