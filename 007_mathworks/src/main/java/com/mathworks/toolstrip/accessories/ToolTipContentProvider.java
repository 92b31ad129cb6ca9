package com.mathworks.toolstrip.accessories;

import javax.swing.JComponent;

/**
 * Supplies the rich tooltip (callout) content of a toolstrip control or gallery item.
 */
public interface ToolTipContentProvider {
    JComponent getToolTipContent();
}
