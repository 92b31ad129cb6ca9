/*
 * Builds the panel of radio buttons for choosing how a new reference is stored, one per factory in
 * the specification, in that order. Clicking a button writes its factory back into the
 * specification, and a shared ButtonGroup keeps only one selected. The title label sits to the
 * left of the first button, and later buttons are indented by the label's width so they line up
 * under it. A factory with a tip key also gets a tip row, indented under the button text and
 * visible only while that button is selected.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.add;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReferenceFactorySelector implements ComponentBuilder {

    private final JComponent fRoot;

    public ReferenceFactorySelector(
        final NewReferenceSpecification specification,
        final JComponent titleLabel) {

        final JPanel rtn = new MJPanel();
        final GroupLayout layout = new GroupLayout(rtn);
        rtn.setLayout(layout);
        layout.setAutoCreateGaps(true);
        final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

        // Later rows are indented by the title label's width so their buttons line up with the
        // first one.
        final int indent = titleLabel.getPreferredSize().width;
        final ButtonGroup buttonGroup = new ButtonGroup();

        // One empty label is reused as a zero-size anchor in several rows, so that indented rows
        // begin with a component after their gap.
        final MJLabel radioPlaceHolder = new MJLabel();
        final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
        boolean first = true;

        for (final NewReferenceSpecification.IdentifyableReferenceFactory referenceFactory : specification.getAvailableReferenceFactories()) {
            final JRadioButton radioButton = new MJRadioButton();
            // Measured before text is set, so this is the width of the bare radio indicator, used
            // to indent tips under the button text.
            final int buttonWidth = radioButton.getPreferredSize().width;

            final String label = referenceFactory.getID();
            radioButton.setText(SlProjectResources.getString(label));
            radioButton.setName(label);
            // Compared by identity; the specification's default is the first list element, so the
            // relative button starts selected.
            if (referenceFactory == specification.getSelectedReferenceFactory()) {
                radioButton.setSelected(true);
            }
            radioButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    specification.setSelectedReferenceFactory(referenceFactory);
                }
            });
            final GroupLayout.SequentialGroup horizontal = layout.createSequentialGroup();
            final GroupLayout.ParallelGroup vertical = layout.createParallelGroup();
            // Only the first row carries the title label; every later row begins with a gap equal
            // to the label's width.
            if (first) {
                horizontal.addComponent(titleLabel);
                vertical.addComponent(titleLabel);
            } else {
                horizontal.addGap(indent).addComponent(radioPlaceHolder);
                vertical.addComponent(radioPlaceHolder);
            }
            horizontal.addComponent(radioButton);
            vertical.addComponent(radioButton);
            horizontalGroup.addGroup(horizontal);
            verticalGroup.addGroup(vertical);

            // Grouping makes the buttons mutually exclusive, so selecting one clears the others.
            buttonGroup.add(radioButton);

            final String tip = referenceFactory.getTipId();
            // A tip row is indented by title width plus indicator width, so the tip starts under
            // the button's text.
            if (tip != null) {
                final String labelValue = SlProjectResources.getString(tip);
                final JLabel tipLabel = new MJLabel(" " + labelValue);
                tipLabel.setName(tip);
                horizontalGroup.addGroup(
                    layout.createSequentialGroup()
                        .addGap(indent + buttonWidth)
                        .addComponent(radioPlaceHolder)
                        .addComponent(tipLabel));
                verticalGroup.addComponent(tipLabel);

                final Runnable labelEnabler = new Runnable() {
                    @Override
                    public void run() {
                        tipLabel.setVisible(radioButton.isSelected());
                    }
                };
                // The change listener fires when the selection changes, including when another
                // button in the group takes it, so the tip hides as soon as its button is
                // deselected.
                radioButton.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        labelEnabler.run();
                    }
                });
                // Sets the starting visibility; with the default relative choice, the absolute tip
                // starts hidden.
                labelEnabler.run();
            }
            first = false;
        }

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);

        fRoot = rtn;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;

    }
}
