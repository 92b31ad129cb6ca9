/*
 * Toolstrip action for one recently used project: its label is the project folder's name, its
 * tooltip is the folder's absolute path, and running it loads that folder as a project in the
 * stored view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.OpenProjectAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class RecentProjectActionTS extends MJAbstractAction {
    private final File fProjectRoot;
    private final ViewContext fViewContext;

    public RecentProjectActionTS(File projectRoot, int index, ViewContext viewContext) {
        super(projectRoot.getName(), getIcon());
        this.fProjectRoot = projectRoot;
        this.fViewContext = viewContext;
        // The index makes each component name distinct; for example, index 2 gives
        // "canvas.menu.recentProject2".
        this.setComponentName("canvas.menu.recentProject" + Integer.toString(index));
        this.putValue("ShortDescription", projectRoot.getAbsolutePath());
    }

    public void actionPerformed(ActionEvent event) {
        OpenProjectAction.loadProject(this.fProjectRoot, this.fViewContext);
    }

    private static Icon getIcon() {
        Class actionClass = RecentProjectActionTS.class;
        // The icon is loaded from the classpath again each time an action is constructed.
        URL iconUrl = actionClass.getResource("/com/mathworks/common/icons/resources/simulink_project_ts_16.png");
        return new ImageIcon(iconUrl);
    }
}
