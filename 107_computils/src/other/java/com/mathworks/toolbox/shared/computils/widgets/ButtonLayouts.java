package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * GUI utility object for various button creation.
 */
public class ButtonLayouts {

    private ButtonLayouts() {}

    private static final JButton[] EMPTY_BUTTON_LIST = new JButton[0];

    /**
     * Constructs a panel with the given buttons in-line along the bottom of a dialog box.<br>
     * Buttons get minimum width applied so that they will look consistent to other buttons on a dialog.
     * 
     * @return The <code>JPanel</code> with the layout created around the given <code>buttonList</code>
     */
    public static JPanel createPanelForDialogBottom(final JButton... buttonList) {
        // With no left buttons the glue gap comes first, pushing every button to the right edge.
        return createSplitPanelForDialogBottom(EMPTY_BUTTON_LIST, buttonList);
    }

    /**
     * Constructs a panel using the given buttons in-line, split in two sections stretching to the ends, and laid out along the
     * bottom of a dialog box.<br>
     * Buttons get minimum width applied so that they will look consistent to other buttons on a dialog.
     * 
     * @param leftButtons the buttons to place on the left side of the panel
     * @param rightButtons the buttons to place on the right side of the panel
     * @return The <code>JPanel</code> with the layout created around the given <code>leftButtons</code> and <code>rightButtons</code>
     */
    public static JPanel createSplitPanelForDialogBottom(final JButton[] leftButtons, final JButton[] rightButtons) {
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);

        // Fill entire panel with our GL layout
        panel.setLayout(layout);

        // Gaps between components should expand to fit the "current look and feel"
        layout.setAutoCreateGaps(true);

        // Add buttons sequentially left to right
        final GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

        // Add buttons in parallel when stacked vertically
        final GroupLayout.Group vGroup = layout.createParallelGroup();

        // Add all left buttons as their own group of horizontal and vertical components
        for (final JButton button : leftButtons) {
            // -2 is GroupLayout.PREFERRED_SIZE for preferred and maximum: a button is at least
            // MINIMUM_BUTTON_SIZE wide, otherwise its preferred width, and never stretches.
            hGroup.addComponent(button, DialogUtils.MINIMUM_BUTTON_SIZE, -2, -2);
            vGroup.addComponent(button);
        }

        // Add glue component in the middle, to stretch to ends
        hGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE);

        // Add all right buttons as their own group of horizontal and vertical components
        for (final JButton button : rightButtons) {
            // Same sizing rule as the left side, so widths match across the split.
            hGroup.addComponent(button, DialogUtils.MINIMUM_BUTTON_SIZE, -2, -2);
            vGroup.addComponent(button);
        }

        // Formally apply the layout groups to the Layout
        layout.setHorizontalGroup(hGroup);
        // One parallel vertical group puts all buttons in a single row; either array may be empty.
        layout.setVerticalGroup(vGroup);

        return panel;
    }
}
