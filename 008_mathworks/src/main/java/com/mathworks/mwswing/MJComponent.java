package com.mathworks.mwswing;

import javax.swing.JComponent;

/**
 * Holds only the client property key below; it adds no behavior to JComponent.
 */
public class MJComponent extends JComponent
{
    /**
     * A property key for normal components that the client wishes to specify a Margin to be
     * used, independently of the usual values stored in UIManager keys like
     * <code>"Button.margin"</code>.
     */
    public static final String VISUAL_MARGIN = "visualMargin";
}
