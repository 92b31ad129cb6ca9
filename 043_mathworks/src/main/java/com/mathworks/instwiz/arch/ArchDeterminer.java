/*
 * Reports which operating system family is running, for picking platform behavior.
 */
package com.mathworks.instwiz.arch;

/**
 * Abstraction over PlatformInfo.
 */
public interface ArchDeterminer
{
    boolean isWindows();

    boolean isWindowsVistaAndAbove();

    boolean isLinux();

    boolean isMacintosh();

    boolean isUnix();
}
