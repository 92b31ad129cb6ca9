/*
 * Bridges MATLAB-side requests to a ProjectManager. Callers pass names as char arrays or strings,
 * and results come back as MATLAB strings (char[][]), folder reference arrays, collections or
 * wrapper facades. Most operations are packaged as a ProjectCall and run by the one
 * ProjectManagerCallProcessor the instance holds, which hands the manager to the call; the nested
 * category, label and file-label facades capture that same processor. Names become files through
 * resolveFileWithCheck, which tries the path as absolute, else relative to the current folder,
 * else relative to the project root, and accepts a candidate only when a pluggable FileCheck
 * agrees. Export assembles a ProjectExport from filters, a validator and an archive setting, then
 * archives to a new file whose name is validated first.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.CategoryExistsException;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.MissingLabelException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoManager;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.ExportValidator;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiveSetting;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiverFactory;
import com.mathworks.toolbox.slproject.project.archiving.ProjectExport;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.ArchiveReferencesFilter;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.FileExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory.ExportFilterSetGenerator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.utils.ProjectArchiverFactoryUtils;
import com.mathworks.toolbox.slproject.project.managers.ManagerUtilities;
import com.mathworks.toolbox.slproject.project.matlab.api.ProjectManagerCallProcessor.ProjectCall;
import com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata.FileMetadataManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata.MatlabAPIFileMetadataManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.entrypoint.EntryPointManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.entrypoint.MatlabAPIEntryPointManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.WorkingFolderNotAFolderException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.path.ProjectPathSynchronizer;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.types.AbsoluteProjectReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.project.workingfolder.WorkingFolderUtils;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.RelativeWorkingFolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements ProjectManagerFacade with no state beyond the call processor, so each public method
 * depends on earlier calls only through what the ProjectManager itself keeps.
 */
public class MatlabAPIProjectManagerFacade implements ProjectManagerFacade {
    /**
     * Every ProjectCall built by this class and its inner classes is run here; the static helpers
     * take a processor as a parameter instead, so they can resolve files without an instance.
     */
    private final ProjectManagerCallProcessor fCallProcessor;

    /**
     * Hands both the manager and the validator to the processor; this class never calls the
     * validator directly.
     */
    public MatlabAPIProjectManagerFacade(final ProjectManager projectManager, final ProjectManagerValidator projectValidator) {
        fCallProcessor = new ProjectManagerCallProcessor(projectManager, projectValidator);
    }

    /**
     * Supplies a validator whose assertIsValid has an empty body, so this validator raises nothing
     * for any manager.
     */
    public MatlabAPIProjectManagerFacade(final ProjectManager projectManager) {
        this(projectManager, new ProjectManagerValidator() {
             // Doing nothing is fine
            @Override
            public void assertIsValid(ProjectManager manager) {}
        });
    }

    /**
     * Resolves fileName with an existence check (absolute, else current folder, else project
     * root), adds that single file, and ignores the collection returned by add. For example, "a.m"
     * with current directory /work is tried as /work/a.m and then as <root>/a.m.
     */
    @Override
    public char[][] addFile(char[] fileName, char[] currentDirectory) throws MatlabAPIException {
        final File currentDirectoryFile = new File(new String(currentDirectory));
        final File fileToAdd = resolveFileWithExistenceCheck(new String(fileName), currentDirectoryFile, fCallProcessor);

        fCallProcessor.process(new ProjectCall<Collection<File>>() {
            @Override
            public Collection<File> call(ProjectManager manager) throws ProjectException {
                return manager.add(Collections.singleton(fileToAdd));
            }
        });
        // Returns the resolved canonical path rather than the text the caller typed, so MATLAB
        // sees the absolute location that was actually added.
        return MatlabAPIUtils.getMatlabString(fileToAdd.getPath());
    }

    /**
     * Add a folder and all files included in the folder to the project
     */
    @Override
    public char[][] addFolderIncludingChildFiles(char[] folderName, char[] currentDirectory) throws MatlabAPIException {
        // The folder only has to exist; nothing here checks that it is a directory before the
        // recursive listing runs.
        final File currentDirectoryFile = new File(new String(currentDirectory));
        final File folderToAdd = resolveFileWithExistenceCheck(new String(folderName), currentDirectoryFile, fCallProcessor);

        fCallProcessor.process(new ProjectCall<Collection<File>>() {
            public Collection<File> call(ProjectManager manager) throws ProjectException {
                // Gathers, through ProjectFolderUtils, the files beneath the folder that the
                // helper reports as unmanaged, and adds them in one add call.
                final Collection<File> unmanagedFiles = ProjectFolderUtils.listUnmanagedFilesRecursively(manager, Collections.singleton(folderToAdd));
                return manager.add(unmanagedFiles);
            }
        });
        return MatlabAPIUtils.getMatlabString(folderToAdd.getPath());
    }

    @Override
    public FolderReference[] addFolderToProjectPath(char[] folderName, char[] currentDirectory) throws MatlabAPIException {
        File folderToAdd = resolveFolder(folderName, currentDirectory);
        final FolderReferenceManager<FolderReference> projectPathManager = fCallProcessor.process(new ProjectCall<FolderReferenceManager<FolderReference>>() {
            @Override
            public FolderReferenceManager<FolderReference> call(ProjectManager manager) {
                return manager.getProjectPathManager();
            }
        });
        // When the folder is already a path reference, the MATLAB path is resynchronised so the
        // project path sits at its top; addFolderReference then creates nothing and only returns
        // the existing root reference.
        if (isReference(folderToAdd, projectPathManager)) {
            refreshMatlabPath();
        }
        return addFolderReference(folderToAdd, projectPathManager, new RelativeFolderReferenceFactory());
    }

