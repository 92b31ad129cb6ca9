/*
 * Base class for project file-browser menu items, holding the plumbing a FileMenuActionAdapter
 * needs. A resource id serves as both the key and the localized title. The class also keeps a view
 * context and holds the project manager through a WeaklyReferencedProjectManager. Questions about
 * project membership go to a ProjectFileSystemEntryUtils built on that wrapper. The enabled and
 * visible conditions are always true and accept takes every entry, so subclasses narrow when the
 * item applies by overriding those checks. Running an action goes through a FileMenuActionRunner
 * built from the action and an exception handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectFileSystemEntryUtils;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionRunner;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.FileMenuActionAdapter;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.managers.WeaklyReferencedProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Predicate;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractProjectFileSystemEntryMenuItem implements FileMenuActionAdapter {

    protected final ProjectManager fProjectManager;
    protected final ProjectFileSystemEntryUtils fProjectFileSystemEntryUtils;
    protected final ViewContext fViewContext;
    /**
     * getKey returns this resource key unchanged, and getTitle looks up its localized text.
     */
    protected final String fResouceId;

    protected AbstractProjectFileSystemEntryMenuItem(String resourceId, @NotNull ProjectManager projectManager,
                                                     ViewContext viewContext) {
        fResouceId = resourceId;
        // The wrapper, not the caller's manager, is stored and returned by getProjectManager. The
        // utils below are built on it, so every project query from this item goes through the same
        // wrapper.
        fProjectManager = new WeaklyReferencedProjectManager(projectManager);
        fProjectFileSystemEntryUtils = new ProjectFileSystemEntryUtils(fProjectManager);
        fViewContext = viewContext;
    }

    protected boolean isFileInReferencedProject(FileSystemEntry fileSystemEntry) {
        return fProjectFileSystemEntryUtils.isFileInReferencedProject(fileSystemEntry);
    }

    protected boolean isFileInProject(FileSystemEntry fileSystemEntry) {
        return fProjectFileSystemEntryUtils.isFileInProject(fileSystemEntry);
    }

    protected boolean isFileProjectMetadata(FileSystemEntry fileSystemEntry) {
        return fProjectFileSystemEntryUtils.isFileProjectMetadata(fileSystemEntry);
    }

    protected ProjectNodeStatus getFilesProjectStatus(FileSystemEntry fileSystemEntry) {
        return fProjectFileSystemEntryUtils.getFilesProjectStatus(fileSystemEntry);
    }

    @Override
    public Predicate<ActionInput> createEnabledCondition() {
        // Always enabled and always shown on the context menu, so any narrowing has to come from
        // subclasses.
        return new MenuBuilder.AlwaysTrue();
    }

    @Override
    public Predicate<ActionInput> createVisibleOnContextMenuCondition() {
        return new MenuBuilder.AlwaysTrue();
    }

    @Override
    public String getKey() {
        return fResouceId;
    }

    @Override
    public String getTitle() {
        return SlProjectResources.getString(fResouceId);
    }

    @Override
    public ViewContext getViewContext() {
        return fViewContext;
    }

    @Override
    public ProjectManager getProjectManager() {
        return fProjectManager;
    }

    @Override
    public SelectionMode getSelectionMode() {
        // The selection mode allows several selected entries or the current location.
        return SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION;
    }

    @Override
    public StatusRunnable<ActionInput> getStatusRunnable(FileMenuAction action, ExceptionHandler exceptionHandler) {
        // Each call creates a new runner that pairs the given action with the given exception
        // handler.
        return new FileMenuActionRunner(action, exceptionHandler);
    }

    /**
     * The default filter admits every entry, folders included; subclasses override it to restrict.
     */
    public boolean accept(FileSystemEntry fileSystemEntry) {
        return true;
    }
}
