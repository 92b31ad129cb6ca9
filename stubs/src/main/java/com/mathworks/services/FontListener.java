package com.mathworks.services;

import java.awt.Font;
import java.util.EventListener;

/*
 * Stand-in for the host library interface com.mathworks.services.FontListener (not in any part).
 */
public interface FontListener extends EventListener {
    void fontChanged(Font font);
}
