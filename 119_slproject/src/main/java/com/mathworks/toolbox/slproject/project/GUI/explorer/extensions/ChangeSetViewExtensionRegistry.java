/*
 * Builds the explorer extension registry for a change-set view of a project, on top of the
 * providers the base class registers. It disables rename and adds a file-menu section with project
 * add, recursive add, remove and label actions. Only when a source-control status cache with an
 * adapter exists, it also adds a source-control section with compare and revision submenus, plus a
 * file info provider. Menu items are collected through MenuBuilder chains, where changeSection
 * chooses the section that later items go into. A single build call at the end writes everything
 * into the registry. The constructor captures both status caches, and populate is then driven by
 * the base class's createInstance.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMFileInfoProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderCheckForModifications;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderCheckout;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderCommit;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderDiffToCheckedOut;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderDiffToSpecifiedRevision;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderMergeInConflicts;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderRevert;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderShowLog;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderUncheckout;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderUpdate;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionResolve;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.DiffSelectedFilesFolders;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.custom.CMCustomActionProviderFactory;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.sections.CompareMenuSection;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.sections.RevisionMenuSection;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.DisableRenameActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.FileMenuChildMenuProviderBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuChildMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuClickItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ExtractConflictMarkers;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionAddRecursive;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;

import java.util.Arrays;
import java.util.Collection;

public class ChangeSetViewExtensionRegistry extends ProjectExtensionRegistry
{
    /**
     * Status cache taken from the management set. If it is null or has no adapter, no
     * source-control menu items and no CM file info provider are added.
     */
    private final CmStatusCache fCmStatusCache;
    /**
     * Rolled-up status cache, used only by the CMFileInfoProvider registered in the source-control
     * branch.
     */
    private final RolledUpStatusCache fRolledUpStatusCache;

    public ChangeSetViewExtensionRegistry(ProjectManagementSet projectManagementSet,
                                          Flattenable flattenable,
                                          DeferredComponentExceptionHandler viewContext)
    {
        super(projectManagementSet, flattenable, viewContext);

        fCmStatusCache = projectManagementSet.getProjectCMStatusCache();
        fRolledUpStatusCache = projectManagementSet.getRolledUpStatusCache();

        projectManagementSet.getRolledUpStatusCache();
    }

    /**
     * Calls the base populate first, so the shared info and action providers are registered before
     * this view's own additions.
     */
    @Override
    protected void populate(ExtensionRegistry registry)
    {
        super.populate(registry);

        registry.addActionProvider(new DisableRenameActionProvider(fProjectManager));

        // The main builder starts in the file menu section. The three project actions take the
        // management set, and the two label actions take the wrapped project manager inherited
        // from the base class.
        MenuBuilder mainBuilder = new MenuBuilder(FileMenuActionProvider.MENU_SECTION)
            .addItem(new MenuClickItem(new ProjectActionAdd(fProjectManagementSet, fViewContext)))
            .addItem(new MenuClickItem(new ProjectActionAddRecursive(fProjectManagementSet, fViewContext)))
            .addItem(new MenuClickItem(new ProjectActionRemove(fProjectManagementSet, fViewContext)))
            .addItem(new MenuClickItem(new LabelAdd(fProjectManager, fViewContext)))
            .addItem(new MenuClickItem(new LabelRemove(fProjectManager, fViewContext)));

        // Both checks are required because the adapter is queried below for supported features.
        // Without an adapter, the whole source-control part is skipped, including the file info
        // provider, and only the project and label items are built.
        if (fCmStatusCache != null && fCmStatusCache.getAdapter() != null) {
            // One interactor is shared by the diff-to-revision, commit, revert and show-log
            // actions.
            ProjectCMInteractor projectCMInteractor = fProjectManagementSet.getInteractor();

            // changeSection returns a builder that puts later items in the source-control section.
            // Merge-in-conflicts sits directly in that section, not in a submenu.
            MenuBuilder builder = mainBuilder.changeSection(CMActionProvider.MENU_SECTION)
                .addItem(new MenuClickItem(new CMActionProviderMergeInConflicts(fCmStatusCache, fProjectManager, fViewContext)));

            // Compare submenu: a CompareMenuSection item heads it, and the three diff actions are
            // appended in this order. build turns the whole submenu into one child item of the
            // section.
            FileMenuChildMenuProviderBuilder childMenu =
                new FileMenuChildMenuProviderBuilder(new MenuChildMenuItem(new CompareMenuSection(fCmStatusCache, fProjectManager, fViewContext)))
                    .addItem(new CMActionProviderDiffToCheckedOut(fCmStatusCache, fProjectManager, fViewContext))
                    .addItem(new CMActionProviderDiffToSpecifiedRevision(fCmStatusCache, fProjectManager, projectCMInteractor, fViewContext))
                    .addItem(new DiffSelectedFilesFolders(fCmStatusCache, fProjectManager, fViewContext));

            builder = builder.addItem(new MenuChildMenuItem(childMenu.build()));

            // childMenu is reused for the revision submenu, which always starts with commit.
            childMenu = new FileMenuChildMenuProviderBuilder(new MenuChildMenuItem(new RevisionMenuSection(fCmStatusCache, fProjectManager, fViewContext)))
                .addItem(new CMActionProviderCommit(fCmStatusCache, fProjectManager, projectCMInteractor, fViewContext));

            // Update and check-for-modifications are added only when the adapter does not support
            // ALTERNATE_UPDATE. Otherwise the submenu goes straight from commit to the checkout
            // group.
            if (!fCmStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.ALTERNATE_UPDATE)) {
                childMenu = childMenu.addItem(new CMActionProviderUpdate(fCmStatusCache, fProjectManager, fViewContext))
                    .addItem(new CMActionProviderCheckForModifications(fCmStatusCache, fProjectManager, fViewContext));
            }

            // Each newSection starts a new group in the submenu. The first group holds checkout,
            // uncheckout, revert and show log; the second holds resolve and conflict-marker
            // extraction.
            childMenu = childMenu.newSection()
                .addItem(new CMActionProviderCheckout(fCmStatusCache, fProjectManager, fViewContext))
                .addItem(new CMActionProviderUncheckout(fCmStatusCache, fProjectManager, fViewContext))
                .addItem(new CMActionProviderRevert(fCmStatusCache, fProjectManager, projectCMInteractor, fViewContext))
                .addItem(new CMActionProviderShowLog(fCmStatusCache, fProjectManager, projectCMInteractor, fViewContext))
                .newSection()
                .addItem(new CMActionResolve(fCmStatusCache, fProjectManager, fViewContext))
                .addItem(new ExtractConflictMarkers(fCmStatusCache, fProjectManager, fViewContext));

            // Custom actions come from CMCustomActionProviderFactory. An empty set adds nothing,
            // while a non-empty one is appended after all built-in items.
            Collection<CMActionProviderMenuItem> customActionProviders =
                    new CMCustomActionProviderFactory(fCmStatusCache, fProjectManager, fViewContext)
                                      .getActionProviderSet();
            if (!customActionProviders.isEmpty()) {

                childMenu.newSection();
                // The loop keeps the builder returned by each addItem, so every custom provider
                // lands in the same revision submenu.
                for(CMActionProviderMenuItem actionProvider : customActionProviders) {
                    childMenu = childMenu.addItem(actionProvider);
                }
            }

            // After the revision submenu is added, the builder switches back to the file menu
            // section. It is then stored in mainBuilder, so the single build call below covers
            // both sections.
            builder = builder.addItem(new MenuChildMenuItem(childMenu.build()))
                .changeSection(FileMenuActionProvider.MENU_SECTION);
            mainBuilder = builder;

            // Registered only in the source-control branch; the provider combines per-file status
            // with the rolled-up status.
            registry.addInfoProvider(new CMFileInfoProvider(fCmStatusCache, fRolledUpStatusCache));
        }

        // One build call registers every collected item, whether or not the source-control branch
        // ran.
        mainBuilder.build(registry);
    }


    /**
     * Seven core actions that the base class's provider both hides from the context menu and
     * disables in this view, except in MATLAB Online.
     */
    protected Collection<CoreActionID> getUnwantedMenuItemsToRemove()
    {
        return Arrays.asList(CoreActionID.NEW_FOLDER, CoreActionID.NEW_FILE_MENU, CoreActionID.DELETE, CoreActionID.CUT, CoreActionID.PASTE, CoreActionID.SHOW_FOLDER_IN_FILESYSTEM, CoreActionID.FIND_FILES);
    }

    @Override
    protected Collection<CoreActionID> getMenuItemsToHide()
    {
        // Copy is only hidden from the context menu and keeps its enabled setting, unlike the
        // removed actions above.
        return Arrays.asList(CoreActionID.COPY);
    }
}
