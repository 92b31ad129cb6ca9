/*
 * Adds a startup-file icon next to the base icon of files that the project registers as startup or
 * shutdown entry points. accept looks the file up in the entry point manager, and getIcon supplies
 * the shared STARTUP_ICON, which IconConcatonatingDecoration.convert joins to the base converter's
 * icon.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.icon;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.util.Converter;

import javax.swing.Icon;

/**
 * This class implements a decorator, which adds a startup file symbol to PROJECT-defined
 * startup/shutdown scripts<br>
 *
 */
@SuppressWarnings({"JavaDoc"})
public class StartupFileIconDecoration extends IconConcatonatingDecoration {

    // Loaded once when the class initializes and shared by every instance.
    public static final Icon STARTUP_ICON = SlProjectIcons.getIcon("icon.startup.file");

    private final ProjectManager fProject;

    public StartupFileIconDecoration(Converter<FileSystemEntry, Icon> converter, ProjectManager project) {
        super(converter);
        fProject = project;
    }

    protected Icon getIcon() {
        return STARTUP_ICON;
    }

    protected boolean accept(FileSystemEntry entry) throws ProjectException {
        EntryPoint entryPoint = fProject.getEntryPointManager().getEntryPoint(entry.getLocation().toFile());

        // A file that is not an entry point gets no decoration; entry points of any other type are
        // rejected below.
        if (entryPoint == null) {
            return false;
        } else {
            final EntryPointType type = entryPoint.getType();
            return (type == EntryPointType.STARTUP) || (type == EntryPointType.SHUTDOWN);
        }
    }
}
