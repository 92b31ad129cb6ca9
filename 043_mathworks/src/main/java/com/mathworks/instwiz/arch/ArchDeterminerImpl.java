package com.mathworks.instwiz.arch;

import com.mathworks.util.PlatformInfo;

/**
 * Each method forwards to the static PlatformInfo check of the same name, so results always
 * describe the platform this JVM runs on.
 */
public class ArchDeterminerImpl implements ArchDeterminer
{
    /**
     * @return boolean
     * @see PlatformInfo#isWindows
     */
    public boolean isWindows()
    {
        return PlatformInfo.isWindows();
    }

    /**
     * @return boolean
     * @see PlatformInfo#isWindowsVistaAndAbove
     */
    public boolean isWindowsVistaAndAbove()
    {
        return PlatformInfo.isWindowsVistaAndAbove();
    }

    /**
     * @return boolean
     * @see PlatformInfo#isLinux
     */
    public boolean isLinux()
    {
        return PlatformInfo.isLinux();
    }

    /**
     * @return boolean
     * @see PlatformInfo#isMacintosh
     */
    public boolean isMacintosh()
    {
        return PlatformInfo.isMacintosh();
    }

    /**
     * @return boolean
     * @see PlatformInfo#isUnix
     */
    public boolean isUnix()
    {
        return PlatformInfo.isUnix();
    }
}
