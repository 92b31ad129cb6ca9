/*
 * Attaches two lazily computed string decorations to every explorer entry: a project status text
 * and a file description. configureDecorations registers one retriever of each kind per file, and
 * when run each computes its string and passes it straight to the handler. The status text
 * combines three things, formatted by ProjectFileStatusInfo: the cached node status (read without
 * triggering an update), whether the file is a path reference, and any entry point type. Lookup
 * failures fall back to an empty description, or to a status text without the path or entry point
 * details.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project;

import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.CachingFileSystemEntryConverter;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.info.GenericFileDescriber;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;

import java.io.File;

public class ProjectFileInfoProvider implements FileInfoProvider {
    /**
     * These are the decoration keys under which the status text and the file description are set
     * for each file.
     */
    public static final FileDecoration<String> PROJECT_STATUS_DECORATOR = new FileDecoration<>("Project-file-status");
    public static final FileDecoration<String> FILE_NAME_DECORATOR = new FileDecoration<>("Project-file-name");
    private final GenericFileDescriber fFileDescriber;
    private final CachingFileSystemEntryConverter<ProjectNodeStatus> fCachedNodeStatusConverted;
    private final FolderReferenceManager fPathManager;
    private final EntryPointManager fEntryPointManager;

    public ProjectFileInfoProvider(ProjectManagementSet projectManagementSet) {
        // Node status is read from the set's shared caching converter rather than looked up per
        // file here.
        this.fCachedNodeStatusConverted = projectManagementSet.getCachedConverterSet().getNodeStatusConverter();
        final ProjectManager projectManager = projectManagementSet.getProjectManager();
        this.fFileDescriber = projectManager.getFileDescriber();
        this.fPathManager = projectManager.getProjectPathManager();
        this.fEntryPointManager = projectManager.getEntryPointManager();
    }

    /**
     * Every entry gets decorations, including entries outside the project.
     */
    public boolean isApplicable(FileSystemEntry file) {
        return true;
    }

    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
        decorators.set(PROJECT_STATUS_DECORATOR, new StatusRetriever(file));
        decorators.set(FILE_NAME_DECORATOR, new FileInfoRetriever(file));
    }

    private class FileInfoRetriever implements DeferrableRetriever<String>{
        private final FileSystemEntry fFile;

        @SuppressWarnings({"WeakerAccess"})
        FileInfoRetriever(FileSystemEntry file) {
            this.fFile = file;
        }

        /**
         * onCancelled is not used; the handler runs once, receiving an empty string when the
         * describer throws.
         */
        public void run(ParameterRunnable<String> handler, Runnable onCancelled) {
            String description = "";
            try {
                description = fFileDescriber.getDescriptionFor(fFile.getLocation().toFile());
            } catch (ProjectException ignored) {
                // the description stays empty
            }
            handler.run(description);
        }
    }

    private class StatusRetriever implements DeferrableRetriever<String>{
        private final FileSystemEntry fFile;

        @SuppressWarnings({"WeakerAccess"})
        StatusRetriever(FileSystemEntry file) {
            fFile = file;
        }

        public void run(ParameterRunnable<String> handler, Runnable onCancelled) {
            // Starts as null, so a failure before the entry point lookup leaves the text without a
            // startup or shutdown suffix.
            EntryPointType entryPointType = null;
            boolean onPath;
            try {
                File file = fFile.getLocation().toFile();
                onPath = fPathManager.isReference(file);
                EntryPoint entryPoint = fEntryPointManager.getEntryPoint(file);
                entryPointType = entryPoint == null ? null : entryPoint.getType();
            } catch (ProjectException e) {
                ProjectExceptionHandler.logException(e);
                // Assigned here so onPath is definitely set. A failure in the entry point lookup
                // after isReference returned true therefore also drops the on-path wording.
                onPath = false;
            }

            // Example: with a cached IN_PROJECT status and onPath true, the tooltip is the
            // status.onPath text formatted around IN_PROJECT's string. A STARTUP entry point then
            // appends the status.startup text in parentheses.
            handler.run(ProjectFileStatusInfo.applyStartupType(ProjectFileStatusInfo.getToolTip(fCachedNodeStatusConverted.convertWithoutTriggeringAnUpdate(fFile), onPath), entryPointType));
        }
    }
}
