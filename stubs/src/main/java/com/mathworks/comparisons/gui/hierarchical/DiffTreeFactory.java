/*
 * Stand-in for the host comparison tool's difference tree factory
 * (com.mathworks.comparisons.gui.hierarchical.DiffTreeFactory): the colour of an unchanged row.
 */
package com.mathworks.comparisons.gui.hierarchical;

import java.awt.Color;

public final class DiffTreeFactory {
    public static final Color DEFAULT_ROW_COLOR = Color.WHITE;

    private DiffTreeFactory() {
    }
}
