package com.mathworks.services;

import java.util.EventListener;

/*
 * Stand-in for the host library interface com.mathworks.services.AntialiasedFontListener (not in
 * any part).
 */
public interface AntialiasedFontListener extends EventListener {
    void antialiasedChanged(boolean isAntialiased);
}
