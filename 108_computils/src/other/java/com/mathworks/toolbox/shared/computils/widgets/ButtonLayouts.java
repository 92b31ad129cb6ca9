/*
 * Builds a panel that lays out the given buttons in a single row, pushed to its right edge by a
 * stretchable leading gap.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJPanel;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ButtonLayouts
{
    public static JPanel createPanelForDialogBottom(JButton... buttons)
    {
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Automatic gaps insert the look-and-feel spacing between adjacent buttons.
        layout.setAutoCreateGaps(true);

        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        // This gap may grow up to Integer.MAX_VALUE, so all spare width goes to the left of the
        // buttons.
        hGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE);

        // A parallel vertical group keeps every button in the same row.
        GroupLayout.Group vGroup = layout.createParallelGroup();

        // Add all of the buttons to the layouts below
        for(JButton button : buttons)
        {
            hGroup.addComponent(button);
            vGroup.addComponent(button);
        }

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        return panel;
    }
}
