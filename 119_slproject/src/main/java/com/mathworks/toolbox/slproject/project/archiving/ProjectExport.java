package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.utils.ProjectArchiverFactoryUtils;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.managers.AuxiliaryFilesManagingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.PathAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataFactoryFinder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManager;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.ProjectMetadataPreference;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point for the project export API.
 */
public class ProjectExport {
    private final MetadataManagerFactory fOverrideMetadataManagerFactory;
    private final String fOverrideMetadataRoot;

    private final Collection<ExportFilter> fExportFilters;
    private final Collection<ProjectArchiveSetting> fArchiveSettings;
    private final Collection<ExportValidator> fExportValidators;
    private final Collection<HierarchyValidator> fHierarchyValidators;

    public ProjectExport() {
        this(null, null);
    }

    /**
     * @param overrideMetadataManagerFactory custom metadata manager factory that the archive should use when exporting.
     * @param overrideMetadataRoot custom name of the metadata root folder that should be used in the archive.
     */
    public ProjectExport(final MetadataManagerFactory overrideMetadataManagerFactory, final String overrideMetadataRoot) {
        fOverrideMetadataManagerFactory = overrideMetadataManagerFactory;
        // An empty root is treated as null, so ProjectArchiver falls back to each project's own
        // metadata location.
        fOverrideMetadataRoot = overrideMetadataRoot != null && !overrideMetadataRoot.isEmpty() ? overrideMetadataRoot : null;

        // Copy-on-write lists let add* calls run during an export. Each loop iterates a snapshot
        // taken when it starts.
        fExportFilters = new CopyOnWriteArrayList<ExportFilter>();
        fArchiveSettings = new CopyOnWriteArrayList<ProjectArchiveSetting>();
        fExportValidators = new CopyOnWriteArrayList<ExportValidator>();
        fHierarchyValidators = new CopyOnWriteArrayList<HierarchyValidator>();
    }

    /**
     * Generates an {@link Archiver} for the given project which will run any appropriate filters, validators, and
     * apply any settings provided by the caller.
     *
     * @param manager  {@link ProjectManager} that the archive will be serialized from.
     * @return {@link Archiver} that when called with a {@link File} will create an archive at that location.
     */
    public Archiver<File> getArchiver(final ProjectManager manager) {
        // The factory is chosen from the target location, and the project is copied, filtered and
        // validated, only when archive runs. So filters and settings added after getArchiver still
        // apply.
        return new Archiver<File>() {
            @Override
            public void archive(final File location) throws ProjectException {
                ProjectArchiverFactoryUtils.getFactoryAndValidate(location).createArchiver(getProjectArchiver(manager)).archive(location);
            }
        };
    }

    /**
     * Generates an {@link ProjectArchiver} for the given project which will run any appropriate filters, validators, and
     * apply any settings provided by the caller.
     *
     * @param manager  {@link ProjectManager} that the archive will be serialized from.
     * @return {@link ProjectArchiver} that can be used to archive the project and/or validate the project will archive
     *         with no errors.
     */
    public ProjectArchiver getProjectArchiver(final ProjectManager manager) throws ProjectException {
        // Filters modify an in-memory copy, never the caller's project.
        ProjectManager inMemory = createInMemoryCopy(manager);
        applyProjectFilters(inMemory);
        // The hierarchy is built from the original root, and every referenced project becomes its
        // own in-memory copy too.
        final ProjectHierarchy oldHierarchy = ProjectHierarchy.createHierarchy(manager.getProjectRoot(),
                (LoadedProject project) -> createInMemoryCopy(project.getProjectControlSet().getProjectManager()));
        // Filters run in the order added, each receiving the previous filter's output.
        final ProjectHierarchy newHierarchy = applyHierarchyFilters(oldHierarchy);

        runHierarchyValidators(newHierarchy);

        final ProjectArchiver projectArchiver = new ProjectArchiver(inMemory, newHierarchy, fOverrideMetadataManagerFactory, fOverrideMetadataRoot);
        // Settings go before the file validators because the bookmark and UUID settings change the
        // file list being validated.
        applySettings(projectArchiver);
        runValidators(projectArchiver.getFilesToArchive());

        return projectArchiver;
    }

