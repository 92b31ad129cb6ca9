package com.mathworks.toolbox.matlab.guide.utils;

import com.mathworks.util.PlatformInfo;

import java.awt.event.InputEvent;

/** Small helpers of the layout editor. */
public final class LayoutUtils
{
    private LayoutUtils()
    {
    }

    /** The platform's menu-shortcut key: Command on the Mac, Control elsewhere. */
    public static boolean isCommandDown(InputEvent e)
    {
        return PlatformInfo.isMacintosh() ? e.isMetaDown() : e.isControlDown();
    }
}
