/*
 * Wraps a component in a transparent BorderLayout panel that reports a fixed width of 50 pixels,
 * letting surrounding layouts squeeze it while its height still comes from the wrapped component.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

public final class TestSettingsPanelUtils
{
    private TestSettingsPanelUtils() {}

    /**
     * Only the minimum width is fixed, so the wrapper still prefers the component's natural width
     * but may shrink down to 50.
     */
    public static Component shrinkable(Component c)
    {
        MJPanel panel = new MJPanel(new BorderLayout(0, 0)) {
            public Dimension getMinimumSize()
            {
                return new Dimension(50, super.getMinimumSize().height);
            }
        };

        panel.setOpaque(false);
        panel.add(c);
        return panel;
    }
    /**
     * Fixes both minimum and preferred width at 50, so the wrapper asks for that narrow width by
     * default.
     */
    public static Component narrow(Component c)
    {
        MJPanel panel = new MJPanel(new BorderLayout(0, 0)) {
            public Dimension getMinimumSize()
            {
                return new Dimension(50, super.getMinimumSize().height);
            }
            public Dimension getPreferredSize()
            {
                return new Dimension(50, super.getPreferredSize().height);
            }
        };

        panel.setOpaque(false);
        panel.add(c);
        return panel;
    }


}
