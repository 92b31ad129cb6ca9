package com.mathworks.util;

/** Stand-in for the host library interface com.mathworks.util.PlatformInfoListener (not in any part). */
public interface PlatformInfoListener extends java.util.EventListener {
    void appearanceChanged(PlatformInfoEvent e);
}
