package com.mathworks.page.cmapeditor;

import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * The colour chooser of a colour marker: it starts from the marker's colour and remembers it, so
 * that a preview can show the old colour beside the new one.
 */
public class CMColorChooser extends JColorChooser {
    private final Color fOldColor;

    public CMColorChooser(Color oldColor) {
        super(oldColor);
        fOldColor = oldColor;
    }

    public Color getOldColor() {
        return fOldColor;
    }
}
