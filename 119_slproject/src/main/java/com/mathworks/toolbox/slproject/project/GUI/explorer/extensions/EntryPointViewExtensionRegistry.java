/*
 * Sets up the explorer extension registry for a project view of entry points. It keeps the base
 * project setup, then registers providers for running files, renaming, a file-menu section of add
 * and remove actions, and setting an entry point's type, group and icon. Two overrides return
 * fixed lists of core explorer action IDs: one holds Copy alone, the other holds eight creation,
 * editing and navigation actions. The constructor only forwards its three arguments to the
 * superclass, whose inherited fields are used to build every provider.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions;

import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.RenameActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuClickItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ClearEntryPointIcon;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.EntryPointRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.SetEntryPointGroup;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.SetEntryPointIcon;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.SetEntryPointType;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.run.ProjectRunnableFileInfoProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.Arrays;
import java.util.Collection;

public class EntryPointViewExtensionRegistry extends ProjectExtensionRegistry {

    public EntryPointViewExtensionRegistry(final ProjectManagementSet projectManagementSet,
                                           final Flattenable flattenable,
                                           final DeferredComponentExceptionHandler exceptionHandler) {
        super(projectManagementSet, flattenable, exceptionHandler);
    }

    @Override
    protected void populate(ExtensionRegistry registry) {
        // The base registration runs first, so the providers below are added after the inherited
        // ones.
        super.populate(registry);

        // The run-info provider and the icon actions are built from the whole management set,
        // while the rename and type or group actions take only the project manager.
        registry.addActionProvider(new ProjectRunnableFileInfoProvider(fProjectManagementSet, fViewContext));

        registry.addActionProvider(new RenameActionProvider(fProjectManager));

        // The three click items are gathered into the file-menu section, and the final
        // build(registry) call is the step that passes them to the registry. Without it, the items
        // would be created but never registered.
        new MenuBuilder(FileMenuActionProvider.MENU_SECTION)
            .addItem(new MenuClickItem(new ProjectActionAdd(fProjectManagementSet, fViewContext)))
            .addItem(new MenuClickItem(new ProjectActionRemove(fProjectManagementSet, fViewContext)))
            .addItem(new MenuClickItem(new EntryPointRemove(fProjectManager, fViewContext)))
            .build(registry);

        registry.addActionProvider(new SetEntryPointType(fProjectManager, fViewContext));
        registry.addActionProvider(new SetEntryPointGroup(fProjectManager, fViewContext));
        registry.addActionProvider(new SetEntryPointIcon(fProjectManagementSet, fViewContext));
        registry.addActionProvider(new ClearEntryPointIcon(fProjectManagementSet, fViewContext));
    }

    @Override
    protected Collection<CoreActionID> getMenuItemsToHide() {
        // Arrays.asList returns a fixed-size list, so a caller cannot add IDs to it. It can only
        // read or replace the single Copy entry.
        return Arrays.asList(CoreActionID.COPY);
    }

    @Override
    protected Collection<CoreActionID> getUnwantedMenuItemsToRemove() {
        // This lists eight action IDs, with no duplicates and none shared with the Copy list
        // above.
        return Arrays.asList(CoreActionID.NEW_FOLDER,
                             CoreActionID.NEW_FILE_MENU,
                             CoreActionID.DELETE,
                             CoreActionID.CUT,
                             CoreActionID.PASTE,
                             CoreActionID.SHOW_FOLDER_IN_FILESYSTEM,
                             CoreActionID.FIND_FILES,
                             CoreActionID.IMPORT_DATA);
    }
}
