package com.mathworks.wizard.ui.navigation;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * Collects buttons for the left and right sides and builds the footer panel. Building uses up the
 * buttons collected so far.
 */
public interface NavigationPanelBuilder
{
    /**
     * Add buttons anchored to the left side of the wizard.
     *
     * @param leftAnchoredButtons the collection of buttons
     * @return this builder
     */
    NavigationPanelBuilder addLeftAnchoredButtons (AbstractButton... leftAnchoredButtons);

    /**
     * Add buttons anchored to the right side of the wizard.
     *
     * @param rightAnchoredButtons the collection of buttons
     * @return this builder
     */
    NavigationPanelBuilder addRightAnchoredButtons (AbstractButton... rightAnchoredButtons);

    /**
     * Apply the defaults and return a {@code JPanel} with the fully configured
     * navigation panel.
     *
     * @return the configured navigation panel
     */
    JPanel buildNavigationPanel ();
}
