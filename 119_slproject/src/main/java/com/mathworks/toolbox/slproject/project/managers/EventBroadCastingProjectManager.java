/*
 * Wraps a ProjectManager so that changes made through it are reported to registered
 * ProjectEventsListener instances. Each mutating override first calls the superclass and then
 * builds an anonymous ListenerAction, which it hands to the shared ListenerSet to run against its
 * listeners. Sub-managers, categories, file labels and export profiles returned by getters are
 * wrapped in inner decorators that fire their own events through the same ListenerSet. Nothing
 * here catches ProjectException, so when the delegated call throws, no event is sent. The one
 * exception is refresh, which sends its event in a finally block.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileDecorator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManagerDecorator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileSpecification;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManager;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabelDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelSimple;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerDecorator;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManagerDecorator;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManagerDecorator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Extends ProjectManagerDecorator, so any method not overridden below goes straight to the
 * superclass without firing an event.
 */
public class EventBroadCastingProjectManager extends ProjectManagerDecorator {

    /**
     * The single listener registry, shared by this manager and every inner wrapper it creates. The
     * inner classes reach it through runOnEachListener on the enclosing instance.
     */
    private final ListenerSet fListenerSet;

    public EventBroadCastingProjectManager(ProjectManager innerProjectManager) {
        super(innerProjectManager);
        // Each decorator instance gets its own ListenerSet, so two decorators around the same
        // inner manager keep separate listeners.
        fListenerSet = new ListenerSet();
    }


    /**
     * Registers only in this decorator's set. super.addListener is never called, so the inner
     * manager is not told about the listener.
     */
    @Override
    public void addListener(ProjectEventsListener listener) { fListenerSet.addListener(listener); }

    /**
     * Mirrors addListener: the listener is removed only from this decorator's set.
     */
    @Override
    public void removeListener(ProjectEventsListener listener) { fListenerSet.removeListener(listener); }

    /**
     * Not an override of the manager API. It clears this decorator's set only.
     */
    public void removeAllListeners() {
        fListenerSet.removeAllListeners();
    }

    // Events Management ------------------------------------------------------------------------------------------

    private void runOnEachListener(final ListenerAction action) {
        // Every dispatch method, both in this class and in the inner wrappers, funnels through
        // here, so how actions reach listeners can be changed in one place.
        fListenerSet.runOnEachListener(action);
    }

    /**
     * Shared by all five mutating methods of EventBroadcastingEntryPointManager. The event carries
     * no detail, so listeners must re-read the entry points themselves.
     */
    private void dispatchEntryPointUpdatedEvent() {
        runOnEachListener(new ListenerAction() {
            @Override
            public void run(ProjectEventsListener listener) {
                listener.entryPointsChanged();
            }
        });
    }

    /**
     * The event fires only after super.touch returns normally. Listeners receive the caller's own
     * collection behind an unmodifiable view.
     */
    @Override
    public void touch(Collection<File> filesToTouch) {
        super.touch(filesToTouch);
        dispatchFileListUpdatedEvent(filesToTouch);
    }

    private void dispatchFileListUpdatedEvent(final Collection<File> changedFiles) {
        // This is an unmodifiable view, not a copy. Listeners cannot add or remove through it, but
        // later changes the owner makes to changedFiles stay visible to them.
        final Collection<File> immutableFiles = Collections.unmodifiableCollection(changedFiles);
        runOnEachListener(new ListenerAction() {
            @Override
            public void run(ProjectEventsListener listener) {
                listener.fileListUpdated(immutableFiles);
            }
        });
    }

    /**
     * Listeners receive the configuration object that was passed to setProjectConfiguration, not
     * one re-read from the inner manager.
     */
    private void dispatchProjectConfigurationModifiedEvent(final ProjectConfiguration projectConfiguration) {
        runOnEachListener(new ListenerAction() {
            @Override
            public void run(ProjectEventsListener listener) {
                listener.configurationChanged(projectConfiguration);
            }
        });
    }

    private void dispatchMetadataModificationEvent(final ExtensionCategory category) {
        runOnEachListener(new ListenerAction() {
            @Override
            public void run(ProjectEventsListener listener) {
                listener.extensionMetadataUpdated(category);
            }
        });
    }

