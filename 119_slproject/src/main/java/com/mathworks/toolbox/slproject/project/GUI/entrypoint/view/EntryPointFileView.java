/*
 * Shows, in a non-editable and non-focusable text field, the file of the shared entry point model
 * as a path relative to the project root. updateView rebuilds the text from the model each time it
 * runs. With no file it shows a prompt string, and if relativizing fails it logs the error and
 * shows the absolute path.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A read-only widget that displays the file an entry point represents, relative to
 * the project root.
 */
public class EntryPointFileView extends EntryPointViewWidget
{
    private final JTextField fPathViewer;
    private final EntryPointDataModel fEntryPointDataModel;
    /**
     * Project root read once when the widget is built and used as the base for every relative
     * path.
     */
    private File fRootFolder;

    private EntryPointFileView(ProjectManager projectManager, EntryPointDataModel entryPointDataModel)
    {
        super(entryPointDataModel);
        fRootFolder = projectManager.getProjectRoot();
        fPathViewer = createPathLabel();
        fEntryPointDataModel = entryPointDataModel;
        fPathViewer.setFocusable(false); // Just a viewer.
    }

    /**
     * initialize is called here, after the constructor has assigned every field, so anything it
     * starts can already use the text field and model.
     */
    public static EntryPointFileView newInstance(ProjectManager projectManager,
                                                 EntryPointDataModel entryPointDataModel)
    {
        EntryPointFileView widget = new EntryPointFileView(projectManager, entryPointDataModel);
        widget.initialize();
        return widget;
    }

    @Override
    protected void updateView()
    {
        fPathViewer.setText(toDisplayText(fEntryPointDataModel.getFile()));
    }

    private static JTextField createPathLabel()
    {
        JTextField field = new MJTextField();
        field.setEditable(false);
        field.setOpaque(false);
        field.setName("ProjectFileTextField");
        return field;
    }

    @Override
    public JComponent getComponent()
    {
        return fPathViewer;
    }

    /**
     * A null file gives the resource prompt text instead of a path.
     */
    private String toDisplayText(File file)
    {
        if (file == null)
            return SlProjectResources.getString("ui.file.selector.selectProjectFile");

        try
        {
            return FileUtil.relativize(fRootFolder, file);
        }
        catch (Exception ex)
        {
            ProjectExceptionHandler.logException(ex);
            return file.getAbsolutePath();
        }
    }
}
