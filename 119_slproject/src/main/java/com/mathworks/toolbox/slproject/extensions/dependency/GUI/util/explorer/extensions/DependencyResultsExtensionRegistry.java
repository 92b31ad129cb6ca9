/*
 * Builds the explorer context menu for dependency analysis results. populate reads the dependency
 * manager, problem manager, transfer registry and graph filter container from the view set and
 * lets the parent register its providers. It then adds providers for running files, three kinds of
 * dependency search, project and label actions, source control submenus, external-dependency
 * marking and export. Menu items are gathered through a builder chain whose section is switched to
 * the source control section for the CM submenus and back to the file menu section before build
 * registers it. Source control items appear only when a CM status cache with an adapter exists.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.explorer.RunnableFileInfoProvider;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AllDependenciesAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.DownstreamAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.UpstreamAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderCheckForModifications;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderCheckout;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderCommit;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderDiffToCheckedOut;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderDiffToSpecifiedRevision;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderRevert;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderShowLog;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderUncheckout;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderUpdate;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionResolve;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.DiffSelectedFilesFolders;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.sections.CompareMenuSection;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.sections.RevisionMenuSection;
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
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;

public class DependencyResultsExtensionRegistry extends DependencyExtensionRegistry {
    /**
     * Source of the dependency manager, problem manager, filter container and project management
     * set that populate uses.
     */
    private final DependencyViewSet fViewSet;

    public DependencyResultsExtensionRegistry(DependencyViewSet viewSet,
                                              Flattenable currentFolderString,
                                              ViewContext viewContext) {
        // The project management set comes from the view set, so the parent registry and these
        // results actions read the same project state.
        super(viewSet.getProjectManagementSet(), currentFolderString, viewContext);
        fViewSet = viewSet;
    }


    protected void populate(ExtensionRegistry registry) {
        final DependencyManager dependencyManager = fViewSet.getDependencyManager();
        final ProblemManager problemManager = fViewSet.getProblemManager();
        final TransferRegistry fileTransferRegistry = fViewSet.getProjectManagementSet().getFileTransferRegistry();
        // The filter container of the graph view, shared by all three find providers below.
        final FilterContainer filterContainer = fViewSet.getGraphFilterContainer().getViewContainer();
        // Parent registration comes before the results-specific providers, so these are added
        // after the project providers and the CM info provider.
        super.populate(registry);
        registry.addActionProvider(new RunnableFileInfoProvider());
        // The three find providers differ only in resource key and analysis type: findDependencies
        // pairs with all dependencies, findImpact with upstream, and findRequired with downstream.
        registry.addActionProvider(new FindDependenciesActionProvider("menu.findDependencies", dependencyManager, new AllDependenciesAnalysisType(), filterContainer));
        registry.addActionProvider(new FindDependenciesActionProvider("menu.findImpact", dependencyManager, new UpstreamAnalysisType(), filterContainer));
        registry.addActionProvider(new FindDependenciesActionProvider("menu.findRequired", dependencyManager, new DownstreamAnalysisType(), filterContainer));
        MenuBuilder actionProviderBuilder = new MenuBuilder(FileMenuActionProvider.MENU_SECTION);
        // Each builder call's return value is reassigned and carried forward, so later steps
        // always continue from the builder returned by the previous step.
        actionProviderBuilder = addProjectMenuItems(actionProviderBuilder);
        final CmStatusCache cmStatusCache = fViewSet.getProjectManagementSet().getProjectCMStatusCache();
        // The same check as the parent's info provider. The source control submenus need both a
        // cache and an adapter, since addSourceControlMenuItems queries the adapter's features.
        if (cmStatusCache != null && cmStatusCache.getAdapter() != null) {
            actionProviderBuilder = addSourceControlMenuItems(cmStatusCache, actionProviderBuilder.changeSection(CMActionProvider.MENU_SECTION));
            // Switching back means the build below, and any item added after this point, use the
            // file menu section.
            actionProviderBuilder = actionProviderBuilder.changeSection(FileMenuActionProvider.MENU_SECTION);
        }
        // build registers the whole chain of project and source control items into the registry in
        // one step.
        actionProviderBuilder.build(registry);
        // The dependency manager serves as the graph container for mapping selections to vertices.
        // The view context is the handler for any ProjectException these actions raise.
        registry.addActionProvider(new ExternalDependency.AddAction(dependencyManager, problemManager, fViewContext));
        registry.addActionProvider(new ExternalDependency.RemoveAction(dependencyManager, problemManager, fViewContext));

        // Export uses the transfer registry exposed by the project management set, again with the
        // dependency manager as the graph container.
        registry.addActionProvider(new ExportMenuProvider(dependencyManager, fileTransferRegistry));
    }

    /**
     * Adds five clickable items in a fixed order: add to project, remove from project, add
     * recursively, add label and remove label. The three project actions act on the project
     * management set and the two label actions act on the project manager.
     */
    private MenuBuilder addProjectMenuItems(MenuBuilder menuBuilder) {
        menuBuilder = menuBuilder.addItem(new MenuClickItem(new ProjectActionAdd(fProjectManagementSet, fViewContext)));
        menuBuilder = menuBuilder.addItem(new MenuClickItem(new ProjectActionRemove(fProjectManagementSet, fViewContext)));
        menuBuilder = menuBuilder.addItem(new MenuClickItem(new ProjectActionAddRecursive(fProjectManagementSet, fViewContext)));
        menuBuilder = menuBuilder.addItem(new MenuClickItem(new LabelAdd(fProjectManager, fViewContext)));
        menuBuilder = menuBuilder.addItem(new MenuClickItem(new LabelRemove(fProjectManager, fViewContext)));
        return menuBuilder;
    }

    /**
     * Builds two submenus in the source control section, Compare and then Revision, and returns
     * the builder switched back to the file menu section. Precondition: cmStatusCache has a
     * non-null adapter, because its features are queried below.
     */
    private MenuBuilder addSourceControlMenuItems(CmStatusCache cmStatusCache, MenuBuilder menuBuilder) {

        // One interactor is shared by the actions that need one: diff to a specified revision,
        // commit, revert and show log.
        final ProjectCMInteractor interactor = fProjectManagementSet.getInteractor();
        menuBuilder = menuBuilder.changeSection(CMActionProvider.MENU_SECTION);
        FileMenuChildMenuProviderBuilder compareBuilder;

        // The CompareMenuSection item heads the submenu, and the three diff actions added next
        // become its children.
        compareBuilder = new FileMenuChildMenuProviderBuilder(new MenuChildMenuItem(new CompareMenuSection(cmStatusCache, fProjectManager, fViewContext)));
        compareBuilder = compareBuilder.addItem(new CMActionProviderDiffToCheckedOut(cmStatusCache, fProjectManager, fViewContext));
        compareBuilder = compareBuilder.addItem(new CMActionProviderDiffToSpecifiedRevision(cmStatusCache, fProjectManager, interactor, fViewContext));
        compareBuilder = compareBuilder.addItem(new DiffSelectedFilesFolders(cmStatusCache, fProjectManager, fViewContext));

        // The compare child builder is finished before the revision one starts, so Compare sits
        // above Revision in the menu.
        menuBuilder = menuBuilder.addItem(new MenuChildMenuItem(compareBuilder.build()));


        FileMenuChildMenuProviderBuilder revisionBuilder = new FileMenuChildMenuProviderBuilder(new MenuChildMenuItem(new RevisionMenuSection(cmStatusCache, fProjectManager, fViewContext)));
        revisionBuilder = revisionBuilder.addItem(new CMActionProviderCommit(cmStatusCache, fProjectManager, interactor, fViewContext));

        // Adapters with their own update mechanism don't get the generic update actions
        if (!cmStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.ALTERNATE_UPDATE)) {
            revisionBuilder = revisionBuilder.addItem(new CMActionProviderUpdate(cmStatusCache, fProjectManager, fViewContext));
            revisionBuilder = revisionBuilder.addItem(new CMActionProviderCheckForModifications(cmStatusCache, fProjectManager, fViewContext));
        }

        // Starts a new group after commit and the optional update actions.
        revisionBuilder = revisionBuilder.newSection();

        FileMenuChildMenuProviderBuilder revisionBuilder2;
        // revisionBuilder2 continues from revisionBuilder, so the built submenu still holds Commit
        // and any update items, followed by checkout, uncheckout, revert and show log.
        revisionBuilder2 = revisionBuilder.addItem(new CMActionProviderCheckout(cmStatusCache, fProjectManager, fViewContext));
        revisionBuilder2 = revisionBuilder2.addItem(new CMActionProviderUncheckout(cmStatusCache, fProjectManager, fViewContext));
        revisionBuilder2 = revisionBuilder2.addItem(new CMActionProviderRevert(cmStatusCache, fProjectManager, interactor, fViewContext));
        revisionBuilder2 = revisionBuilder2.addItem(new CMActionProviderShowLog(cmStatusCache, fProjectManager, interactor, fViewContext));
        // A further group holds the conflict tools, resolve and extract conflict markers.
        revisionBuilder2 = revisionBuilder2.newSection();
        revisionBuilder2 = revisionBuilder2.addItem(new CMActionResolve(cmStatusCache, fProjectManager, fViewContext));
        revisionBuilder2 = revisionBuilder2.addItem(new ExtractConflictMarkers(cmStatusCache, fProjectManager, fViewContext));

        // Only the final builder is built. The result is one Revision submenu with three groups,
        // where the first group has Commit, Update and Check for Modifications if the adapter
        // lacks ALTERNATE_UPDATE and Commit alone otherwise.
        menuBuilder = menuBuilder.addItem(new MenuChildMenuItem(revisionBuilder2.build()));
        menuBuilder = menuBuilder.changeSection(FileMenuActionProvider.MENU_SECTION);
        return menuBuilder;
    }
}
