/*
 * Turns a file's ProjectNodeStatus into the text and icons shown in the project explorer. Instance
 * methods look up the status through a ProjectNodeFactory and fall back to ERROR when there is no
 * manager or the lookup fails. ERROR then maps to the unmanaged text, or to no icon. Static
 * helpers build tooltip text, add on-path wording and append a startup or shutdown suffix, so
 * callers that already hold a status, such as ProjectFileInfoProvider, can use them without an
 * instance.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.cmlinkutils.icon.IconConcatonator;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.StringIcon;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class ProjectFileStatusInfo {

    private final ProjectManager fProjectManager;
    private final ProjectNodeFactory fProjectNodeFactory;

    public ProjectFileStatusInfo(ProjectManager manager) {
        this.fProjectManager = manager;
        this.fProjectNodeFactory = new ProjectNodeFactory(manager);

    }
    
    public String getStatusString(FileSystemEntry fileSystemEntry) {
        ProjectNodeStatus projectNodeStatus = getProjectNodeStatus(fileSystemEntry);
        if (projectNodeStatus == ProjectNodeStatus.ERROR) {
            // ERROR, which getProjectNodeStatus also returns for failed lookups, is shown as the
            // unmanaged text instead of the enum's own string.
            return SlProjectResources.getString("status.unmanaged");
        } else {
            return projectNodeStatus.toString();
        }
    }

    public static Icon getStatusIcon(ProjectNodeStatus projectNodeStatus) {
        if (projectNodeStatus == ProjectNodeStatus.ERROR) {
            // ERROR gets no icon; every other status gets an icon wrapped in a StringIcon together
            // with a single space.
            return null;
        } else {
            Icon icon;
            if (projectNodeStatus == ProjectNodeStatus.ENTRY_POINT) {
                icon = getEntryPointIcon();
            } else {
                icon = SlProjectIcons.getIcon(projectNodeStatus);
            }
            return new StringIcon(icon, " ");
        }
    }

    public Icon getStatusIcon(FileSystemEntry file) {
        return getStatusIcon(getProjectNodeStatus(file));
    }

    /**
     * Builds a new combined icon on each call by joining the in-project icon with the entry point
     * icon.
     */
    private static Icon getEntryPointIcon() {
        final IconConcatonator iconBuilder = new IconConcatonator();
        Icon entryPoint = iconBuilder
                .addIcon(SlProjectIcons.getIcon(ProjectNodeStatus.IN_PROJECT))
                .addIcon(SlProjectIcons.getIcon(ProjectNodeStatus.ENTRY_POINT))
                .generate();
        return entryPoint;
    }

    public static String getToolTip(ProjectNodeStatus fileStatus) {
        if (fileStatus == null) {
            // A null status yields an empty tooltip.
            return "";
        }
        else {
            final String status;
            if(fileStatus == ProjectNodeStatus.ENTRY_POINT) {
                status = SlProjectResources.getString("status.entryPoint.long");
            }
            else {
                status = fileStatus.toString();
            }
            return status;
        }
    }

    /**
     *
     * @param fileStatus the project status description of the file
     * @param startupType the startup type of the file, if any, null otherwise
     * @return the status string based on file status, with startup type details, if applicable.
     */
    @NotNull static String applyStartupType(@NotNull String fileStatus,
                                            @Nullable EntryPointType startupType) {
        // Example: a status text S with STARTUP becomes S followed by a space, an opening
        // parenthesis, the status.startup text and a closing parenthesis. A null type returns S
        // unchanged.
        if (startupType == null) {
            return fileStatus;
        }
        else if (startupType == EntryPointType.STARTUP) {
            return fileStatus + " (" + SlProjectResources.getString("status.startup") + ")";
        }
        else if (startupType == EntryPointType.SHUTDOWN) {
            return fileStatus + " (" + SlProjectResources.getString("status.shutdown") + ")";
        }

        // Reached for any entry point type other than STARTUP or SHUTDOWN, which gets no suffix.
        return fileStatus;
    }

    public static String getToolTip(ProjectNodeStatus status, boolean onPath) {
        String toolTip = getToolTip(status);

        if (onPath) {
            // For NOT_IN_PROJECT the whole tooltip is replaced by one message; any other status is
            // passed as the argument of the status.onPath message.
            if (status == ProjectNodeStatus.NOT_IN_PROJECT) {
                toolTip = SlProjectResources.getString("status.onPathNotInProject");
            } else {
                toolTip = SlProjectResources.getString("status.onPath", toolTip);
            }
        }
        return toolTip;
    }

    public ProjectNodeStatus getProjectNodeStatus(FileSystemEntry fileSystemEntry) {
        // ERROR is the default. It is returned when no manager was given or when the node lookup
        // throws a ProjectException, which is swallowed.
        ProjectNodeStatus status = ProjectNodeStatus.ERROR;
        try {
            if(fProjectManager != null)
                status = fProjectNodeFactory.getProjectNode(fileSystemEntry.getLocation().toFile()).getStatus();
        } catch (ProjectException e) { }
        return status;
    }
}
