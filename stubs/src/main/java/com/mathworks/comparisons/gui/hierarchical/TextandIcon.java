/*
 * Stand-in for the host comparison tool's text and icon of a tree row
 * (com.mathworks.comparisons.gui.hierarchical.TextandIcon).
 */
package com.mathworks.comparisons.gui.hierarchical;

import javax.swing.Icon;

public interface TextandIcon {
    String getText();

    Icon getIcon();

    String getIconDescription();
}