    /**
     * Used only by refresh. Listeners get no detail about what changed.
     */
    private void dispatchMetadataUpdateEvent() {
        runOnEachListener(new ListenerAction() {
            @Override
            public void run(ProjectEventsListener listener) {
                listener.metadataChanged();
            }
        });
    }

    private void dispatchNameChangeEvent() {
        runOnEachListener(new ListenerAction() {
            @Override
            public void run(ProjectEventsListener listener) {
                listener.nameChanged();
            }
        });
    }

    /**
     * Unlike dispatchFileListUpdatedEvent, this passes the collection to listeners as it is,
     * without an unmodifiable wrapper.
     */
    private void dispatchFileLabelUpdateEvent(final Collection<File> files) {
        runOnEachListener(new ListenerAction() {
            @Override
            public void run(ProjectEventsListener listener) {
                listener.fileLabelsChanged(files);
            }
        });
    }

    // Project Manager API -----------------------------------------------------------------------------------------

    @Override
    public void setExtensionMetadataMetadata(ExtensionMetadata data) throws ProjectException {
        // data is dereferenced only after the superclass call. The event carries just its
        // extension category, not the metadata itself.
        super.setExtensionMetadataMetadata(data);
        dispatchMetadataModificationEvent(data.getExtensionCategory());
    }

    @Override
    public void move(File oldPMRelativePath, File newPMRelativePath, ProjectManager.Attribute... attributes) throws ProjectException {
        // Affected files are listed in this order: the old path, the new path, then the children
        // listed under the old folder, then the children listed under the new folder. A path can
        // therefore appear more than once.
        final Collection<File> affectedFiles = new ArrayList<File>();
        affectedFiles.add(oldPMRelativePath);
        affectedFiles.add(newPMRelativePath);
        // Checked before super.move, while the old location is still in place. After the move it
        // may no longer be a directory.
        if (oldPMRelativePath.isDirectory()) {
            affectedFiles.addAll(FileLists.listAllChildren(oldPMRelativePath));
        }

        super.move(oldPMRelativePath, newPMRelativePath, attributes);
        // Checked after the move, so the listing reflects what now sits at the destination.
        if (newPMRelativePath.isDirectory()) {
            affectedFiles.addAll(FileLists.listAllChildren(newPMRelativePath));
        }
        // The same list is sent to the file-list listeners first and then to the file-label
        // listeners.
        dispatchFileListUpdatedEvent(affectedFiles);
        dispatchFileLabelUpdateEvent(affectedFiles);
    }

    @Override
    public void refresh() throws ProjectException {
        // The finally block sends metadataChanged even when super.refresh throws, and the
        // exception still propagates. This is the only method here that notifies listeners after a
        // failure.
        try {
            super.refresh();
        } finally {
            dispatchMetadataUpdateEvent();
        }
    }

    @Override
    public Collection<File> add(Collection<File> mPMRelativePath, ProjectManager.Attribute... attributes) throws ProjectException {
        // Broadcasts the collection returned by the inner add rather than the argument, so
        // listeners see what the inner manager reports.
        Collection<File> created = super.add(mPMRelativePath, attributes);
        dispatchFileListUpdatedEvent(created);
        return created;
    }

    @Override
    public Collection<File> remove(Collection<File> mPMRelativePath, ProjectManager.Attribute... attributes) throws ProjectException {
        // As in add, listeners receive the returned collection rather than the requested paths.
        final Collection<File> deleted = super.remove(mPMRelativePath, attributes);
        dispatchFileListUpdatedEvent(deleted);
        return deleted;
    }

    @Override
    public void setProjectConfiguration(ProjectConfiguration configuration) throws ProjectException {
        super.setProjectConfiguration(configuration);
        dispatchProjectConfigurationModifiedEvent(configuration);
    }

    @Override
    public void setName(String name) throws ProjectException {
        super.setName(name);
        dispatchNameChangeEvent();
    }

    @Override
    public Collection<FileLabel> addLabels(Collection<File> files,
                                           Collection<Label> labels) throws ProjectException {
        // The event lists the files argument, not the labels or the FileLabel results, so
        // listeners learn which files changed but not how.
        Collection<FileLabel> fileLabels = super.addLabels(files, labels);
        dispatchFileLabelUpdateEvent(files);
        return fileLabels;
    }

    @Override
    public void removeLabels(Collection<File> files, Collection<Label> labels) throws ProjectException {
        super.removeLabels(files, labels);
        dispatchFileLabelUpdateEvent(files);
    }

