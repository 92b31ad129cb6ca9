/*
 * Wraps one component in a panel whose preferred height is scaled by an expansion ratio, so it can
 * be collapsed or expanded vertically; the width is left unchanged.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Wrapper component that can be collapsed and expanded vertically.
 *
 */
public final class ExpandableWrapper {

    private final MJPanel fComponent;
    private double fExpansionRatio;

    public ExpandableWrapper(Component content) {
        fComponent = new MJPanel(new BorderLayout(0,0)) {
            @Override
            public Dimension getPreferredSize() {
                // Determine the scaled preferred size.
                final Dimension dim = super.getPreferredSize();
                // The cast truncates toward zero, so a 101-pixel height at ratio 0.5 gives 50.
                return new Dimension(dim.width,
                        (int)(((double)dim.height * fExpansionRatio)));
            }
        };
        fComponent.add(content);
        fExpansionRatio = 1d;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * A ratio of 0 asks for zero height and 1 for the full height; the new ratio is used the next
     * time the preferred size is queried.
     */
    public void setExpansionRatio(double ratio) {
        fExpansionRatio = ratio;
    }
}
