/*
 * An abstract borderless close button that uses the close-tab icons for its normal, hover and
 * pressed states and is sized as a square of the given height; subclasses supply clickAction. The
 * no-argument form takes the height from the close icon itself.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Dimension;

/**
 *  A Close button with appropriate icon and tooltip.
 */
public abstract class CloseButton extends AbstractProjectButton {
    private final int fHeight;

    public CloseButton() {
        this(MiscellaneousIcon.CLOSE_TAB.getIcon().getIconHeight());
    }

    public CloseButton(int height) {
        fHeight = height;
        // The cast holds only while createButton returns an MJButton, as the base version does.
        MJToolBar.configureButton((MJButton) fButton);
        fButton.setOpaque(false);
        fButton.setIcon(MiscellaneousIcon.CLOSE_TAB.getIcon());
        fButton.setRolloverIcon(MiscellaneousIcon.CLOSE_TAB_HOVER.getIcon());
        fButton.setPressedIcon(MiscellaneousIcon.CLOSE_TAB_PRESSED.getIcon());
        fButton.setBorder(null);
        // Width and height both use the given height, so a height of 16 yields a 16 by 16 button.
        fButton.setPreferredSize(new Dimension(height, height));
    }

    public int getHeight() {
        return fHeight;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getToolTip() {
        return SlProjectResources.getString("ui.button.close");
    }
}