    @Override
    public Collection<FileLabel> getLabels(File pmRelativePath) throws ProjectException {
        Collection<FileLabel> labels = super.getLabels(pmRelativePath);

        // Each label handed to the transformer is wrapped, so a later setData on it fires
        // fileLabelDataChanged. Wrappers are created on every call, so two calls return distinct
        // objects.
        return ListTransformer.transform(labels, new SafeTransformer<FileLabel, FileLabel>() {
            @Override
            public FileLabel transform(FileLabel input) {
                return new EventBroadcastingFileLabel(input);
            }
        });
    }

    // Wrappers -----------------------------------------------------------------------------------------------------
    @Override
    public CategoryManager getCategoryManager() {
        // Creates a new wrapper on every call around the inner category manager fetched at that
        // moment. Callers should not rely on the returned object being the same between calls.
        return new EventBroadcastingCategoryManager(super.getCategoryManager());
    }

    @Override
    public EntryPointManager getEntryPointManager() {
        // The getters below follow the same pattern as getCategoryManager: wrap the current inner
        // manager so that its mutations notify this decorator's listeners.
        return new EventBroadcastingEntryPointManager(super.getEntryPointManager());
    }

    @Override
    public EnvironmentCustomizationManager getEnvironmentCustomizationManager() {
        return new EventBroadcastingEnvironmentCustomizationManager(super.getEnvironmentCustomizationManager());
    }

    @Override
    public FolderReferenceManager<FolderReference> getProjectPathManager() {
        // The project path manager fires projectPathChanged; its wrapper class is
        // EventBroadcastingPathManager.
        return new EventBroadcastingPathManager(super.getProjectPathManager());
    }

    @Override
    public WorkingFolderReferenceManager getWorkingFolderReferenceManager() {
        return new EventBroadcastingWorkingFolderReferenceManager(super.getWorkingFolderReferenceManager());
    }

    @Override
    public ToolboxReferenceManager getToolboxReferenceManager() {
        // The toolbox wrapper is built on the generic folder decorator (see its class comment).
        return new EventBroadcastingToolboxReferenceManager(super.getToolboxReferenceManager());
    }

    @Override
    public ProjectReferenceManager getProjectReferenceManager() {
        return new EventBroadcastingProjectReferenceManger(super.getProjectReferenceManager());
    }

    // Wrapper Managers ---------------------------------------------------------------------------------------------

    private class EventBroadcastingPathManager extends FolderReferenceManagerDecorator<FolderReference> {
        EventBroadcastingPathManager(FolderReferenceManager<FolderReference> projectPathManager) {
            super(projectPathManager);
        }

        @Override
        public void addReferences(Collection<FolderReference> referencesToAdd) throws ProjectException {
            // The event fires only after the inner call returns normally. An empty collection
            // still produces an event, because its size is never checked.
            super.addReferences(referencesToAdd);
            dispatchPathChangedEvent();
        }

        @Override
        public void removeReferences(Collection<FolderReference> referencesToRemove) throws ProjectException {
            super.removeReferences(referencesToRemove);
            dispatchPathChangedEvent();
        }

