/*
 * Builds small panels for header areas: an HTML label with a bold name and a value, indented by
 * one space's width, and wrappers that pad a component with either the layout's automatic
 * container gaps or a fixed gap on all four sides. Each method returns a new panel that holds the
 * given component or label.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class HeaderUtil {

    public static JComponent createHeaderLabel(final String labelName, final String value) {
        final JPanel panel = new MJPanel();
        panel.setLayout(new BorderLayout());

        /*
         * The label fills the centre of the panel, with a one-space filler component on the
         * left in order to indent the overall contents to the right
         */
        final JLabel label = new MJLabel("<html> <b>" + labelName + ": </b>" + value + "</html>");
        label.setHorizontalAlignment(SwingConstants.LEFT);

        // The indenter's width is the preferred width of a single space in the label font, so the
        // indent follows the font size.
        final JLabel indenter = new MJLabel(" ");
        final int width = indenter.getPreferredSize().width;
        indenter.setMaximumSize(new Dimension(width, width));

        panel.add(indenter, BorderLayout.WEST);
        panel.add(label, BorderLayout.CENTER);

        return panel;
    }

    /*
     * Surround the component with a bit of padding
     */
    public static JComponent pad(final JComponent wrappedComponent) {
        final JPanel panel = new MJPanel();
        final GroupLayout groupLayout = new GroupLayout(panel);
        // No explicit gaps are added, so the automatic container gaps provide the padding between
        // the panel edges and the component on every side.
        groupLayout.setAutoCreateContainerGaps(true);
        panel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createSequentialGroup().addComponent(wrappedComponent));
        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup().addComponent(wrappedComponent));

        return panel;
    }

    /**
     * Each side gets exactly size pixels of gap, e.g. size 5 around a 100-by-20 component gives
     * the panel a preferred size of 110 by 30.
     */
    public static JComponent padFixedSize(final JComponent wrappedComponent, final int size) {
        final JPanel panel = new MJPanel();
        final GroupLayout groupLayout = new GroupLayout(panel);
        panel.setLayout(groupLayout);

        // Pad on all sides with a fixed-width gap.
        groupLayout.setHorizontalGroup(groupLayout.createSequentialGroup().addGap(size)
                .addComponent(wrappedComponent).addGap(size));
        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup().addGap(size)
                .addComponent(wrappedComponent).addGap(size));

        return panel;
    }

}
