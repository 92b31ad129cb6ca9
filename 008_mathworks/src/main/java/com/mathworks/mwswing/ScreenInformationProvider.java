package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;

/**
 * The API to provide the screen-related information. This includes screen devices, corresponding insets etc.
 */
public interface ScreenInformationProvider {

    public GraphicsDevice[] getScreenDevices();

    public GraphicsDevice getDefaultScreenDevice();

    /**
     * Insets are looked up per configuration, not per device.
     */
    public Insets getScreenInsets(GraphicsConfiguration screenDevice);

    /**
     * Height of the title bar on an active window.
     */
    public int getActiveTitleBarHeight();

    public Dimension getScreenSize();
}
