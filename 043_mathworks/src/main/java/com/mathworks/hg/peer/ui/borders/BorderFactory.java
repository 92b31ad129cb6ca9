package com.mathworks.hg.peer.ui.borders;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Makes the borders a panel can have, each with its thickness.
 */
public class BorderFactory {
    private BorderFactory() {
    }

    private static class LineBorderWithThickness extends LineBorder implements BorderWithThickness {
        LineBorderWithThickness(Color color, int thickness) {
            super(color, thickness);
        }
    }

    public static TitledBorder createTitledBorder(Border border) {
        return new TitledBorder(border);
    }

    public static Border createEmptyBorder() {
        return new EmptyBorderWithThickness();
    }

    public static Border createEtchedBorderWithThickness(int etchType, Color highlight, Color shadow, int thickness) {
        return new EtchedBorderWithThickness(etchType, highlight, shadow, thickness);
    }

    public static Border createBevelBorderWithThickness(int bevelType, Color highlight, Color shadow, int thickness) {
        return new BevelBorderWithThickness(bevelType, highlight, shadow, thickness);
    }

    public static Border createLineBorderWithThickness(Color color, int thickness) {
        return new LineBorderWithThickness(color, thickness);
    }
}