        private void dispatchPathChangedEvent() {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.projectPathChanged();
                }
            });
        }

    }

    /**
     * setEnabled and clear both fire the same detail-free environmentCustomizationChanged event.
     * Every other method goes to the decorator base unchanged.
     */
    private class EventBroadcastingEnvironmentCustomizationManager extends EnvironmentCustomizationManagerDecorator {
        private EventBroadcastingEnvironmentCustomizationManager(EnvironmentCustomizationManager customizationManager) {
            super(customizationManager);
        }

        @Override
        public void setEnabled(EnvironmentCustomization customization, boolean enabled) throws ProjectException {
            super.setEnabled(customization, enabled);
            dispatchEnvironmentCustomizationEvent();
        }

        @Override
        public void clear(EnvironmentCustomization customization) throws ProjectException {
            super.clear(customization);
            dispatchEnvironmentCustomizationEvent();
        }

        private void dispatchEnvironmentCustomizationEvent() {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener projectEventsListener) {
                    projectEventsListener.environmentCustomizationChanged();
                }
            });
        }

    }

    /**
     * Adding or removing working-folder references fires workingFolderChanged, even when the
     * collection is empty.
     */
    private class EventBroadcastingWorkingFolderReferenceManager extends WorkingFolderReferenceManagerDecorator {
        private EventBroadcastingWorkingFolderReferenceManager(WorkingFolderReferenceManager inner) {
            super(inner);
        }

        @Override
        public void addReferences(Collection<WorkingFolderReference> references) throws ProjectException {
            super.addReferences(references);
            dispatchWorkingFolderChangeEvent();
        }

        @Override
        public void removeReferences(Collection<WorkingFolderReference> references) throws ProjectException {
            super.removeReferences(references);
            dispatchWorkingFolderChangeEvent();
        }

        private void dispatchWorkingFolderChangeEvent() {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.workingFolderChanged();
                }
            });
        }
    }

    /**
     * Implements ToolboxReferenceManager on top of the generic folder decorator so that it can be
     * returned from getToolboxReferenceManager. The constructor accepts that interface and passes
     * it to the base as a folder manager of ToolboxReference.
     */
    private class EventBroadcastingToolboxReferenceManager
            extends FolderReferenceManagerDecorator<ToolboxReference>
            implements ToolboxReferenceManager {
        EventBroadcastingToolboxReferenceManager(ToolboxReferenceManager projectPathManager) {
            super(projectPathManager);
        }

        @Override
        public void addReferences(Collection<ToolboxReference> referencesToAdd) throws ProjectException {
            super.addReferences(referencesToAdd);
            dispatchToolboxReferenceChangeEvent();
        }

        @Override
        public void removeReferences(Collection<ToolboxReference> referencesToRemove) throws ProjectException {
            super.removeReferences(referencesToRemove);
            dispatchToolboxReferenceChangeEvent();
        }

        private void dispatchToolboxReferenceChangeEvent() {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.toolboxReferenceChanged();
                }
            });
        }
    }


    /**
     * Reports two kinds of change separately: edits to the reference list fire referencesChanged,
     * while storeSnapshot fires referenceSnapshotChanged.
     */
    private class EventBroadcastingProjectReferenceManger extends ProjectReferenceManagerDecorator {

        EventBroadcastingProjectReferenceManger(ProjectReferenceManager inner) {
            super(inner);
        }

        @Override
        public void addReferences(Collection<ProjectReference> projectReferencesToAdd) throws ProjectException {
            super.addReferences(projectReferencesToAdd);
            dispatchReferencesChangedEvent();
        }

        @Override
        public void removeReferences(Collection<ProjectReference> projectReferencesToRemove) throws ProjectException {
            super.removeReferences(projectReferencesToRemove);
            dispatchReferencesChangedEvent();
        }

        @Override
        public void storeSnapshot(ProjectReference projectReference, ProjectSnapshot snapshot) throws ProjectException {
            super.storeSnapshot(projectReference, snapshot);
            // A stored snapshot fires only the snapshot event, not referencesChanged.
            dispatchSnapshotChangedEvent();
        }

        private void dispatchSnapshotChangedEvent() {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.referenceSnapshotChanged();
                }
            });
        }

        private void dispatchReferencesChangedEvent() {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.referencesChanged();
                }
            });
        }


    }

    // EXPORT MANAGER

    @Override
    public ExportProfileManager getExportProfileManager() {
        // Wraps the export profile manager so that creating and deleting profiles, and editing any
        // profile it returns, reach this decorator's listeners.
        return new EventBroadCastingExportProfileManager(super.getExportProfileManager());
    }

    private class EventBroadCastingExportProfileManager extends ExportProfileManagerDecorator {
        EventBroadCastingExportProfileManager(ExportProfileManager exportProfileManager) {
            super(exportProfileManager);
        }

        @Override
        public void createProfile(ExportProfileSpecification profileSpecification) throws ProjectException {
            super.createProfile(profileSpecification);
            dispatchExportProfilesChangedEvent();
        }

        @Override
        public Collection<ExportProfile> getProfiles() throws ProjectException {
            // Profiles are wrapped on the way out, so edits made through a profile obtained here
            // fire exportProfileChanged. Each call builds new wrappers.
            return ListTransformer.transform(super.getProfiles(),
                    new SafeTransformer<ExportProfile, ExportProfile>() {
                        @Override
                        public ExportProfile transform(ExportProfile input) {
                            return new EventBroadcastingExportProfile(input);
                        }
                    });
        }

        @Override
        public void deleteProfile(ExportProfile profile) throws ProjectException {
            super.deleteProfile(profile);
            dispatchExportProfilesChangedEvent();
        }

        private void dispatchExportProfilesChangedEvent(){
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener projectEventsListener) {
                    projectEventsListener.exportProfilesChanged();
                }
            });
        }
    }

    /**
     * add, remove and setName each fire exportProfileChanged with this wrapper as the payload.
     * Listeners therefore get the wrapped profile, and further edits through it keep notifying.
     */
    private class EventBroadcastingExportProfile extends ExportProfileDecorator {
        EventBroadcastingExportProfile(ExportProfile exportProfile) {
            super(exportProfile);
        }

        @Override
        public void add(Collection<ExportStrategyItem> strategyItems) throws ProjectException {
            super.add(strategyItems);
            // this is the profile wrapper, because it is evaluated before the anonymous action is
            // built.
            dispatchExportProfileChangeEvent(this);
        }

        @Override
        public void remove(Collection<ExportStrategyItem> strategyItems) throws ProjectException {
            super.remove(strategyItems);
            dispatchExportProfileChangeEvent(this);
        }

        @Override
        public void setName(String newName) throws ProjectException {
            super.setName(newName);
            dispatchExportProfileChangeEvent(this);
        }

        private void dispatchExportProfileChangeEvent(final ExportProfile exportProfile){
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener projectEventsListener) {
                    projectEventsListener.exportProfileChanged(exportProfile);
                }
            });
        }
    }

    // Entry Points Wrappers ----------------------------------------------------------------------------------------

    private class EventBroadcastingEntryPointManager extends EntryPointManagerDecorator {
        EventBroadcastingEntryPointManager(EntryPointManager entryPointManager) {
            super(entryPointManager);
        }

        @Override
        public void createEntryPointGroup(EntryPointGroupDefinition spec) throws ProjectException {
            super.createEntryPointGroup(spec);
            dispatchEntryPointUpdatedEvent();
        }

        @Override
        public void deleteEntryPointGroup(EntryPointGroup group) throws ProjectException {
            super.deleteEntryPointGroup(group);
            dispatchEntryPointUpdatedEvent();
        }

        /**
         * Takes a project-relative path rather than an EntryPoint object, but fires the same
         * detail-free event as the other entry-point changes.
         */
        @Override
        public void removeEntryPoint(File pmRelativePath) throws ProjectException {
            super.removeEntryPoint(pmRelativePath);
            dispatchEntryPointUpdatedEvent();
        }

        @Override
        public void renameEntryPointGroup(EntryPointGroup entryPointGroup, String newName) throws ProjectException {
            super.renameEntryPointGroup(entryPointGroup, newName);
            dispatchEntryPointUpdatedEvent();
        }

        @Override
        public void setEntryPoint(EntryPoint entryPoint) throws ProjectException {
            super.setEntryPoint(entryPoint);
            dispatchEntryPointUpdatedEvent();
        }

    }

    // Category Wrappers ---------------------------------------------------------------------------------------------

    private class EventBroadcastingCategoryManager extends CategoryManagerDecorator {
        EventBroadcastingCategoryManager(CategoryManager innerCategoryManager) {
            super(innerCategoryManager);
        }

        @Override
        public Category createCategory(CategoryDefinitionSet definitionSet) throws ProjectException {
            // Returns the category exactly as the inner manager gave it. Listeners receive it
            // wrapped unless it is already an EventBroadcastingCategory.
            Category category = super.createCategory(definitionSet);
            dispatchCategoryAddedEvent(category);
            return category;
        }

        @Override
        public Category getCategoryByUUID(String uuid) throws ProjectException {
            // Wraps the result without any null check, so whatever the inner lookup returns goes
            // into a new EventBroadcastingCategory.
            Category targetCategory = super.getCategoryByUUID(uuid);
            return new EventBroadcastingCategory(targetCategory);
        }

        @Override
        public void deleteCategory(Category category) throws ProjectException {
            // The event uses the caller's category object rather than a fresh lookup by UUID,
            // unlike renameCategory.
            super.deleteCategory(category);
            dispatchCategoryDeletedEvent(category);
        }

        @Override
        public void renameCategory(Category category, String newName) throws ProjectException {
            super.renameCategory(category, newName);
            // Re-reads the category by UUID after the rename so that listeners get its current
            // state. The lookup uses this class's getCategoryByUUID, which already wraps the
            // result, so the dispatch helper passes it through without adding a second wrapper.
            dispatchCategoryRenamedEvent(getCategoryByUUID(category.getUUID()));
        }

        @Override
        public Collection<Category> getAllCategories() throws ProjectException {
            Collection<Category> categories = super.getAllCategories();

            // Each category is wrapped so that label creation, deletion and renaming done through
            // it fire labelModified.
            return ListTransformer.transform(
                    categories,
                    new SafeTransformer<Category, Category>() {
                        @Override
                        public Category transform(Category input) {
                            return new EventBroadcastingCategory(input);
                        }
                    });
        }

        private void dispatchCategoryAddedEvent(final Category category) {
            final Category categoryToBroadcast;
            // The instanceof check stops a wrapper from being wrapped again: an
            // EventBroadcastingCategory is broadcast as it is, and anything else gets a new
            // wrapper. The deleted and renamed helpers repeat the same check.
            if (category instanceof EventBroadcastingCategory) {
                categoryToBroadcast = category;
            } else {
                categoryToBroadcast = new EventBroadcastingCategory(category);
            }
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.categoryAdded(categoryToBroadcast);
                }
            });
        }

        private void dispatchCategoryDeletedEvent(final Category category) {
            final Category categoryToBroadcast;
            if (category instanceof EventBroadcastingCategory) {
                categoryToBroadcast = category;
            } else {
                categoryToBroadcast = new EventBroadcastingCategory(category);
            }
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.categoryDeleted(categoryToBroadcast);
                }
            });
        }

        private void dispatchCategoryRenamedEvent(final Category category) {
            final Category categoryToBroadcast;
            if (category instanceof EventBroadcastingCategory) {
                categoryToBroadcast = category;
            } else {
                categoryToBroadcast = new EventBroadcastingCategory(category);
            }
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.categoryRenamed(categoryToBroadcast);
                }
            });
        }
    }

    /**
     * Wrapper handed out by getLabels. Only setData is intercepted; every other call goes to
     * FileLabelDecorator.
     */
    private class EventBroadcastingFileLabel extends FileLabelDecorator {
        EventBroadcastingFileLabel(FileLabel inner) {
            super(inner);
        }

        @Override
        public void setData(Object data) throws ProjectException {
            super.setData(data);
            dispatchFileLabelDataModificationEvent();
        }

        private void dispatchFileLabelDataModificationEvent() {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    // getOuterDecorator resolves on the enclosing label wrapper, since
                    // ListenerAction declares no such method. Listeners receive its result.
                    listener.fileLabelDataChanged(getOuterDecorator());
                }
            });
        }
    }

    /**
     * Wrapper for categories handed out by the category manager. Label creation, deletion and
     * renaming each fire labelModified.
     */
    private class EventBroadcastingCategory extends CategoryDecorator {
        EventBroadcastingCategory(Category category) {
            super(category);
        }

        @Override
        public Label createLabel(LabelDefinitionSet definitionSet) throws ProjectException {
            Label label = super.createLabel(definitionSet);
            dispatchLabelModificationEvent(label);
            return label;
        }

        @Override
        public void deleteLabel(Label label) throws ProjectException {
            // Broadcasts the same Label object the caller passed, after the inner deletion has
            // returned.
            super.deleteLabel(label);
            dispatchLabelModificationEvent(label);
        }

        @Override
        public void renameLabel(Label label, String newName) throws ProjectException {
            super.renameLabel(label, newName);
            // Builds a fresh LabelSimple from the new name, the old label's UUID and its category.
            // The event therefore carries the new name without re-reading the label from the
            // category.
            LabelDefinitionSet labelDefinitionSet = new LabelDefinitionSet(newName, label.getUUID());
            dispatchLabelModificationEvent(new LabelSimple(labelDefinitionSet, label.getCategory()));
        }

        @Override
        public String toString() {
            // Returns the category name, so a wrapped category shows its name wherever it is
            // turned into text.
            return getName();
        }

        private void dispatchLabelModificationEvent(final Label label) {
            runOnEachListener(new ListenerAction() {
                @Override
                public void run(ProjectEventsListener listener) {
                    listener.labelModified(label);
                }
            });
        }
    }

    /**
     * The callback type that every dispatch method builds and passes to
     * ListenerSet.runOnEachListener. Each call to run receives a single listener.
     */
    public interface ListenerAction {
        void run(ProjectEventsListener listener);
    }
}
