/*
 * Swing action that lets the user pick a single existing project file and loads it through
 * OpenProjectAction.loadProject. The public static selectProjectFile builds the chooser,
 * restricted to the project file extension filter with no all-files option. It shows the chooser
 * over the root parent of the context component and returns the chosen file, or null.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.filemanagement.filters.ProjectFileExtensionFilter;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;

public class OpenProjectFileAction extends MJAbstractAction {
    private final ViewContext fViewContext;

    public OpenProjectFileAction(final ViewContext viewContext) {
        super(SlProjectResources.getString("canvas.menu.open"));
        fViewContext = viewContext;
    }

    public static File selectProjectFile(final ViewContext context) {
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileMustExist(true);
        fileChooser.addChoosableFileFilters(Arrays.asList(new FileExtensionFilter[]{new ProjectFileExtensionFilter()}));

        fileChooser.showOpenDialog(ProjectRootComponentFinder.locateParent(context.getComponent()));

        // Null means the user did not approve the dialog, for example by cancelling, so callers
        // must check for it as actionPerformed does.
        return (fileChooser.getState() == JFileChooser.APPROVE_OPTION) ? fileChooser.getSelectedFile() : null;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        final File file = selectProjectFile(fViewContext);

        if(file != null) {
            OpenProjectAction.loadProject(file, fViewContext);
        }
    }
}
