package com.mathworks.instutil;

import javax.swing.plaf.FontUIResource;

/**
 * The dialog font and the sizes scaled to it.
 */
public interface FontHandler {

    FontUIResource getFont();

    int getSize(int baseSize);
}