    /**
     * The metadata is copied into memory and opened with the override factory if given, otherwise
     * with the project's original factory.
     */
    private ProjectManager createInMemoryCopy(final ProjectManager projectManager) throws ProjectException {
        final File root = projectManager.getProjectRoot();
        final MetadataManagerFactory factory = fOverrideMetadataManagerFactory == null ?
                                               getOriginalMetadataFactory(projectManager) :
                                               fOverrideMetadataManagerFactory;
        final InMemoryMetadataManager metadataManager = new InMemoryMetadataManager();
        final MetadataArchiver metadataArchiver = projectManager.createMetadataArchiver();
        metadataArchiver.copy(metadataManager);

        final ProjectMetadataManagerSet inMemoryManager = new ProjectMetadataManagerSet(root, projectManager.getFileStatusCache(), factory, metadataManager);
        final ProjectManager copy = new AuxiliaryFilesManagingProjectManager(new PathAwareProjectManager(new ProjectManagerBase(root, inMemoryManager)));
        copy.load();
        return copy;
    }

    private void runHierarchyValidators(final ProjectHierarchy input) throws ProjectException {
        for (HierarchyValidator validator : fHierarchyValidators) {
            validator.validate(input);
        }
    }

    private void runValidators(final Collection<File> files) throws ProjectException {
        for (ExportValidator validator : fExportValidators) {
            validator.validate(files);
        }
    }

    private void applyProjectFilters(final ProjectManager projectManager) throws ProjectException {
        for (ExportFilter filter : fExportFilters) {
            filter.modify(projectManager);
        }
    }

    private ProjectHierarchy applyHierarchyFilters(final ProjectHierarchy tree) throws ProjectException {
        ProjectHierarchy hierarchy = tree;
        for (ExportFilter filter : fExportFilters) {
            hierarchy = filter.filter(hierarchy);
        }
        return hierarchy;
    }

    private void applySettings(final ProjectArchiver archiver) {
        for (ProjectArchiveSetting setting : fArchiveSettings) {
            setting.update(archiver);
        }
    }

    /**
     * Adds an {@link ExportFilter} to the project export API which will be run to either modify the exported project or
     * modify the hierarchy of projects exported.
     *
     * @param filter  {@link ExportFilter} to add to the {@link ProjectHierarchy} or {@link ProjectManager}.
     */
    public ProjectExport addExportFilter(final ExportFilter filter) {
        fExportFilters.add(filter);
        return this;
    }

    /**
     * Adds {@link ExportFilter}'s to the project export API which will be run to either modify the exported project or
     * modify the hierarchy of projects exported.
     *
     * @param filters  {@link ExportFilter}'s to add to the {@link ProjectHierarchy} or {@link ProjectManager}.
     */
    public ProjectExport addExportFilters(final Collection<ExportFilter> filters) {
        fExportFilters.addAll(filters);
        return this;
    }

    /**
     * Adds an {@link HierarchyValidator} to the project export API which will be run to throw {@link ProjectException}'s
     * if the hierarchy is invalid based on this validators criteria.
     *
     * @param validator  {@link HierarchyValidator} to add
     */
    public ProjectExport addHierarchyValidator(final HierarchyValidator validator) {
        fHierarchyValidators.add(validator);
        return this;
    }

    /**
     * Adds an {@link ExportValidator} to the project export API which will be run to throw {@link ProjectException}'s
     * if the project about to be exported is invalid based on this validators criteria.
     *
     * @param validator  {@link ExportValidator} to add
     */
    public ProjectExport addExportValidator(final ExportValidator validator) {
        fExportValidators.add(validator);
        return this;
    }

    /**
     * Adds a {@link ProjectArchiveSetting} to the project export API which will be applied to the underlying
     * {@link ProjectArchiver}.
     *
     * @param setting  {@link ProjectArchiveSetting} to add
     */
    public ProjectExport addArchiveSetting(final ProjectArchiveSetting setting) {
        fArchiveSettings.add(setting);
        return this;
    }

    /**
     * Fallback order: the factory detected from the root folder, then one matching the project's
     * metadata manager name, then the preference default. A detection failure is logged, not
     * thrown.
     */
    private static MetadataManagerFactory getOriginalMetadataFactory(final ProjectManager projectManager) {
        try {
            return MetadataFactoryFinder.getManagerForDirectory(projectManager.getProjectRoot());
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            final String name = projectManager.getMetadataManagerName();
            for (final MetadataManagerFactory factory : MetadataFactoryFinder.getInstances()) {
                if (factory.getName().equals(name)) {
                    return factory;
                }
            }
            return new ProjectMetadataPreference().getValue().getFactory();
        }
    }
}
