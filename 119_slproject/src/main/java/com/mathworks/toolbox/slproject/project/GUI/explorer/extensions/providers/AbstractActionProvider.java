package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectFileSystemEntryUtils;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Predicate;

import java.util.List;

/**
 * Partial implementation of the {@code ActionProvider} interface, which manages
 * and runs a single {@code Action}.  This abstract {@code ActionProvider}
 * defines the {@code Action} in the {@code ActionRegistry} when
 * {@link ActionProvider#configureActions(ActionRegistry)} is called.
 * <p>
 * In addition to storing the {@code MenuSection}, {@code id}, {@code name},
 * and {@code Enabled} properties for the {@code Action}, the subclass for the
 * concrete {@code Action} should provide the {@code Action} object used by the
 * provider.  (See {@link #createAction()}.)
 * </p>
 * <p>
 * Subclasses may override {@link #isApplicable(FileSystemEntry)} to return
 * {@code true} when the {@code Action} should be applied to the file system
 * entry; the default implementation always returns {@code false}.
 * Subclasses may also override {@link #createEnabledCondition()} to
 * determine the conditions on which the {@code Action} should be
 * enabled. By default, the {@code Action} is always enabled.
 * </p>
 */
public abstract class AbstractActionProvider implements ActionProvider
{
    /**
     * Metadata object that describes the menu section containing the
     * {@code Action}, and its {@code id} and the {@code name} properties.
     */
    protected ActionDefinition fActionDefinition;

    /** Functions for retrieving information about the file system entries. */
    protected final ProjectFileSystemEntryUtils fProjectFileSystemEntryUtils;

    /** Context in which the {@code Action} is run. */
    protected final ViewContext fViewContext;
    
    /** API used to access underlying model objects. */
    protected final ProjectManagementSet fProjectManagementSet;
    
    protected final ProjectManager fProjectManager;    

    /** The menu section containing the {@code Action}. */
    protected final MenuSection fMenuSection;

    /**
     * Initialize a {@code AbstractActionProvider}.
     *
     * @param section the menu section for the {@code Action}
     * @param id the programmatic identifier for the new {@code Action}
     * @param projectManagementSet connection to underlying model objects
     * @param context the {@code ViewContext} in which this new {@code Action}
     *        will be run
     */
    protected AbstractActionProvider(
            MenuSection section,
            String id,
            ProjectManagementSet projectManagementSet,
            ViewContext context )
    {
    	this.fProjectManagementSet = projectManagementSet;
    	// The project manager is read from the management set, so projectManagementSet must not be
    	// null, and it has to be assigned before the entry utilities are built on it.
    	this.fProjectManager = fProjectManagementSet.getProjectManager();
        this.fProjectFileSystemEntryUtils = new ProjectFileSystemEntryUtils( fProjectManager );
        fMenuSection = section;
        // create(id) reads fMenuSection, so the section must be assigned first. Overrides of
        // create or getName run here, before any subclass field is initialised.
        fActionDefinition = create(id);
        fViewContext = context;
    }

    /**
     * configureActions reads fActionDefinition when it is called, so a reset only affects
     * registries configured afterwards.
     */
    protected void resetActionDefinition(String id)
    {
        fActionDefinition = create(id);
    }

    protected ActionDefinition create(String id)
    {
        return new ActionDefinition(id, fMenuSection, getName(id), null);
    }

    /**
     * The id doubles as the resource key for the menu label.
     */
    protected String getName(String id)
    {
        return SlProjectResources.getString(id);
    }

    /**
     * Builds a new action and runner on every call. fViewContext also serves as the runner's
     * exception handler. The action runs on a multiple selection or, with nothing selected, on the
     * current location.
     */
    public void configureActions(ActionRegistry registry)
    {
        final FileMenuAction action = createAction();
        final FileMenuActionRunner runner = new FileMenuActionRunner(action, fViewContext);

        final ActionConfiguration config = registry.defineAction(fActionDefinition);
        config.setCode(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, runner);

        Predicate<ActionInput> enabledCondition = createEnabledCondition();
        config.setEnabled(enabledCondition);
        // The context-menu visibility filter is installed only when a subclass overrides the
        // enabled condition. With the default condition, visibility keeps the registry's default.
        if(!(enabledCondition instanceof AlwaysTrue)) {
            config.setVisibleOnContextMenu(new TrueIfApplicable());
        }
    }

    /** The {@code enabled} condition for the action. */
    protected Predicate<ActionInput> createEnabledCondition()
    {
        return new AlwaysTrue();
    }

    /**
     * Visible only when every selected entry is applicable. An empty selection (the current
     * location) asks isApplicable(null), so overrides must accept null.
     */
    private class TrueIfApplicable implements Predicate<ActionInput>
    {
        public boolean accept(ActionInput input)
        {
            List<FileSystemEntry> selection = input.getSelection();
            if (selection.isEmpty()) {
                return isApplicable(null);
            }

            for (FileSystemEntry entry : selection) {
                if (!isApplicable(entry)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * configureActions tests for this type to recognise the default condition. It is private, so
     * subclasses cannot return it.
     */
    private static class AlwaysTrue implements Predicate<ActionInput>
    {
        public boolean accept(ActionInput input)
        {
            return true;
        }
    }

    /** Is the {@code Action} visible on the context menu? */
    public boolean isApplicable(FileSystemEntry fileEntry)
    {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        
        return false;
    }
    
    /**
     * These helpers delegate to utilities bound to this provider's project manager.
     */
    protected boolean isFileInReferencedProject( FileSystemEntry fileEntry )
    {
    	return fProjectFileSystemEntryUtils.isFileInReferencedProject( fileEntry );
    }

    protected boolean isFileInProject( FileSystemEntry fileEntry )
    {
    	return fProjectFileSystemEntryUtils.isFileInProject( fileEntry );
    }
    
    protected boolean isFileProjectMetadata( FileSystemEntry fileEntry )
    {
    	return fProjectFileSystemEntryUtils.isFileProjectMetadata( fileEntry );
    }

    protected ProjectNodeStatus getFilesProjectStatus( FileSystemEntry fileEntry )
    {
    	return fProjectFileSystemEntryUtils.getFilesProjectStatus( fileEntry );
    }

    /**  Factory function for the {@code Action} performed by the provider. */
    protected abstract FileMenuAction createAction();
}
