/*
 * Answers screen queries for the local display by forwarding each call to the AWT
 * GraphicsEnvironment or the default Toolkit, with a single shared instance handed out by
 * getInstance.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;

/**
 * <code>SystemGraphicsEnvironment</code> returns the default screen device info.
 */
public class SystemGraphicsEnvironment implements ScreenInformationProvider
{
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final ScreenInformationProvider INSTANCE = new SystemGraphicsEnvironment();

    private SystemGraphicsEnvironment()
    {
    }

    public GraphicsDevice[] getScreenDevices()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    }

    public GraphicsDevice getDefaultScreenDevice()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    public Insets getScreenInsets(GraphicsConfiguration gc)
    {
        // The insets give the space that taskbars or docks take at the edges of the screen
        // described by gc.
        return Toolkit.getDefaultToolkit().getScreenInsets(gc);
    }

    public int getActiveTitleBarHeight()
    {
        // On Windows the value comes from the desktop property win.frame.captionHeight; on every
        // other platform the fixed 25 is returned.
        Integer height = 25; //default
        if (PlatformInfo.isWindows()){
            height = (Integer)Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.captionHeight");
        }
        return height;
    }

    public Dimension getScreenSize()
    {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    public static ScreenInformationProvider getInstance()
    {
        return INSTANCE;
    }
}
