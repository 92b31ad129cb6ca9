/*
 * Registers the project view's explorer extensions: disabling rename, refactoring, dependency and
 * write actions, new-file templates (built-in and OSGi-supplied) and the project context menu.
 * populate runs the base registration first. It then adds some providers directly to the
 * ExtensionRegistry and passes the menu entries through a chained MenuBuilder, which switches
 * between the file-menu and source control sections before one build call registers them. Both
 * source control caches are read once in the constructor and handed to every source control
 * action. The file info provider, the update actions and any custom source control actions are
 * added only when the status cache and its adapter are non-null.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.explorer.RunnableFileInfoProvider;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreWriteActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.ClassMFileTemplate;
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
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.newfile.BlankMFileTemplate;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.newfile.FunctionMFileTemplate;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.newfile.ProjectNewLiveFunctionTemplate;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.newfile.ProjectNewLiveScriptTemplate;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.AddShutdownFile;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.AddStartupFile;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.CreateShortcut;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.EditShortcut;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ExtractConflictMarkers;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ExtractToProjectReferenceMenu;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionAddRecursive;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.RemoveShutdownFile;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.RemoveStartupFile;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.SetAsCurrentFolderMenu;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections.EntryPointRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections.ProjectPathMenuSection;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.run.RefactoringActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.tools.DependencyActionProviderFindDependencies;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.templates.ProjectNewFileTemplate;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiNewFileTemplateProvider;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;

import java.util.Collection;
import java.util.Collections;

/**
 * Project-view specialisation of ProjectExtensionRegistry that adds the file templates, project
 * actions and source control menus on top of the base registration.
 */
public class ProjectViewExtensionRegistry extends ProjectExtensionRegistry {
    /**
     * Source control status cache from the ProjectManagementSet. It may be null, so reach its
     * adapter only after isSourceControlAvailable.
     */
    private final CmStatusCache fCmStatusCache;
    /**
     * Rolled-up status cache; it is only passed to CMFileInfoProvider together with the plain
     * status cache.
     */
    private final RolledUpStatusCache fRolledUpCmStatusCache;

    /**
     * The caches are read after super, so the management set has already been handed to the base
     * class when they are fetched.
     */
    public ProjectViewExtensionRegistry(ProjectManagementSet projectManagementSet, AbstractProjectFileSystem fileSystem, DeferredComponentExceptionHandler exceptionHandler) {
        super(projectManagementSet, fileSystem, exceptionHandler);
        this.fCmStatusCache = projectManagementSet.getProjectCMStatusCache();
        this.fRolledUpCmStatusCache = projectManagementSet.getRolledUpStatusCache();
    }

    /**
     * Builds the full registry. Base providers come first, then direct registrations, then the
     * menu tree, which is registered only at the final build call.
     */
    @Override
    protected void populate(ExtensionRegistry registry) {
        // Runs first so the base class's providers are in place before this class adds or
        // overrides anything.
        super.populate(registry);
        
        // Disable the rename action
        registry.addActionProvider(new DisableRenameActionProvider(this.fProjectManager));
        
        // Uses the full management set and view context rather than only the project manager.
        registry.addActionProvider(new RefactoringActionProvider(this.fProjectManagementSet, this.fViewContext));

        // Core write and runnable-file providers from the shared explorer libraries are registered
        // unchanged, without project wrapping.
        registry.addActionProvider(new CoreWriteActionProvider());
        registry.addActionProvider(new RunnableFileInfoProvider());
        // Blank, live script, function and live function templates each get the project manager
        // and are registered in this order.
        registry.addNewFileTemplate(new BlankMFileTemplate(this.fProjectManager));
        registry.addNewFileTemplate(new ProjectNewLiveScriptTemplate(this.fProjectManager));
        registry.addNewFileTemplate(new FunctionMFileTemplate(this.fProjectManager));
        registry.addNewFileTemplate(new ProjectNewLiveFunctionTemplate(this.fProjectManager));
        // The class template is wrapped in ProjectNewFileTemplate, the same wrapper used for the
        // OSGi templates, so it gains the project manager.
        ClassMFileTemplate classTemplate = new ClassMFileTemplate();
        registry.addNewFileTemplate(new ProjectNewFileTemplate(this.fProjectManager, classTemplate));
        
        // Register the file templates provided through OSGi
        for (NewFileTemplate template : OsgiNewFileTemplateProvider.getInstance().generateTemplates()) {
            // Each OSGi-generated template is wrapped the same way. If the provider yields none,
            // this loop adds nothing.
            registry.addNewFileTemplate(new ProjectNewFileTemplate(this.fProjectManager, template));
        }

        // The find-dependencies action is registered as its own provider, outside the menu
        // builder.
        registry.addActionProvider(
            new DependencyActionProviderFindDependencies(this.fProjectManagementSet, this.fViewContext));

        // Starts the menu builder in the file-menu section and adds the project actions there.
        MenuBuilder fileMenuBuilder = addProjectIntegration(new MenuBuilder(FileMenuActionProvider.MENU_SECTION));
        // These two menus go straight to the registry, not through fileMenuBuilder, so they are
        // not part of the section ordering below.
        registry.addActionProvider(new SetAsCurrentFolderMenu(this.fProjectManagementSet, this.fViewContext));
        registry.addActionProvider(new ExtractToProjectReferenceMenu(this.fProjectManagementSet, this.fViewContext));

        // Each builder call's return value is kept. Later items go into the source control section
        // until the section is switched back.
        fileMenuBuilder = fileMenuBuilder.changeSection(CMActionProvider.MENU_SECTION);
        fileMenuBuilder = addSourceControlIntegration(registry, fileMenuBuilder);
        // Switching back to the file-menu section puts the project path child menu there rather
        // than in the source control section.
        fileMenuBuilder = fileMenuBuilder.changeSection(FileMenuActionProvider.MENU_SECTION);
        fileMenuBuilder = fileMenuBuilder.addItem(new MenuChildMenuItem(new ProjectPathMenuSection(this.fProjectManager, this.fViewContext)));
        // Nothing from fileMenuBuilder reaches the registry until this call, so items added after
        // it would be lost.
        fileMenuBuilder.build(registry);
    }

