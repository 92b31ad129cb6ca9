/*
 * Builds the startup and shutdown command lists for one entry point type. Which commands go in
 * depends on a stored preference, on whether file-check providers are registered, and on whether
 * the ProjectManagementSet holds a working-folder runner or a toolbox runner. newInstance
 * constructs the set and calls the base class init before returning it, so callers only get a set
 * that has been initialised. Startup commands are inserted at the front of the list, while
 * shutdown commands are appended.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxClearCommand;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxInitCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.ClearPath;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.InitPath;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.ProjectFileDrool;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.WarnShadowedFiles;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileDroolPredicateProvider;
import com.mathworks.toolbox.slproject.project.prefs.global.shutdown.CloseCleanProjectFilesPref;
import com.mathworks.toolbox.slproject.project.prefs.global.startup.DetectShadowedProjectFilesPref;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferencingUtils;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.entrypoint.WorkingFolderClearCommand;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.entrypoint.WorkingFolderInitCommand;

import java.util.List;

public class FullCommandSet extends CommandSet {
    /**
     * Kept so the add methods can ask for the working-folder and toolbox runners at the moment the
     * lists are built.
     */
    private final ProjectManagementSet fProjectManagementSet;

    private FullCommandSet(final EntryPointType type,
                           final ProjectManagementSet projectManagementSet) {
        // The base class gets the entry point type and the project's entry point manager.
        super(type, projectManagementSet.getProjectManager().getEntryPointManager());
        fProjectManagementSet = projectManagementSet;
    }

    public static CommandSet newInstance(final EntryPointType type,
                                         final ProjectManagementSet managementSet)
            throws ProjectException {
        CommandSet commands = new FullCommandSet(type, managementSet);
        commands.init();
        return commands;
    }

    /**
     * Shutdown commands are appended in this order, each only when its condition holds: file
     * drool, then ClearPath, then working-folder clear, then toolbox clear.
     */
    protected void addShutdownCommands(final List<EntryPointCommand> commands)
            throws ProjectException {

        // The drool runs only when providers exist and the close-clean-files preference is true.
        if (isDroolAndShadowCheckingAvailable()
                && new CloseCleanProjectFilesPref().getValue()) {
            commands.add(new ImmutableEntryPointCommand(new ProjectFileDrool()));
        }

        commands.add(new ImmutableEntryPointCommand(new ClearPath()));

        final WorkingFolderRunner workingFolderRunner = fProjectManagementSet.getWorkingFolderRunner();
        if (workingFolderRunner != null) {
            commands.add(new ImmutableEntryPointCommand(new WorkingFolderClearCommand(workingFolderRunner)));
        }

        if (ToolboxReferencingUtils.isOn() && fProjectManagementSet.getToolboxRunner() != null) {
            commands.add(new ImmutableEntryPointCommand(new ToolboxClearCommand()));
        }
    }

    /**
     * Each command is inserted at the front, so a command inserted later runs earlier. Commands
     * already in the list end up after the new ones.
     */
    protected void addStartupCommands(final List<EntryPointCommand> commands) throws ProjectException {
        // The result is kept in a local because the ToolboxInit index below depends on it.
        final boolean warnShadowedFiles = isDroolAndShadowCheckingAvailable()
                && new DetectShadowedProjectFilesPref().getValue();
        if (warnShadowedFiles) {
            commands.add(0, new ImmutableEntryPointCommand(new WarnShadowedFiles()));
        }

        final WorkingFolderRunner workingFolderRunner = fProjectManagementSet.getWorkingFolderRunner();
        if (workingFolderRunner != null) {
            commands.add(
                0,
                new ImmutableEntryPointCommand(
                    new WorkingFolderInitCommand(workingFolderRunner)));
        }

        // Index 1 puts ToolboxInit straight after the current first command. That is
        // WorkingFolderInit if it was added, otherwise WarnShadowedFiles. With neither, it goes to
        // the front, before the existing commands.
        if (ToolboxReferencingUtils.isOn() && fProjectManagementSet.getToolboxRunner() != null) {
            commands.add(workingFolderRunner != null || warnShadowedFiles ? 1 : 0, new ImmutableEntryPointCommand(new ToolboxInitCommand()));
        }
        // InitPath is inserted last at index 0, so it always runs first. With every condition true
        // the list becomes InitPath, WorkingFolderInit, ToolboxInit, WarnShadowedFiles, then the
        // existing commands. With only the shadow warning enabled it becomes InitPath,
        // WarnShadowedFiles, ToolboxInit, then the existing commands.
        commands.add(0, new ImmutableEntryPointCommand(new InitPath()));
    }

    /**
     * Both the shutdown drool and the startup shadow warning depend on this check, which asks the
     * OSGi predicate provider whether any providers are registered.
     */
    private static boolean isDroolAndShadowCheckingAvailable() {
        return OsgiFileDroolPredicateProvider.getInstance().hasProviders();
    }
}
