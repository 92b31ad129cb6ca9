/*
 * Configures a file explorer for dependency views on top of the project registry. It strips
 * file-editing and navigation actions from the context menu and hides Copy. It adds source control
 * file info only when a CM status cache with an adapter exists. The static menu section gives the
 * dependency actions defined elsewhere in this package one shared place in the menu.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMFileInfoProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.Arrays;
import java.util.Collection;

public class DependencyExtensionRegistry extends ProjectExtensionRegistry {
    /**
     * A single shared instance, so every action defined with getDependencySection lands in the
     * same menu section.
     */
    private static final MenuSection DEPENDENCY_SECTION = new MenuSection("DEPENDENCY");

    public DependencyExtensionRegistry(ProjectManagementSet pms,
                                       Flattenable currentFolderString,
                                       ViewContext viewContext) {
        super(pms, currentFolderString, viewContext);
    }


    public static MenuSection getDependencySection() {
        return DEPENDENCY_SECTION;
    }

    protected void populate(ExtensionRegistry registry) {
        // The base registration runs first, so the source control info provider is added after the
        // project providers.
        super.populate(registry);

        final CmStatusCache cmStatusCache = fProjectManagementSet.getProjectCMStatusCache();
        // Without a cache, or with a cache but no adapter, there is no source control status to
        // report, and no CM info provider is registered.
        if (cmStatusCache != null && cmStatusCache.getAdapter() != null) {
            registry.addInfoProvider(new CMFileInfoProvider(cmStatusCache, fProjectManagementSet.getRolledUpStatusCache()));
        }
    }

    @Override
    protected Collection<CoreActionID> getUnwantedMenuItemsToRemove() {
        return Arrays.asList(
                CoreActionID.NEW_FOLDER,
                CoreActionID.NEW_FILE_MENU,
                CoreActionID.IMPORT_DATA,
                CoreActionID.DELETE,
                CoreActionID.CUT,
                CoreActionID.PASTE,
                CoreActionID.RENAME,
                CoreActionID.REFRESH,
                CoreActionID.FIND_FILES
        );
    }

    @Override
    protected Collection<CoreActionID> getMenuItemsToHide() {
        // Copy is kept apart from the removed actions above and is only listed as hidden.
        return Arrays.asList(
                CoreActionID.COPY
        );
    }
}