    /**
     * Adds twelve click items in a fixed order: add, add recursively, startup and shutdown file
     * add and remove, shortcut create and edit, entry point removal, label add and remove, and
     * project removal. Four use the management set; the others use only the project manager.
     */
    private MenuBuilder addProjectIntegration(MenuBuilder builder) {
        return builder.addItem(new MenuClickItem(new ProjectActionAdd(this.fProjectManagementSet, this.fViewContext))).addItem(new MenuClickItem(new ProjectActionAddRecursive(this.fProjectManagementSet, this.fViewContext))).addItem(new MenuClickItem(new AddStartupFile(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new RemoveStartupFile(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new AddShutdownFile(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new RemoveShutdownFile(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new CreateShortcut(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new EditShortcut(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new EntryPointRemove(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new LabelAdd(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new LabelRemove(this.fProjectManager, this.fViewContext))).addItem(new MenuClickItem(new ProjectActionRemove(this.fProjectManagementSet, this.fViewContext)));
    }

    /**
     * Adds the merge action, then the compare submenu, then the source control submenu, and
     * returns the extended builder for the caller to keep.
     */
    private MenuBuilder addSourceControlIntegration(ExtensionRegistry registry, MenuBuilder builder) {
        // The management set's interactor is shared by the two submenus. Only the actions that
        // take it (diff to revision, commit, revert, show log) use it.
        ProjectCMInteractor cmInteractor = this.fProjectManagementSet.getInteractor();
        // The merge action is added with no adapter check, so it sits in the menu even when no
        // source control adapter is present.
        builder = builder.addItem(new MenuClickItem(new CMActionProviderMergeInConflicts(this.fCmStatusCache, this.fProjectManager, this.fViewContext)));
        builder = addComparisonsMenuSection(builder, cmInteractor);
        builder = addSourceControlMenuSection(builder, cmInteractor);
        // The file info provider needs a working status cache, so it is registered only when the
        // cache and its adapter exist. Otherwise files show no source control info from this
        // provider.
        if(isSourceControlAvailable()) {
            registry.addInfoProvider(new CMFileInfoProvider(this.fCmStatusCache, this.fRolledUpCmStatusCache));
        }
        return builder;
    }

    /**
     * Builds the source control submenu in three sections. The first holds commit and, for some
     * adapters, update; the second holds checkout, uncheckout, revert and log; the third holds
     * resolve and conflict-marker extraction. Custom adapter actions, if any, follow in a fourth
     * section.
     */
    private MenuBuilder addSourceControlMenuSection(MenuBuilder builder, ApplicationInteractor interactor){
        FileMenuChildMenuProviderBuilder cmMenuBuilder = newCmMenuBuilder();
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderCommit(this.fCmStatusCache, this.fProjectManager, interactor, this.fViewContext));
        // The && short-circuit means getAdapter is only dereferenced on a non-null cache. For
        // example, an adapter that supports ALTERNATE_UPDATE gets neither Update nor Check for
        // Modifications, and with no adapter both are skipped too.
        if (isSourceControlAvailable() && !this.fCmStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.ALTERNATE_UPDATE)) {
            cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderUpdate(this.fCmStatusCache, this.fProjectManager, this.fViewContext));
            cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderCheckForModifications(this.fCmStatusCache, this.fProjectManager, this.fViewContext));
        }
        // Starts a new section, so the checkout group is separated from the commit and update
        // group.
        cmMenuBuilder = cmMenuBuilder.newSection();
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderCheckout(this.fCmStatusCache, this.fProjectManager, this.fViewContext));
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderUncheckout(this.fCmStatusCache, this.fProjectManager, this.fViewContext));
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderRevert(this.fCmStatusCache, this.fProjectManager, interactor, this.fViewContext));
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderShowLog(this.fCmStatusCache, this.fProjectManager, interactor, this.fViewContext));
        // Separates the conflict-handling actions from the checkout and revert group.
        cmMenuBuilder = cmMenuBuilder.newSection();
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionResolve(this.fCmStatusCache, this.fProjectManager, this.fViewContext));
        cmMenuBuilder = cmMenuBuilder.addItem(new ExtractConflictMarkers(this.fCmStatusCache, this.fProjectManager, this.fViewContext));
        if (isSourceControlAvailable()) {
            // Custom providers come from a factory fed with the same cache, manager and view
            // context. The collection is raw, so its elements are treated as
            // CMActionProviderMenuItem below.
            Collection customProviders = new CMCustomActionProviderFactory(this.fCmStatusCache, this.fProjectManager, this.fViewContext).getActionProviderSet();
            // The new section is opened only when there are custom items, so no empty section is
            // added.
            if (!customProviders.isEmpty()) {
                cmMenuBuilder = cmMenuBuilder.newSection();
                for(CMActionProviderMenuItem item : (Collection<CMActionProviderMenuItem>) customProviders) {
                    cmMenuBuilder.addItem(item);
                }
            }
        }
        // The finished submenu is wrapped as one child item of the outer builder under the
        // revision menu header.
        return builder.addItem(new MenuChildMenuItem(cmMenuBuilder.build()));
    }

    /**
     * Makes a submenu builder headed by RevisionMenuSection. Items added later appear under that
     * header.
     */
    private FileMenuChildMenuProviderBuilder newCmMenuBuilder() {
        return new FileMenuChildMenuProviderBuilder<>(new MenuChildMenuItem(new RevisionMenuSection(this.fCmStatusCache, this.fProjectManager, this.fViewContext)));
    }

    /**
     * Builds the compare submenu with three actions in this order: diff to checked-out, diff to a
     * chosen revision, and diff of the selected files or folders.
     */
    private MenuBuilder addComparisonsMenuSection(MenuBuilder builder, ApplicationInteractor interactor){
        // The CompareMenuSection item serves as the submenu's header, just as RevisionMenuSection
        // does in newCmMenuBuilder.
        FileMenuChildMenuProviderBuilder cmMenuBuilder = new FileMenuChildMenuProviderBuilder<>(new MenuChildMenuItem(new CompareMenuSection(this.fCmStatusCache, this.fProjectManager, this.fViewContext)));
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderDiffToCheckedOut(this.fCmStatusCache, this.fProjectManager, this.fViewContext));
        cmMenuBuilder = cmMenuBuilder.addItem(new CMActionProviderDiffToSpecifiedRevision(this.fCmStatusCache, this.fProjectManager, interactor, this.fViewContext));
        cmMenuBuilder = cmMenuBuilder.addItem(new DiffSelectedFilesFolders(this.fCmStatusCache, this.fProjectManager, this.fViewContext));

        // Adds the built compare submenu as a single child item, ahead of the source control
        // submenu.
        return builder.addItem(new MenuChildMenuItem(cmMenuBuilder.build()));
    }

    /**
     * Returns true only when both the status cache and its adapter are non-null. A null cache
     * short-circuits before getAdapter is called.
     */
    private boolean isSourceControlAvailable() {
        return this.fCmStatusCache != null && this.fCmStatusCache.getAdapter() != null;
    }

    /**
     * Returns an empty, immutable list, so this view hides none of the core menu items.
     */
    @Override
    protected Collection<CoreActionID> getMenuItemsToHide() {
        return Collections.emptyList();
    }

    /**
     * Also returns an empty, immutable list, so no core menu items are removed in this view.
     */
    @Override
    protected Collection<CoreActionID> getUnwantedMenuItemsToRemove() {
        return Collections.emptyList();
    }
}
