package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Static GroupLayout builders for dialog button rows. The class cannot be instantiated.
 */
public class ButtonLayouts {

    private static final JButton[] EMPTY_BUTTON_LIST = new JButton[0];

    private ButtonLayouts() {
    }

    /**
     * Create a button panel suitable for use as the bottom of a dialog.  The typical setup is the
     * default button on the left with the rest of the buttons following left to right with white
     * space on the right.
     *
     * @param buttons one or more <code>JButton</code>s.
     * @return a panel suitable for placing at the bottom of a dialog.
     */
    public static JPanel createPanelForDialogBottom(JButton... buttons) {
        // With no left buttons, the row starts with the stretchable gap, and every button follows
        // it in the order given.
        return createSplitPanelForDialogBottom(EMPTY_BUTTON_LIST, buttons);
    }

    /*
     * The splitting variant puts the unused space in the middle of the button panel,
     * between the left and the right buttons.
     */
    public static JPanel createSplitPanelForDialogBottom(JButton[] leftButtons,
                                                         JButton[] rightButtons)
    {
        JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Automatic gaps put the look-and-feel spacing between adjacent buttons.
        layout.setAutoCreateGaps(true);

        GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
        GroupLayout.Group verticalGroup = layout.createParallelGroup();

        for (JButton button : leftButtons) {
            // The maximum is PREFERRED_SIZE, so a button never grows past its preferred width. The
            // minimum is DialogUtils.MINIMUM_BUTTON_SIZE. All surplus width goes to the gap.
            horizontalGroup = horizontalGroup.addComponent(button,
                                                           DialogUtils.MINIMUM_BUTTON_SIZE,
                                                           GroupLayout.PREFERRED_SIZE,
                                                           GroupLayout.PREFERRED_SIZE);
            // One parallel vertical group keeps all buttons in a single row, each at its own
            // height.
            verticalGroup = verticalGroup.addComponent(button);
        }

        // This UNRELATED gap can grow to Integer.MAX_VALUE and is the only stretchable element, so
        // it absorbs all extra width. With both arrays empty, the panel holds only this gap.
        horizontalGroup = horizontalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                                                          GroupLayout.DEFAULT_SIZE,
                                                          Integer.MAX_VALUE);

        for (JButton button : rightButtons) {
            horizontalGroup = horizontalGroup.addComponent(button,
                                                           DialogUtils.MINIMUM_BUTTON_SIZE,
                                                           GroupLayout.PREFERRED_SIZE,
                                                           GroupLayout.PREFERRED_SIZE);
            verticalGroup = verticalGroup.addComponent(button);
        }

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
        return panel;
    }

    /**
     * Decorate a panel for placement in the bottom "growth-bar" of a window.  The
     * <code>component</code> is wrapped with container gaps and a gray line above it.
     */
    public static JPanel decoratePanelForBottomSection(final JComponent component) {

        JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Container gaps add the default margin on all four sides of the component.
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(component));
        layout.setVerticalGroup(layout.createParallelGroup().addComponent(component));

        // Insets of 1, 0, 0, 0 draw a single gray line along the top edge only.
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));

        return panel;
    }

}
