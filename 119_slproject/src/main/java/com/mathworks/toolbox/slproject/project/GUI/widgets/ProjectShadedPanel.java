package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;

import java.awt.LayoutManager;

/**
 * <p>A panel used to create shaded grouping rectangles. It has only a very
 * simple function: it is a marker that allows the project color scheme to be
 * applied using the ComponentPreferenceUtils mechanism.</p>
 */
public class ProjectShadedPanel extends MJPanel implements ComponentPreferenceUtils.ManagedComponent
{
    /**
     * The constructors only forward to MJPanel. The class adds nothing beyond the ManagedComponent
     * marker.
     */
    public ProjectShadedPanel() {
        super();
    }

    public ProjectShadedPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public ProjectShadedPanel(LayoutManager layoutManager) {
        super(layoutManager);
    }

    public ProjectShadedPanel(LayoutManager layoutManager, boolean isDoubleBuffered) {
        super(layoutManager, isDoubleBuffered);
    }
}