    /**
     * Runs ProjectPathSynchronizer inside a call so that ensureProjectPathAtTopOfMatlabPath
     * receives the current manager; the call returns null because only the side effect matters.
     */
    private void refreshMatlabPath() throws MatlabAPIException {
        fCallProcessor.process(new ProjectCall<Void>() {
            public Void call(ProjectManager manager) throws ProjectException {
                new ProjectPathSynchronizer(manager).ensureProjectPathAtTopOfMatlabPath();
                return null;
            }
        });
    }

    @Override
    public EntryPointManagerFacade getEntryPointManager() throws MatlabAPIException {
        return new MatlabAPIEntryPointManagerFacade(fCallProcessor);
    }

    @Override
    public FileMetadataManagerFacade getFileMetadataNodeManagerFor(char[] nodeName) {
        return new MatlabAPIFileMetadataManagerFacade(fCallProcessor, nodeName);
    }

    @Override
    public char[] getMetadataManagerName() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<char[]>() {
            @Override
            public char[] call(ProjectManager manager) throws ProjectException {
                // Converts the manager's metadata manager name to a char array for the MATLAB
                // side.
                return manager.getMetadataManagerName().toCharArray();
            }
        });
    }

    @Override
    public void removeFile(char[] fileName, char[] currentDirectory) throws MatlabAPIException {
        final File currentDirectoryFile = new File(new String(currentDirectory));
        final File fileToRemove = resolveFileWithCheck(new String(fileName), currentDirectoryFile, new FileInProject(fCallProcessor), fCallProcessor);

        fCallProcessor.process(new ProjectCall<Collection<File>>() {
            @Override
            public Collection<File> call(ProjectManager manager) throws ProjectException {
                return manager.remove(Collections.singleton(fileToRemove));
            }
        });
    }

    @Override
    public void removeFolderFromProjectPath(char[] folderToRemove, char[] currentDirectory) throws MatlabAPIException {
        final FolderReferenceManager<?> projectPathManager = fCallProcessor.process(new ProjectCall<FolderReferenceManager<?>>() {
            @Override
            public FolderReferenceManager<?> call(ProjectManager manager) {
                return manager.getProjectPathManager();
            }
        });
        removeFolderReference(folderToRemove, currentDirectory, projectPathManager, "MATLAB:project:api:IsNotPathFolder");

    }

    @Override
    public FolderReference[] addProjectReference(char[] folderName, char[] currentDirectory, boolean isRelative) throws MatlabAPIException {
        final FolderReferenceFactory<ProjectReference> factory;
        if (isRelative) {
            factory = new RelativeProjectReferenceFactory();
        } else {
            factory = new AbsoluteProjectReferenceFactory();
        }

        File folderToAdd = resolveFolder(folderName, currentDirectory);
        FolderReferenceManager<ProjectReference> projectReferenceManager = fCallProcessor.process(
                new ProjectCall<FolderReferenceManager<ProjectReference>>() {
                    @Override
                    public FolderReferenceManager<ProjectReference> call(ProjectManager manager) {
                        return manager.getProjectReferenceManager();
                    }
                });
        return addFolderReference(folderToAdd, projectReferenceManager, factory);
    }

    @Override
    public void removeProjectReference(char[] folderToRemove, char[] currentDirectory) throws MatlabAPIException {
        FolderReferenceManager<? extends FolderReference> projectReferenceManager = fCallProcessor.process(
                new ProjectCall<FolderReferenceManager<? extends FolderReference>>() {
                    @Override
                    public FolderReferenceManager<? extends FolderReference> call(ProjectManager manager) {
                        return manager.getProjectReferenceManager();
                    }
                });
        removeFolderReference(folderToRemove, currentDirectory, projectReferenceManager, "MATLAB:project:api:IsNotProjectReference");
    }

    @Override
    public FolderReference[] getProjectPath() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<FolderReference[]>() {
            @Override
            public FolderReference[] call(ProjectManager manager) throws ProjectException {
                // Copies the current path references into a new array, so later changes to the
                // manager do not alter the returned array.
                return manager.getProjectPathManager().getReferences().toArray(new FolderReference[0]);
            }
        });
    }

    @Override
    public FolderReference[] getProjectReferences() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<FolderReference[]>() {
            @Override
            public FolderReference[] call(ProjectManager manager) throws ProjectException {
                // Copies the current project references into a new array inside the call.
                return manager.getProjectReferenceManager().getReferences().toArray(new FolderReference[0]);
            }
        });
    }

    @Override
    public Collection<File> getModifiedFiles() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<Collection<File>>() {
            @Override
            public Collection<File> call(ProjectManager manager) throws ProjectException {
                try {
                    return MatlabAPIFacadeFactory.getMatchingControlSetFacade(manager.getProjectRoot())
                            .getCMStatusCache().getChangeset();
                } catch (MatlabAPIException e) {
                    // Wrap MatlabAPIException in ProjectException to match this call's signature
                    throw new CoreProjectException(e);
                }
            }
        });
    }

    @Override
    public Collection<File> getProjectFiles() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<Collection<File>>() {
            @Override
            public Collection<File> call(ProjectManager manager) throws ProjectException {
                // Returns whatever collection the manager supplies, without copying or filtering
                // it here.
                return manager.getProjectFiles();
            }
        });
    }

    @Override
    public Collection<File> getIgnoredFiles() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<Collection<File>>() {
            @Override
            public Collection<File> call(ProjectManager manager) throws ProjectException {
                return manager.getIgnoredFiles();
            }
        });
    }

    @Override
    public Collection<String> getIgnoredFilePatterns() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<Collection<String>>() {
            @Override
            public Collection<String> call(ProjectManager manager) throws ProjectException {
                return manager.getIgnoredFilePatterns();
            }
        });
    }

    @Override
    public void setIgnoredFilePatterns(final Collection<String> patternsToIgnore) throws MatlabAPIException {
        fCallProcessor.process(new ProjectCall<Void>() {
            @Override
            public Void call(ProjectManager manager) throws ProjectException {
                manager.setIgnoredFilePatterns(patternsToIgnore);
                return null;
            }
        });
    }

    @Override
    public File getProjectRoot() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<File>() {
            public File call(ProjectManager manager) {
                return manager.getProjectRoot();
            }
        });
    }

    @Override
    public CategoryManagerFacade getCategoryManager() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<CategoryManagerFacade>() {
            public CategoryManagerFacade call(ProjectManager manager) {
                return new MatlabAPICategoryManagerFacade();
            }
        });
    }

    /**
     * Adds a label to a file in the following manner:
     * 1. Look up a label with the given name in the given category
     * 2. If it does not exist, create a new label definition in that category.
     * The label is then added to the file.
     */

    @Override
    public Label addLabelToFile(char[] fileToLabelName, char[] labelCategoryName, char[] labelName) throws MatlabAPIException {
        String currentCategoryName = (new String(labelCategoryName));
        final String currentLabelName = new String(labelName);
        final File filetoLabel = new File(new String(fileToLabelName));
        final Category category = getCategoryManager().getCategory(currentCategoryName);
        return fCallProcessor.process(new ProjectCall<Label>() {
            public Label call(ProjectManager manager) throws ProjectException {
                Label label;
                try {
                    // A MissingLabelException is the signal to create the label instead of
                    // failing, so a second call with the same names reuses the label made by the
                    // first.
                    label = ManagerUtilities.getLabelByName(category, currentLabelName);
                } catch (MissingLabelException e) {
                    // A fresh UUID identifies the new label definition, while the display name is
                    // the requested label name.
                    LabelDefinitionSet labelDefSet = new LabelDefinitionSet(currentLabelName, LabelDefinitionSet.newUUID());
                    label = category.createLabel(labelDefSet);
                }
                // Attaches exactly one label to exactly one file; the label is returned whether it
                // was found or newly created.
                manager.addLabels(Collections.singleton(filetoLabel), Collections.singleton(label));
                return label;
            }
        });
    }

    @Override
    public void removeLabels(final Collection<File> file, final Collection<Label> label) throws MatlabAPIException {
        fCallProcessor.process(new ProjectCall<Void>() {
            public Void call(ProjectManager manager) throws ProjectException {
                manager.removeLabels(file, label);
                return null;
            }
        });
    }

    /**
     * Creates suitable CategoryDefinitionSet (with name, identifier and single-valued flag given as input) for
     * new category creation and uses it.
     *
     * @return matlab string representing unique identifier of created category.
     */
    @Override
    public char[][] createCategory(final String requestedCategoryName, final String type, final boolean validationFlag) throws MatlabAPIException {
        // The UUID is generated here, not by the category manager, so it can be returned to the
        // caller even though createCategory returns nothing.
        final String categoryIdentifier = CategoryDefinitionSet.newUUID();
        // validationFlag becomes the single-valued flag of the new category definition.
        final CategoryDefinitionSet categoryDefSet = new CategoryDefinitionSet(requestedCategoryName, categoryIdentifier).setIsSingleValued(validationFlag);
        // Maps the MATLAB type name to the label data handler that the category will use for its
        // label data.
        categoryDefSet.setLabelDataHandler(MatlabAPIUtils.getLabelDataHandlerFromMatlabType(type));
        // Goes through the inner category manager facade, so an existing category with the same
        // definition raises a MatlabAPIException before any identifier is returned.
        getCategoryManager().createCategory(categoryDefSet);
        return MatlabAPIUtils.getMatlabString(categoryIdentifier);
    }

    @Override
    public void removeCategory(final Collection<File> files, final Category category) throws MatlabAPIException {
        fCallProcessor.process( new ProjectCall<Void>() {
            @Override
            public Void call(ProjectManager manager) throws ProjectException {
                manager.removeCategory(files, category);
                return null;
            }
        });
    }

    @Override
    public Collection<FileLabelFacade> getLabels(final File file) throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<Collection<FileLabelFacade>>() {
            @Override
            public Collection<FileLabelFacade> call(ProjectManager manager) throws ProjectException {
                final Collection<FileLabelFacade> labelFacades = new ArrayList<FileLabelFacade>();
                final Collection<FileLabel> fileLabels = manager.getLabels(file);
                for (FileLabel fileLabel : fileLabels) {
                    labelFacades.add(new MatlabAPIFileLabelFacade(fileLabel));
                }
                return labelFacades;
            }
        });
    }

    @Override
    public FileLabelFacade getLabelAttachedToFile(char[] getFileLabelCategoryName, char[] getFileLabelLabelName, char[] getFileLabelFileName) throws MatlabAPIException {
        String labelCategoryName = (new String(getFileLabelCategoryName));
        String labelName = new String(getFileLabelLabelName);
        String fileName = (new String(getFileLabelFileName));

        /*
          We get all the file labels for a given file, see if there's one that matches the requirements,
          ie file label has the same label name and category name
         */
        Collection<FileLabelFacade> labels = getLabels(new File(fileName));
        for (FileLabelFacade label : labels) {
            if (label.getName().equals(labelName) && label.getCategory().getName().equals(labelCategoryName)) {
                return label;
            }
        }

        // No matching label found.
        throw new MatlabAPIMatlabException("MATLAB:project:api:MissingFileLabel",
                labelCategoryName, labelName, fileName);
    }

    @Override
    public boolean isFileInProject(final File file) throws MatlabAPIException {
        return isFileInProject(file, fCallProcessor);
    }

    /**
     * The project root is excluded explicitly: for the root folder this returns false without
     * asking the manager, so FileInProject can never accept the root.
     */
    private static boolean isFileInProject(final File file, final ProjectManagerCallProcessor callProcessor) throws MatlabAPIException {
        return callProcessor.process(new ProjectCall<Boolean>() {
            public Boolean call(ProjectManager manager) throws ProjectException {
                return !file.equals(manager.getProjectRoot()) && manager.isFileInProject(file);
            }
        });
    }

    @Override
    public void export(final String packagesAndExportName, final MetadataManagerFactory toolDataFactory, final String applicationName,
                       final boolean includeVersionControlMetadata, final String exportProfileName, final boolean exportLocalMetadata,
                       final Collection<String> exportedFileNames, final boolean suppressExportedMissingFilesError, final String workingFolderName)
            throws MatlabAPIException {
        // Done first so that an empty name or an already existing archive fails before any export
        // work starts.
        final File destFile = archivePathToFile(packagesAndExportName);
        // Obtains the ProjectManager through a trivial call and then uses it directly, outside any
        // ProjectCall, for the profile lookup and the final archiving.
        final ProjectManager manager = fCallProcessor.process(new ProjectCall<ProjectManager>() {
            public ProjectManager call(ProjectManager manager) {
                return manager;
            }
        });

        try {
            final ProjectExport export = new ProjectExport(toolDataFactory, applicationName);
            // The archive setting maps the local-metadata flag to WITH_FILE when true and to NO
            // when false.
            export.addArchiveSetting(new ProjectArchiveSetting() {
                @Override
                public void update(ProjectArchiver archiver) {
                    archiver.setArchiveUUIDFiles(exportLocalMetadata ? ProjectArchiver.ArchiveUUID.WITH_FILE : ProjectArchiver.ArchiveUUID.NO);
                }
            });

            // Excluding version control metadata is expressed as an ArchiveReferencesFilter
            // constructed with false.
            if (!includeVersionControlMetadata) {
                export.addExportFilter(new ArchiveReferencesFilter(false));
            }

            // The validator throws MissingFilesException, which the catch below turns into the
            // CannotExportMissingFiles error listing every missing path.
            if (!suppressExportedMissingFilesError) {
                export.addExportValidator(new NoMissingFilesExportValidator());
            }

            // Add filters based on which files to export
            if (!exportedFileNames.isEmpty()) {
                // An explicit file list and an export profile are mutually exclusive; the error is
                // raised before any file in the list is resolved.
                if (!exportProfileName.isEmpty()) {
                    throw new MatlabAPIMatlabException("MATLAB:project:api:ExportSpecifiedFilesWithExportProfile");
                }

                // The working folder name is the base for relative names in the list, with the
                // project root as the fallback inside resolveFileWithExistenceCheck.
                final File matlabPWDFile = new File(workingFolderName);
                final Collection<File> filesToExport = ListTransformer.transform(exportedFileNames, new Transformer<String, File, MatlabAPIException>() {
                    public File transform(String filePath) throws MatlabAPIException {
                        try {
                            return resolveFileWithExistenceCheck(filePath, matlabPWDFile, fCallProcessor);
                        } catch (MatlabAPIException e) {
                            // If we're told to ignore that a file might be missing than we have to just guess that maybe the file is an
                            // absolute path
                            if (suppressExportedMissingFilesError) {
                                // With suppression on, an unresolvable name is kept as an absolute
                                // path built from the JVM's current directory, so the filter can
                                // still name it.
                                return new File(filePath).getAbsoluteFile();
                            } else {
                                // Without suppression, the first name that cannot be resolved
                                // stops the export and reports that name alone.
                                throw new MatlabAPIMatlabException("MATLAB:project:api:CannotExportMissingFiles", filePath);
                            }
                        }
                    }
                });

                // A single FileExportFilter restricts the archive to the resolved files.
                export.addExportFilters(Collections.singleton(new FileExportFilter(filesToExport)));
            }

            // Add filters based on export profile.
            if (!exportProfileName.isEmpty()) {
                // Profiles are matched by exact, case-sensitive name equality, and every profile
                // is examined so duplicates can be detected.
                final Collection<ExportProfile> allExportProfiles = manager.getExportProfileManager().getProfiles();
                final List<ExportProfile> matchingProfiles = new ArrayList<ExportProfile>();

                for (ExportProfile profile : allExportProfiles) {
                    if (profile.getName().equals(exportProfileName)) {
                        matchingProfiles.add(profile);
                    }
                }

                // Not really an exception, we allow duplicate profiles, but if we allow duplicate profiles we can't just choose an arbitrary one
                if (matchingProfiles.size() > 1) {
                    throw new MatlabAPIMatlabException("MATLAB:project:sharing:ExportProfileNameNotUnique",
                            exportProfileName);
                }

                // No profile with that name aborts the export with a NotFound error naming the
                // requested profile.
                if (matchingProfiles.size() == 0) {
                    throw new MatlabAPIMatlabException("MATLAB:project:sharing:ExportProfileNameNotFound",
                            exportProfileName);
                }


                // At this point exactly one profile matched, so its generated filters are the ones
                // added.
                export.addExportFilters(ExportFilterSetGenerator.generateFiltersFrom(matchingProfiles.iterator().next()));
            }

            // Builds the archiver from all collected settings, filters and validators, then writes
            // to the validated destination.
            export.getArchiver(manager).archive(destFile);
        } catch (MissingFilesException e) {
            throw new MatlabAPIMatlabException("MATLAB:project:api:CannotExportMissingFiles", e.filesToDisplay());
        } catch (ProjectException e) {
            // Any other ProjectException becomes CouldNotCreateFile carrying the requested export
            // name and the localized message, with the original kept as the cause.
            MatlabAPIMatlabException nestedException = new MatlabAPIMatlabException("MATLAB:project:api:CouldNotCreateFile", packagesAndExportName, e.getLocalizedMessage());
            nestedException.initCause(e);
            throw nestedException;
        }
    }

    /**
     * Carries the set of missing files out of the validator so the export catch can list them; the
     * fixed message key is the one passed to the superclass.
     */
    private static class MissingFilesException extends CoreProjectException {
        private final Collection<File> fMissing;

        MissingFilesException(final Collection<File> missing) {
            super("export.exception.missing");
            this.fMissing = missing;
        }

        /**
         * Each path is followed by the platform line separator, including the last; the order
         * follows the iteration order of the collection, which for the set built by the validator
         * is unspecified.
         */
        private String filesToDisplay() {
            final StringBuilder builder = new StringBuilder();
            for (File file : fMissing) {
                builder.append(file.getPath());
                builder.append(System.lineSeparator());
            }
            return builder.toString();
        }
    }

    /**
     * Checks existence straight on disk with File.exists, not through the project's file status
     * cache.
     */
    private static class NoMissingFilesExportValidator implements ExportValidator {
        public void validate(Collection<File> files) throws ProjectException {
            // Collects into a set, so a file listed twice is reported once.
            Collection<File> missing = files.stream().filter(file -> !file.exists()).collect(Collectors.toSet());
            if (!missing.isEmpty()) {
                throw new MissingFilesException(missing);
            }
        }
    }

    /**
     * Rejects a null name or one with an empty base name; for example "out/.zip" has base name ""
     * and is refused. A name without an extension gets the extension of the first factory in the
     * priority-sorted list, so "out" becomes "out.<ext>". The final name must not already exist.
     */
    private File archivePathToFile(final String archiveName) throws MatlabAPIException {
        if (archiveName == null || FilenameUtils.getBaseName(archiveName).isEmpty()) {
            throw new MatlabAPIMatlabException("MATLAB:project:api:EmptyExportNameNotSupported");
        }

        // If no extension is specified, we append the default archive extension
        String extension = FilenameUtils.getExtension(archiveName);
        String validArchiveName;
        if (extension.isEmpty()) {
            List<ProjectArchiverFactory> factories = ProjectArchiverFactoryUtils.getFactoriesSortedByPriority();
            validArchiveName = archiveName + "." + factories.get(0).getExtension();
        } else {
            validArchiveName = archiveName;
        }
        final File archiveFile = new File(validArchiveName);
        // Existence is checked through the project's status cache after clearing that file's
        // entry.
        if (fileExists(archiveFile)) {
            throw new MatlabAPIMatlabException("MATLAB:project:api:ExportToNewArchiveOnly", validArchiveName);
        }
        return archiveFile;
    }

    @Override
    public String getName() throws MatlabAPIException {
        // Reads the project name from the manager inside a call.
        return fCallProcessor.process(new ProjectCall<String>() {
            @Override
            public String call(ProjectManager manager) {
                return manager.getName();
            }
        });
    }

    @Override
    public void setName(final String name) throws MatlabAPIException {
        // Sets the project name inside a call; the call returns null.
        fCallProcessor.process(new ProjectCall<Void>() {
            public Void call(ProjectManager manager) throws ProjectException {
                manager.setName(name);
                return null;
            }
        });
    }

    @Override
    public File resolveProjectFile(String matlabName, File matlabPwd) throws MatlabAPIException {
        return resolveFileWithCheck(matlabName, matlabPwd, new FileInProject(fCallProcessor), fCallProcessor);
    }

    /**
     * Convenience form whose check asks the project's status cache whether the candidate exists.
     */
    public static File resolveFileWithExistenceCheck(String matlabName, File matlabPwd, ProjectManagerCallProcessor callProcessor) throws MatlabAPIException {
        return resolveFileWithCheck(matlabName, matlabPwd, new FileExists(callProcessor), callProcessor);
    }

    /**
     * Only the first candidate that passes is returned, in canonical form. An absolute path that
     * fails the check raises at once without trying the project root. Example: "../b.m" with
     * current folder /p/sub gives /p/b.m; if that fails the check, <root>/../b.m is tried. A check
     * may also throw its own exception, which propagates unchanged.
     */
    public static File resolveFileWithCheck(String matlabString, File matlabPwd, FileCheck check, ProjectManagerCallProcessor callProcessor) throws MatlabAPIException {
        // Case: matlabString is absolute. If file does not exist, return error
        // Case: matlabString is relative.
        //          First check current directory, if yes end
        //          Then check project root, if yes end
        //          Else return error
        File resolvedFile;
        // Kept so every error reports the name as given rather than a resolved path.
        final File providedFile = new File(matlabString);
        try {
            if (providedFile.isAbsolute()) {
                resolvedFile = providedFile.getCanonicalFile();
                if (check.check(resolvedFile)) {
                    return resolvedFile;
                } else {
                    throw new MatlabAPIMatlabException(check.exceptionMessage(), providedFile.getPath());
                }
            } else {
                // Canonicalising resolves "." and ".." segments before the check, so the check
                // sees the real location.
                resolvedFile = new File(matlabPwd, matlabString).getCanonicalFile();
                if (check.check(resolvedFile)) {
                    return resolvedFile.getCanonicalFile();
                } else {
                    // Call project root to resolve file, if not exists, then ignore resolution
                    final File pwdToResolve = callProcessor.process(new ProjectCall<File>() {
                        @Override
                        public File call(ProjectManager manager) {
                            return new File(manager.getProjectRoot(), matlabString);
                        }
                    });
                    if (check.check(pwdToResolve)) {
                        return pwdToResolve.getCanonicalFile();
                    }
                }
            }
        } catch (IOException e) {
            // If we can't find the canonical file path, check if the resolved path exists and if it doesn't we consider that it is a
            // non-existent file
            final File pathCheckFile = new File(matlabPwd, matlabString);
            // Only the current-folder candidate is tested here; if it exists, the I/O failure is
            // reported as a translated project exception instead of a not-found error.
            if (pathCheckFile.exists()) {
                throw MatlabAPIExceptionTranslator.translateException(new CoreProjectException(e));
            }
        }
        // Reached when a relative name failed both candidates, or when canonicalisation failed for
        // a path that does not exist; both report the check's message id.
        throw new MatlabAPIMatlabException(check.exceptionMessage(), providedFile.getPath());
    }

    /**
     * FileCheck that accepts a file whenever the project's status cache reports it as existing,
     * and reports FileDoesNotExist otherwise.
     */
    private static class FileExists implements FileCheck {
        private final ProjectManagerCallProcessor iCallProcessor;

        FileExists(ProjectManagerCallProcessor callProcessor) {
            iCallProcessor = callProcessor;
        }

        @Override
        public boolean check(File file) throws MatlabAPIException {
            return fileExists(file, iCallProcessor);
        }

        @Override
        public String exceptionMessage() {
            return "MATLAB:project:api:FileDoesNotExist";
        }
    }

    /**
     * Public FileCheck that accepts only files the project contains, excluding the project root,
     * and reports FileIsNotInProject otherwise.
     */
    public static class FileInProject implements FileCheck {
        private final ProjectManagerCallProcessor iCallProcessor;

        public FileInProject(ProjectManagerCallProcessor callProcessor) {
            iCallProcessor = callProcessor;
        }

        @Override
        public boolean check(File file) throws MatlabAPIException {
            return isFileInProject(file, iCallProcessor);
        }

        @Override
        public String exceptionMessage() {
            return "MATLAB:project:api:FileIsNotInProject";
        }
    }

    /**
     * Instance form of the cache-based existence test, bound to this facade's processor.
     */
    private boolean fileExists(File file) throws MatlabAPIException {
        return fileExists(file, fCallProcessor);
    }

    /**
     * Clears that file's entry in the status cache before querying it, so the exists answer comes
     * from a query made after the clear.
     */
    private static boolean fileExists(final File file, final ProjectManagerCallProcessor callProcessor) throws MatlabAPIException {
        return callProcessor.process(new ProjectCall<Boolean>() {
            public Boolean call(ProjectManager manager) {
                manager.getFileStatusCache().clear(file);
                return manager.getFileStatusCache().exists(file);
            }
        });
    }

    @Override
    public String getProjectDescription() throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<String>() {
            public String call(ProjectManager manager) throws ProjectException {
                return new ProjectInfoManager(manager).getProjectDescription();
            }
        });
    }

    @Override
    public void setProjectDescription(final String projectDescription) throws MatlabAPIException {
        fCallProcessor.process(new ProjectCall<Void>() {
            public Void call(ProjectManager manager) throws ProjectException {
                new ProjectInfoManager(manager).setProjectDescription(projectDescription);
                return null;
            }
        });
    }

    @Override
    public char[][] getWorkingFolderValue(final WorkingFolder workingFolder) throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<char[][]>() {
            @Override
            public char[][] call(ProjectManager manager) throws ProjectException {
                WorkingFolderReference workingFolderReference = getWorkingFolderReference(workingFolder, manager);
                String workingFolderName;
                if (workingFolderReference == null) {
                    workingFolderName = workingFolder.getNotSpecifiedName();
                } else {
                    workingFolderName = workingFolderReference.getLocation().getAbsolutePath();
                }
                return MatlabAPIUtils.getMatlabString(workingFolderName);
            }
        });
    }

    @Override
    public FolderReference[] setWorkingFolderValue(char[] folderName, char[] currentDirectory, final WorkingFolder workingFolder) throws MatlabAPIException {
        if (folderName == null || folderName.length == 0) {
            return removeWorkingFolder(workingFolder);
        }

        final File currentDirectoryFile = new File(new String (currentDirectory));
        // ValidWorkingFolder throws for a path that exists but is neither a file nor a directory
        // and accepts everything else, so resolution stops at the first candidate and the
        // project-root fallback is not reached.
        final File resolvedFolder = resolveFileWithCheck(new String(folderName), currentDirectoryFile, new ValidWorkingFolder(), fCallProcessor);

        return fCallProcessor.process(new ProjectCall<FolderReference[]>() {
            @Override
            public FolderReference[] call(ProjectManager manager) throws ProjectException {
                // validateFolder returns the folder that is then stored; the reference is made
                // from that returned value, not from the resolved input.
                File folderInProject = workingFolder.validateFolder(resolvedFolder);
                FolderReferenceFactory<WorkingFolderReference> workingFolderFactory = new RelativeWorkingFolderReferenceFactory(workingFolder.getKey());
                FolderReferenceManager<WorkingFolderReference> workingFolderReferenceManager = manager.getWorkingFolderReferenceManager();
                WorkingFolderReference folderReference = workingFolderFactory.createFor(folderInProject, manager.getProjectRoot());
                workingFolderReferenceManager.addReferences(Collections.singleton(folderReference));
                // Returns the root reference for the folder as read back from the manager after
                // adding, not the reference object just created.
                WorkingFolderReference addedRoot = workingFolderReferenceManager.getRootReferenceFor(folderInProject);
                return Collections.<FolderReference>singleton(addedRoot).toArray(new FolderReference[0]);
            }
        });
    }

    /**
     * Clears the reference through the reference manager of a new WorkingFolderRunner and always
     * returns an empty array.
     */
    private FolderReference[] removeWorkingFolder(final WorkingFolder workingFolder) throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<FolderReference[]>() {
            @Override
            public FolderReference[] call(ProjectManager manager) throws ProjectException {
                WorkingFolderRunner runner = WorkingFolderRunner.newInstance(manager);
                WorkingFolderUtils.clearWorkingFolder(runner.getWorkingFolderReferenceManager(), workingFolder);
                return new FolderReference[0];
            }
        });
    }

    /**
     * Builds a map from reference key to reference and looks up the working folder's key; returns
     * null when no reference has that key.
     */
    private WorkingFolderReference getWorkingFolderReference(WorkingFolder workingFolder, ProjectManager manager) throws ProjectException {
        WorkingFolderRunner workingFolderRunner = WorkingFolderRunner.newInstance(manager);
        FolderReferenceManager<WorkingFolderReference> workingFolderReferenceManager = workingFolderRunner.getWorkingFolderReferenceManager();
        Collection<WorkingFolderReference> references = workingFolderReferenceManager.getReferences();
        Map<String, WorkingFolderReference> workingFolderReferencesByKey =
                ListTransformer.asMap(references, new SafeTransformer<WorkingFolderReference, String>() {
            @Override
            public String transform(WorkingFolderReference workingFolderReference) {
                return workingFolderReference.getKey();
            }
        });
        return workingFolderReferencesByKey.get(workingFolder.getKey());
    }

    /**
     * Its check never returns false: it returns true or throws IsNotDirectory wrapping
     * WorkingFolderNotAFolderException. The message id is still used when canonicalisation fails
     * for a path that does not exist.
     */
    private class ValidWorkingFolder implements FileCheck {
        @Override
        public boolean check(File file) throws MatlabAPIException {
            if (file.exists() && !file.isDirectory() && !file.isFile()) {
                throw new MatlabAPIJavaException("MATLAB:project:api:IsNotDirectory", new WorkingFolderNotAFolderException(file));
            }
            return true;
        }

        @Override
        public String exceptionMessage() {
            return "MATLAB:project:api:IsNotDirectory";
        }
    }

    /**
     * The manager parameter is the folder reference manager; the ProjectManager handed to the call
     * is named manager1 and is not used.
     */
    private <T extends FolderReference> boolean isReference(final File folderToAdd, final FolderReferenceManager<T> manager)
            throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<Boolean>() {
            @Override
            public Boolean call(ProjectManager manager1) throws ProjectException {
                return manager.isReference(folderToAdd);
            }
        });
    }

    /**
     * Creates and adds a reference only when the folder is not already one, using the factory
     * relative to the project root, then returns the root reference covering the folder in either
     * case. Adding the same folder twice therefore adds once and returns the same root reference
     * both times.
     */
    private <T extends FolderReference> FolderReference[] addFolderReference(final File folderToAdd, final FolderReferenceManager<T> manager,
                                                                             final FolderReferenceFactory<T> factory) throws MatlabAPIException {
        return fCallProcessor.process(new ProjectCall<FolderReference[]>() {
            @Override
            public FolderReference[] call(ProjectManager manager1) throws ProjectException {
                if (!manager.isReference(folderToAdd)) {
                    T folderRef = factory.createFor(folderToAdd, manager1.getProjectRoot());
                    manager.addReferences(Collections.singleton(folderRef));
                }
                return Collections.<FolderReference>singleton(manager.getRootReferenceFor(folderToAdd)).toArray(new FolderReference[0]);
            }
        });
    }

    /**
     * Resolves with an existence check only; whether the result is a directory is not tested here.
     */
    private File resolveFolder(char[] folderName, char[] currentDirectory) throws MatlabAPIException {
        final File currentDirectoryFile = new File(new String (currentDirectory));
        return resolveFileWithExistenceCheck(new String(folderName), currentDirectoryFile, fCallProcessor);
    }

    /**
     * Resolves the name with a check that accepts only folders the reference manager reports as
     * references, so an unreferenced name raises the given exceptionID. The reference is then
     * checked again inside the removal call, and only the single root reference covering the
     * folder is removed.
     */
    private <T extends FolderReference> void removeFolderReference(char[] folderToRemove, char[] currentDirectory,
                                                    final FolderReferenceManager<T> manager, final String exceptionID)
            throws MatlabAPIException {
        FileCheck referenceCheck = new FileCheck() {
            @Override
            public boolean check(final File file) throws MatlabAPIException {
                return fCallProcessor.process(new ProjectCall<Boolean>() {
                    @Override
                    public Boolean call(ProjectManager manager1) throws ProjectException {
                        return manager.isReference(file);
                    }
                });
            }

            @Override
            public String exceptionMessage() {
                return exceptionID;
            }
        };
        final File currentDirectoryFile = new File(new String (currentDirectory));
        final File folderFile = resolveFileWithCheck(new String(folderToRemove), currentDirectoryFile, referenceCheck, fCallProcessor);

        fCallProcessor.process(new ProjectCall<Void>() {
            @Override
            public Void call(ProjectManager manager1) throws ProjectException {
                // Re-checking inside the call means a folder that stopped being a reference after
                // resolution is skipped silently rather than raising.
                if (manager.isReference(folderFile)) {
                    Collection<T> rootReferences = Collections.singleton(manager.getRootReferenceFor(folderFile));
                    manager.removeReferences(rootReferences);
                }
                return null;
            }
        });
    }

    private static interface FileExceptionFactory {
        ProjectException create(File file);
    }

    /**
     * Name, single-valued flag and data handler are read straight from the wrapped Category; label
     * listing, creation and deletion go through the processor.
     */
    private class MatlabAPICategoryFacade implements CategoryFacade {
        private final Category fCategory;

        MatlabAPICategoryFacade(Category category) {
            fCategory = category;
        }

        @Override
        public Category getCategory() {
            return fCategory;
        }

        @Override
        public String getName() {
            return fCategory.getName();
        }

        @Override
        public Collection<Label> getLabels() throws MatlabAPIException {
            return fCallProcessor.process(new ProjectCall<Collection<Label>>() {
                @Override
                public Collection<Label> call(ProjectManager manager) throws ProjectException {
                    // Returns the category's own label collection, without copying it.
                    return fCategory.getLabels();
                }
            });
        }

        @Override
        public boolean isSingleValued() {
            return fCategory.isSingleValued();
        }

        @Override
        public Label createLabel(final LabelDefinitionSet definitionSet) throws MatlabAPIException {
            return fCallProcessor.process(new ProjectCall<Label>() {
                public Label call(ProjectManager manager) throws ProjectException {
                    return fCategory.createLabel(definitionSet);
                }
            });
        }

        @Override
        public void deleteLabel(final Label labelToBeDeleted) throws MatlabAPIException {
            fCallProcessor.process(new ProjectCall<Void>() {
                public Void call(ProjectManager manager) throws ProjectException {
                    fCategory.deleteLabel(labelToBeDeleted);
                    return null;
                }
            });
        }

        @Override
        public LabelDataHandler<?> getDataTypeHandler() {
            return fCategory.getDataTypeHandler();
        }
    }

    /**
     * Name, label and category identifier are read straight from the wrapped FileLabel; reading
     * and writing label data go through the processor.
     */
    private class MatlabAPIFileLabelFacade implements FileLabelFacade {
        private final FileLabel fFileLabel;

        MatlabAPIFileLabelFacade(FileLabel label) {
            fFileLabel = label;
        }

        @Override
        public String getName() {
            return fFileLabel.getName();
        }

        @Override
        public FileLabel getLabel() {
            return fFileLabel;
        }

        @Override
        public Object getData() throws MatlabAPIException {
            return fCallProcessor.process(new ProjectCall<Object>() {
                @Override
                public Object call(ProjectManager manager) throws ProjectException {
                    return fFileLabel.getData();
                }
            });
        }

        @Override
        public void setData(final Object data) throws MatlabAPIException {
            fCallProcessor.process(new ProjectCall<Void>() {
                @Override
                public Void call(ProjectManager manager) throws ProjectException {
                    fFileLabel.setData(data);
                    return null;
                }
            });
        }

        @Override
        public CategoryIdentifier getCategory() {
            return fFileLabel.getCategory();
        }
    }

    /**
     * Each method runs one call against the manager's current CategoryManager, fetched anew inside
     * every call.
     */
    private class MatlabAPICategoryManagerFacade implements CategoryManagerFacade {
        @Override
        public Collection<CategoryFacade> getAllCategories() throws MatlabAPIException {
            return fCallProcessor.process(new ProjectCall<Collection<CategoryFacade>>() {
                @Override
                public Collection<CategoryFacade> call(ProjectManager manager) throws ProjectException {
                    final CategoryManager categoryManager = manager.getCategoryManager();
                    Collection<CategoryFacade> categoriesWrapper = new ArrayList<CategoryFacade>();
                    Collection<Category> categories = categoryManager.getAllCategories();
                    for (Category category : categories) {
                        categoriesWrapper.add(new MatlabAPICategoryFacade(category));
                    }
                    return categoriesWrapper;
                }
            });
        }

        @Override
        public void createCategory(final CategoryDefinitionSet categoryCreationArguments) throws MatlabAPIException {
            final AtomicReference<MatlabAPIException> categoryExistsExcetionToForward = new AtomicReference<>();
            fCallProcessor.process( new ProjectCall<Void>() {
                @Override
                public Void call(ProjectManager manager) throws ProjectException {
                    final CategoryManager categoryManager = manager.getCategoryManager();
                    try {
                        categoryManager.createCategory(categoryCreationArguments);
                    } catch (CategoryExistsException e) {
                        // Compares the MATLAB data type of the existing category with that of the
                        // requested definition; for example, an existing category holding one type
                        // and a request for another type take this branch.
                        if (!e.getCategory().getDataTypeHandler().getMatlabDataType().equals(
                                categoryCreationArguments.getDataTypeHandler().getMatlabDataType())) {
                            MatlabAPIException mlape = new  MatlabAPIMatlabException("MATLAB:project:api:CategoryExistsWithDifferentDataType",
                                    categoryCreationArguments.getName());
                            // nested exception
                            mlape.initCause(e);
                            categoryExistsExcetionToForward.set(mlape);

                        } else {
                            categoryExistsExcetionToForward.set(MatlabAPIExceptionTranslator.translateException(e));
                        }
                    }
                    return null;
                }
            });
            // if exception not null , throw
            final MatlabAPIException categoryExistsExcetion = categoryExistsExcetionToForward.get();
            if (categoryExistsExcetion != null) {
                throw categoryExistsExcetion;
            }
        }

        @Override
        public void deleteCategory(final CategoryFacade categoryFacade) throws MatlabAPIException {
            fCallProcessor.process(new ProjectCall<Object>() {
                @Override
                public Object call(ProjectManager manager) throws ProjectException {
                    manager.getCategoryManager().deleteCategory(categoryFacade.getCategory());
                    return null;
                }
            });
        }

        @Override
        public Category getCategory(final String categoryName) throws MatlabAPIException {
            return fCallProcessor.process(new ProjectCall<Category>() {
                @Override
                public Category call(ProjectManager manager) throws ProjectException {
                    return ManagerUtilities.getCategoryByName(manager.getCategoryManager(), categoryName);
                }
            });
        }

        @Override
        public Label getLabel(final String categoryName, final String labelName) throws MatlabAPIException {
            return fCallProcessor.process(new ProjectCall<Label>() {
                @Override
                public Label call(ProjectManager manager) throws ProjectException {
                    return ManagerUtilities.getLabelByName(ManagerUtilities.getCategoryByName(manager.getCategoryManager(), categoryName), labelName);
                }
            });
        }
    }

}
