/*
 * Builds the placeholder panel that is shown in place of a real HTML renderer. The panel holds an
 * explanatory label, a button that removes the stored HTML component type preference, and a
 * scrolling view of the given text area. The class offers only a static factory method and cannot
 * be instantiated from outside.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

class DummyHtmlComponentPanelBuilder {

    private DummyHtmlComponentPanelBuilder() {
        super();  //protect from instantiation
    }

    /**
     * The caller keeps the text area, so text set on it later appears in the scroll pane of the
     * returned panel.
     */
    static Component buildDummyPanel(JTextArea area) {
        JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        MJMultilineLabel description = new MJMultilineLabel("" +
                "This panel is a mock implementation of an HTML rendering component, " +
                "typically used during testing.\n\n" +
                "To reset the preference that caused this mock " +
                "implementation to be used, run\n\n" +
                ">> com.mathworks.mlwidgets.html.HtmlComponentFactory.setDefaultType([]);\n\n" +
                "or press the button below.\n\n" +
                "");
        description.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(description);

        JButton button = new JButton("Reset the HTML rendering preference");
        button.setAlignmentX(Component.LEFT_ALIGNMENT);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only deletes the preference entry; nothing else is reset by this handler.
                Prefs.remove("HtmlComponent.DefaultType.R2014b");
            }
        });
        panel.add(button);

        JScrollPane scroller = new JScrollPane(area);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        panel.add(scroller);


        // Gap in pixels used by every edge constraint below: the label and the scroll pane are
        // inset 15 from left and right, each component sits 15 below the previous one, and the
        // scroll pane ends 15 above the panel's bottom.
        final int spacer = 15;

        layout.putConstraint(SpringLayout.EAST, description, -spacer, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.WEST, description, spacer, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, description, spacer, SpringLayout.NORTH, panel);

        layout.putConstraint(SpringLayout.WEST, button, spacer, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, button, spacer, SpringLayout.SOUTH, description);

        layout.putConstraint(SpringLayout.EAST, scroller, -spacer, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.WEST, scroller, spacer, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, scroller, spacer, SpringLayout.SOUTH, button);
        layout.putConstraint(SpringLayout.SOUTH, scroller, -spacer, SpringLayout.SOUTH, panel);

        // Fixed heights of 20 for the button and 120 for the label mean that the remaining
        // vertical space goes to the scroll pane, which is stretched between the button and the
        // bottom.
        layout.getConstraints(button).setHeight(Spring.constant(20));
        layout.getConstraints(description).setHeight(Spring.constant(120));

        panel.validate();
        return panel;
    }
}
