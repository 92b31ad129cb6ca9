package com.mathworks.mde.array;

import com.mathworks.services.Prefs;

/**
 * The Array Editor's preferences: the default display format of its values and whether, and in
 * which direction (0 down, 1 right, 2 up, 3 left), Enter moves the selection.
 */
final class ArrayEditorPrefs
{
    private static final String FORMAT_KEY = "ArrayEditorDefaultFormat";
    private static final String ENTER_MOTION_KEY = "ArrayEditorEnterCausesMotion";
    private static final String ENTER_DIRECTION_KEY = "ArrayEditorEnterMotionDirection";

    private ArrayEditorPrefs()
    {
    }

    static int getDefaultFormat()
    {
        return Prefs.getIntegerPref(FORMAT_KEY, 0);
    }

    static void setDefaultFormat(int format)
    {
        Prefs.setIntegerPref(FORMAT_KEY, format);
    }

    static boolean isEnterCausesMotion()
    {
        return Prefs.getBooleanPref(ENTER_MOTION_KEY, true);
    }

    static void setEnterCausesMotion(boolean motion)
    {
        Prefs.setBooleanPref(ENTER_MOTION_KEY, motion);
    }

    static int getEnterMotionDirection()
    {
        return Prefs.getIntegerPref(ENTER_DIRECTION_KEY, 0);
    }

    static void setEnterMotionDirection(int direction)
    {
        Prefs.setIntegerPref(ENTER_DIRECTION_KEY, direction);
    }

    static String getEnterCausesMotionKey()
    {
        return ENTER_MOTION_KEY;
    }

    static String getEnterMotionDirectionKey()
    {
        return ENTER_DIRECTION_KEY;
    }
}
