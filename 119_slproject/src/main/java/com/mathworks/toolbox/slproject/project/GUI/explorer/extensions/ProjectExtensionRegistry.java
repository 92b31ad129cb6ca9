/*
 * Base class for building an explorer ExtensionRegistry for a project view. createInstance makes a
 * fresh registry, adds two anonymous action providers that strip or disable core actions, and then
 * calls populate. Subclasses extend populate with their own providers. They supply the actions to
 * remove through the abstract method, and may override the lists of actions to hide or to disable
 * for entries that are not real files. The project manager given to subclasses is the management
 * set's manager wrapped in a file-menu cache and then in a weak-reference wrapper.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions;

import com.mathworks.explorer.MatlabCodeFileActionProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mlwidgets.explorer.extensions.basic.BasicTableActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreExternalActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreReadActionProvider;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.RemoveCollapseAllActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.load.OpenActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileInfoProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.FileMenuCachingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.WeaklyReferencedProjectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ProjectExtensionRegistry
{
    /**
     * The doubly wrapped manager built in the constructor, passed to the providers that subclasses
     * create.
     */
    protected final ProjectManager fProjectManager;
    protected final ProjectManagementSet fProjectManagementSet;
    private final Flattenable fFlattenable;
    protected final ViewContext fViewContext;

    protected ProjectExtensionRegistry(ProjectManagementSet projectManagementSet,
                                       Flattenable flattenable,
                                       ViewContext viewContext)
    {
        fProjectManagementSet = projectManagementSet;
        // The management set's manager is wrapped by FileMenuCachingProjectManager.wrap and then
        // by WeaklyReferencedProjectManager. Only the outer wrapper is kept.
        ProjectManager projectManager = fProjectManagementSet.getProjectManager();
        ProjectManager fileMenuCachingProjectManager =
            FileMenuCachingProjectManager.wrap(projectManager);
        fProjectManager = new WeaklyReferencedProjectManager(fileMenuCachingProjectManager);

        fFlattenable = flattenable;
        fViewContext = viewContext;
    }

    /**
     * Copies each info provider from the global explorer registry into this registry. Providers
     * that also implement ActionProvider are registered as action providers too. The fixed project
     * providers are added after that.
     */
    protected void populate(ExtensionRegistry registry)
    {
        final ExplorerExtensionRegistry currentRegistry =
            ExplorerExtensionRegistry.getInstance();
        // The cast through the raw List re-types the returned list in place, without copying it.
        for (final FileInfoProvider fileInfoProvider : (List<FileInfoProvider>) (List) currentRegistry.getInfoProviders())
        {
            registry.addInfoProvider(fileInfoProvider);
            if (fileInfoProvider instanceof ActionProvider)
            {
                registry.addActionProvider((ActionProvider)fileInfoProvider);
            }
        }
        registry.addActionProvider(new MatlabCodeFileActionProvider());
        registry.addInfoProvider(new ProjectFileInfoProvider(fProjectManagementSet));
        // The open provider gets the unwrapped status cache straight from the management set.
        registry.addActionProvider(new OpenActionProvider(fProjectManagementSet.getProjectCMStatusCache(), fViewContext));
        // BasicTableActionProvider is registered by class name, not as an instance.
        registry.addExtension(BasicTableActionProvider.class.getName());
        registry.addActionProvider(new CoreReadActionProvider());
        registry.addActionProvider(new CoreExternalActionProvider());
        registry.addActionProvider(new RemoveCollapseAllActionProvider(fFlattenable));
    }

    /**
     * Each call builds a new registry. The remove and disable providers are added before anything
     * that populate registers.
     */
    public ExtensionRegistry createInstance()
    {
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.clear();
        removeUnwantedItemsFromTheContextMenu(registry);
        disableItemsNotRelevantIfFileDoesNotExist(registry);
        populate(registry);
        return registry;
    }

    /**
     * Subclasses must list the core actions to remove; the provider added in
     * removeUnwantedItemsFromTheContextMenu reads this list.
     */
    abstract protected Collection<CoreActionID> getUnwantedMenuItemsToRemove();

    /**
     * By default nothing is hidden; a new empty list is returned on each call.
     */
    protected Collection<CoreActionID> getMenuItemsToHide() { return new ArrayList<CoreActionID>(); }

    /**
     * Actions that need a real file on disk. Subclasses may override this list.
     */
    protected Collection<CoreActionID> shouldBeDisabledIfTheFileDoesNotExist()
    {
        return Arrays.asList(CoreActionID.OPEN_AS_TEXT,
                             CoreActionID.RUN,
                             CoreActionID.OPEN_OUTSIDE_MATLAB,
                             CoreActionID.SHOW_FOLDER_IN_FILESYSTEM,
                             CoreActionID.LOCATE_ON_DISK,
                             CoreActionID.IMPORT_DATA,
                             CoreActionID.VIEW_HELP);
    }

    private void disableItemsNotRelevantIfFileDoesNotExist(ExtensionRegistry registry)
    {
        registry.addActionProvider(new ActionProvider() {
            // Applies only outside MATLAB Online, and only to a non-null entry whose isReal is
            // false. For such an entry, each listed action is set to never be enabled.
            public boolean isApplicable(FileSystemEntry fileSystemEntry) {
                if(MatlabPlatformUtil.isMatlabOnline()) {
                    return false;
                }
                return fileSystemEntry != null && !fileSystemEntry.isReal();
            }

            public void configureActions(ActionRegistry registry)
            {
                Collection<CoreActionID> toDisable = shouldBeDisabledIfTheFileDoesNotExist();
                for (CoreActionID actionID : toDisable)
                {
                    ActionConfiguration action = registry.getAction(actionID);
                    action.setEnabled(ActionConfiguration.NEVER);
                }
            }
        });
    }

    private void removeUnwantedItemsFromTheContextMenu(ExtensionRegistry registry)
    {
        registry.addActionProvider(new ActionProvider()
        {
            @Override
            public boolean isApplicable(FileSystemEntry fileSystemEntry)
            {
                // Outside MATLAB Online this applies to every entry, including null, so both
                // subclass lists are read again on every configureActions call.
                if(MatlabPlatformUtil.isMatlabOnline()) {
                    return false;
                }
                return true;
            }

            @Override
            public void configureActions(ActionRegistry actionRegistry)
            {
                // Removed actions lose their context menu entry and are disabled as well. Actions
                // in the hide loop below only lose their context menu entry.
                for (CoreActionID actionID : getUnwantedMenuItemsToRemove())
                {
                    ActionConfiguration theActionItem = actionRegistry.getAction(actionID);
                    theActionItem.setVisibleOnContextMenu(ActionConfiguration.NEVER);
                    theActionItem.setEnabled(ActionConfiguration.NEVER);
                }
                for (CoreActionID actionID : getMenuItemsToHide()) {
                    ActionConfiguration theActionItem = actionRegistry.getAction(actionID);
                    theActionItem.setVisibleOnContextMenu(ActionConfiguration.NEVER);
                }
            }
        });
    }
}
