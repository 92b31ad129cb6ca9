package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Finds the toolstrip and the quick access bar a component belongs to.
 */
public final class TSRobot {
    private TSRobot() {
    }

    /** The toolstrip of the window the component is in, or null. */
    public static Toolstrip getToolstripFor(Component component) {
        if (component == null) {
            return null;
        }
        JRootPane rootPane = component instanceof JRootPane ? (JRootPane) component : SwingUtilities.getRootPane(component);
        Object toolstrip = rootPane == null ? null : rootPane.getClientProperty(DefaultToolstrip.TOOLSTRIP_PROPERTY_KEY);
        return toolstrip instanceof Toolstrip ? (Toolstrip) toolstrip : null;
    }

    public static QuickAccessToolBar getQuickAccessToolBar(Toolstrip toolstrip) {
        return toolstrip.getAttribute(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_ATTRIBUTE);
    }

    /** The quick access bar the component is on, or null. */
    public static QuickAccessToolBar getQuickAccessToolBarAncestor(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof JComponent) {
                Object bar = ((JComponent) c).getClientProperty(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_PROPERTY);
                if (bar instanceof QuickAccessToolBar) {
                    return (QuickAccessToolBar) bar;
                }
            }
        }
        return null;
    }
}
