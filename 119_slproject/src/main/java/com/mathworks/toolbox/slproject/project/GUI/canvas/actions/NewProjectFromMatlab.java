/*
 * Swing action with its own menu label that opens project creation through a new
 * CreateProjectAction with no parent component, discarding the session ID that showCreationUI
 * returns.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

public class NewProjectFromMatlab extends MJAbstractAction {

    public NewProjectFromMatlab() {
        super(SlProjectResources.getString("canvas.menu.createFromMatlabDesktop"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        new CreateProjectAction().showCreationUI();
    }
}
