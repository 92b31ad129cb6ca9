/*
 * Shows one post-creation action as a checkbox that starts ticked exactly when the action is
 * enabled, and each click toggles the action.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolbox.slproject.project.creation.postcreationactions.PostProjectCreationAction;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Class which presents a {@link PostProjectCreationAction} and allows the user to select
 * this option via a checkbox.
 *
 */
public class PostProjectCreationOptionCheckBox implements ComponentBuilder {

    private final JCheckBox fCheckBox = new MJCheckBox();

    public PostProjectCreationOptionCheckBox(final String name, final String text, final PostProjectCreationAction projectCreationAction) {
        fCheckBox.setName(name);
        fCheckBox.setText(text);

        fCheckBox.setSelected(projectCreationAction.isEnabled());

        fCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action is toggled rather than set from isSelected, so it matches the box
                // only while every change goes through a click. A programmatic setSelected fires
                // no ActionEvent and does not toggle it.
                projectCreationAction.toggle();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fCheckBox;
    }
}
