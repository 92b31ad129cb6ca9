package com.mathworks.mwt.latex.nodes.fontFactory;

import java.awt.Font;

/** Makes the fonts the TeX renderer draws with; chosen by virtual machine vendor. */
public interface FontFactory {
    Font createFont(String name, int style, int size);
}
