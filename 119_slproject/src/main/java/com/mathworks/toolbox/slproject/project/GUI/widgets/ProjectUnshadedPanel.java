/*
 * Subclasses MJPanel with the same four constructors, each forwarding its arguments unchanged to
 * the matching superclass constructor.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mlwidgets.explorer.util.ExplicitColorAndFontProvider;
import com.mathworks.mwswing.MJPanel;

import java.awt.LayoutManager;

/**
 * <p>A panel marked as an ExplicitColorAndFontProvider, for components whose
 * colors and fonts are controlled explicitly.</p>
 */
public class ProjectUnshadedPanel extends MJPanel implements ExplicitColorAndFontProvider
{
    public ProjectUnshadedPanel() {
        super();
    }

    public ProjectUnshadedPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public ProjectUnshadedPanel(LayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Takes both the layout manager and the buffering flag, and adds no state of its own, so
     * implementing the marker interface is the only difference from a plain MJPanel.
     */
    public ProjectUnshadedPanel(LayoutManager layoutManager, boolean isDoubleBuffered) {
        super(layoutManager, isDoubleBuffered);
    }
}
