package com.mathworks.mwt.latex.nodes.fontFactory;

import java.awt.Font;

/** The font factory for every virtual machine but Microsoft's: plain AWT fonts. */
public class SunFontFactory implements FontFactory {
    public Font createFont(String name, int style, int size) {
        return new Font(name, style, size);
    }
}
