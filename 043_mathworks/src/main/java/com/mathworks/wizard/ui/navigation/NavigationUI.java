package com.mathworks.wizard.ui.navigation;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Specify a common UI interface for all wizard UI components.
 * <p>All Wizard UI classes are required to have a
 * <code>JPanel</code> to display the navigation
 * controls.  Further they should specify a default
 * button that the UI container can use to choose the 
 * default button on the view.  For example: the "Next"
 * button on wizard with many slides would be clicked by
 * default each time the slide changed.</p>
 *
 * @see JRootPane#setDefaultButton(JButton)
 */
public interface NavigationUI
{
    /**
     * The panel holding this UI's navigation controls, for the container to place.
     */
    JPanel getPanel();
    
    /**
     * Suited to JRootPane.setDefaultButton so Enter activates it, and to be chosen again whenever
     * the view changes.
     */
    JButton getDefaultButton();
}
