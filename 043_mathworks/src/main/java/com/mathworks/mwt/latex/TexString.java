package com.mathworks.mwt.latex;

import com.mathworks.mwt.latex.nodes.Node;
import com.mathworks.mwt.latex.nodes.TexParser;

import java.awt.Graphics;

/**
 * A TeX equation parsed into its node tree at a default font size, measured and drawn with its
 * baseline at the given point. Bad TeX throws IllegalArgumentException from the constructor.
 */
public class TexString {
    private final Node fRoot;

    public TexString(String text, int defaultFontSize) {
        fRoot = new TexParser(text == null ? "" : text, defaultFontSize).parse();
    }

    public int getWidth() {
        return fRoot.getWidth();
    }

    public int getAscent() {
        return fRoot.getAscent();
    }

    public int getDescent() {
        return fRoot.getDescent();
    }

    public void paint(int x, int y, Graphics g) {
        fRoot.paint(x, y, g);
    }
}
