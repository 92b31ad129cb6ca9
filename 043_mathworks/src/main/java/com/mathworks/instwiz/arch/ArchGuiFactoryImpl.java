/*
 * Picks the ArchGui implementation for the running platform, falling back to the Linux one for
 * anything that is neither Windows nor Macintosh.
 */
package com.mathworks.instwiz.arch;

public class ArchGuiFactoryImpl implements ArchGuiFactory
{
    public ArchGui create()
    {
        return create(new ArchDeterminerImpl());
    }

    public ArchGui create(ArchDeterminer archDeterminer)
    {
        // Order matters: the Vista test comes first so it wins whenever both Windows checks hold.
        if (archDeterminer.isWindowsVistaAndAbove()) {
            return new ArchGuiVistaAbove();

        } else if (archDeterminer.isWindows()) {
            return new ArchGuiWindows();
            
        } else if (archDeterminer.isMacintosh()) {
            return new ArchGuiMacintosh();

        } else {
            return new ArchGuiLinux();
        }
    }
}
