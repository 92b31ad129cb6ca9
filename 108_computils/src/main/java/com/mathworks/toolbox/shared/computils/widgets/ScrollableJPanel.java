package com.mathworks.toolbox.shared.computils.widgets;

/**
 * A panel for a scroll pane that follows the viewport's width and scrolls only vertically: the
 * same panel as cmlinkutils' {@link com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel}.
 */
public class ScrollableJPanel extends com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel {
}
