/*
 * Archives a main project and, unless turned off, every project its hierarchy references, through
 * an ArchiveSerializer. archive() first asks the hierarchy for an archive location for each
 * project root. It then handles each project in turn: its metadata is copied into a fresh temp
 * folder, and references to other archived projects are rewritten as relative references between
 * their archive locations. The metadata goes to the serializer, the temp folder is deleted, and
 * the project's files are written last. The volatile setters choose whether launcher, UUID and
 * referenced-project content is included; they are read during archive() and getFilesToArchive(),
 * so set them before calling either.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.BackupAndRestoreUUIDManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.ProjectUUIDManager;
import com.mathworks.toolbox.slproject.project.references.ProjectReferenceManagerBase;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.RelativeProjectReference;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * The {@link ProjectArchiver} serializes a project and all of the projects that it depends upon.
 */
public class ProjectArchiver implements Archiver<ArchiveSerializer> {

    /**
     * WITH_FILE adds the UUID specifier files to each project's file list, WITH_METADATA backs the
     * UUID up into the archived metadata copy, and NO does neither.
     */
    public enum ArchiveUUID {
        WITH_FILE, WITH_METADATA, NO
    }

    private final ProjectManager fProjectManager;
    /**
     * Only filled by addDependencies and returned by getDependencies; archiving never reads it,
     * and duplicates are kept.
     */
    private final Collection<String> fDependencies;
    private final ProjectHierarchy fHierarchy;
    /**
     * When null, each project's own metadata archiver settings are used unchanged.
     */
    private final MetadataManagerFactory fOverriddenFactory;
    /**
     * When null, the metadata path is computed per project, relative to its root folder.
     */
    private final String fOverriddenMetadataDir;

    private volatile boolean fArchiveBookmark = true;
    private volatile ArchiveUUID fArchiveUUID = ArchiveUUID.WITH_FILE;
    private volatile boolean fArchiveReferences = true;

    /** Creates an ProjectArchiver for the project's manager object */
    public ProjectArchiver(final ProjectManager manager, final ProjectHierarchy hierarchy) {
        // Null factory and null metadata directory select the per-project defaults.
        this(manager, hierarchy, null, null);
    }

    /**
     *
     * @param projectManager project manager describing a project
     * @param projectsToArchive all projects and references to archive, including the main project
     * @param metadataManagerFactory optional metadata factory that is used to archive
     * @param prettyMetadataLocation optional humane and simple location for a project's metadata
     */
    public ProjectArchiver(final ProjectManager projectManager,
                           final ProjectHierarchy projectsToArchive,
                           final MetadataManagerFactory metadataManagerFactory,
                           final String prettyMetadataLocation) {
        fProjectManager = projectManager;
        fHierarchy = projectsToArchive;
        fDependencies = new LinkedList<String>();
        fOverriddenFactory = metadataManagerFactory;
        fOverriddenMetadataDir = prettyMetadataLocation;
    }

    @Override
    public void archive(final ArchiveSerializer archive) throws ProjectException {
        // Keys are project root folders and values their archive locations; every later lookup
        // relies on File equality, which compares paths, with these keys.
        final Map<File, String> locations = fHierarchy.generateLocations(archive);

        // The main project goes first and is the only one flagged as main; referenced projects
        // follow, or none when setArchiveReferences(false) was called.
        archiveProject(archive, fProjectManager, locations, true);
        for (ProjectManager child : getReferencedProjectsToArchive()) {
            archiveProject(archive, child, locations, false);
        }
    }

    private void archiveProject(final ArchiveSerializer archive,
                                final ProjectManager project,
                                final Map<File, String> locations,
                                final boolean isMainProject) throws ProjectException {
        final File projectFolder = project.getProjectRoot();
        final File tempFolder;
        try {
            // A unique folder per project keeps one project's metadata copy from mixing with
            // another's.
            tempFolder = FileUtils.createUniqueTempDir(true);
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }

        final MetadataArchiver metadataArchiver = project.createMetadataArchiver();
        // The override changes the format the metadata is archived in, not the live project's
        // metadata.
        if (fOverriddenFactory != null) {
            metadataArchiver.setMetadataManagerFactory(fOverriddenFactory);
        }
        try {
            metadataArchiver.archive(tempFolder);
        } catch (Exception e) {
            // This step runs before the try that owns cleanup, so the temp folder must be removed
            // here before the failure propagates.
            deleteTempFolder(tempFolder);
            throw e;
        }

        final String location = locations.get(projectFolder);

        final String metadataPath;
        if (fOverriddenMetadataDir == null) {
            // Relativizes the metadata directory against the project root; for root /w/proj and
            // metadata directory /w/proj/meta the result is meta.
            metadataPath = getRelativeLocation(projectFolder.getPath(), new ProjectMetadataLocation(projectFolder).getDirectory().getPath());
        } else {
            metadataPath = fOverriddenMetadataDir;
        }

        try {
            // Working on the temp copy means the UUID backup and reference edits below change only
            // the archived metadata, never the live project.
            final BackupAndRestoreUUIDManager uuidManager = BackupAndRestoreUUIDManager.loadProject(tempFolder);

            if (fArchiveUUID == ArchiveUUID.WITH_METADATA) {
                try {
                    // Only reached for WITH_METADATA; a manager that does not support the backup
                    // leaves the archive without it instead of failing.
                    uuidManager.backupUUID(project.getUUID());
                } catch (UnsupportedOperationException ignored) {
                    // UUID backup is not supported here; archive without it
                }
            }

            final ProjectReferenceManagerBase referenceManager = (ProjectReferenceManagerBase) uuidManager.getProjectReferenceManager();
            // Validation is switched off before editing, because the new relative references are
            // resolved against the temp folder, where the referenced projects are not present.
            referenceManager.setValidate(false);

            final Collection<ProjectReference> referencesToRemove;
            final Collection<ProjectReference> referencesToAdd;
            final Collection<ProjectReference> currentReferences = referenceManager.getReferences();
            referencesToRemove = new ArrayList<ProjectReference>(currentReferences.size());
            referencesToAdd = new ArrayList<ProjectReference>(currentReferences.size());

            // A reference is replaced only when its target root is also being archived at a
            // different location. For locations /A and /B the new reference is ../B. References to
            // unarchived projects are kept as they are.
            for (final ProjectReference reference : currentReferences) {
                final File resolvedRoot = resolveToProjectRoot(reference, projectFolder);
                final String referencedLocation = locations.get(resolvedRoot);
                if (referencedLocation != null && !referencedLocation.equals(location)) {
                    final String relativeLocation = getRelativeLocation(location, referencedLocation);
                    final ProjectReference newReference = new RelativeProjectReference(relativeLocation, tempFolder);
                    referencesToRemove.add(reference);
                    referencesToAdd.add(newReference);
                }
            }
            // The remove and add calls are skipped when there is nothing to change.
            if (!referencesToRemove.isEmpty()) {
                referenceManager.removeReferences(referencesToRemove);
            }
            if (!referencesToAdd.isEmpty()) {
                referenceManager.addReferences(referencesToAdd);
            }

            archive.writeMetadata(location, metadataPath, tempFolder, isMainProject);

            FileDeleter.deleteDirectoryIfItExists(tempFolder);
        } catch (IOException e) {
            throw new CoreProjectException(e);
        } finally {
            // Runs on every exit, failures included; deleteTempFolder swallows its own errors so
            // they cannot hide the exception already in flight.
            deleteTempFolder(tempFolder);
        }
        // Project files are read from the live project folder, after the metadata, and outside the
        // try, so an IOException here is not wrapped.
        archive.write(location, getFilesToArchiveForProject(project), projectFolder);
    }

    /**
     * Any exception from deletion is discarded.
     */
    private static void deleteTempFolder(final File tempFolder) {
        try {
            FileDeleter.deleteDirectoryIfItExists(tempFolder);
        } catch (Exception e) {
            // Best effort; the failure that led here is the one reported.
        }
    }

    /**
     * Non-relative references keep their stored location. Relative ones are re-resolved against
     * the live project root, because the temp copy would otherwise resolve them against the temp
     * folder. They are then canonicalized so that .. segments collapse before the map lookup. If
     * that fails, the raw file is used and may simply miss the map.
     */
    private static File resolveToProjectRoot(ProjectReference reference, File projectRoot) {
        if (!reference.getType().equals("Relative")) {
            return reference.getLocation();
        }

        final ProjectReference relativeRef = new RelativeProjectReference(reference.getStoredPath(), projectRoot);
        final File referenceRoot = relativeRef.getLocation();
        try {
            return referenceRoot.getCanonicalFile();
        } catch (IOException e) {
            ProjectExceptionHandler.logException(e);
            return referenceRoot;
        }
    }

    /**
     * An empty base returns the location unchanged. Otherwise Path.relativize is used, so both
     * paths must be either absolute or relative; base proj and location proj/meta give meta.
     */
    private static String getRelativeLocation(final String metadataLocation, final String location) {
        if (metadataLocation.isEmpty()) {
            return location;
        }
        return Paths.get(metadataLocation).relativize(Paths.get(location)).toString();
    }

    public ProjectManager getProjectManager() {
        return fProjectManager;
    }

    /**
     * Overrides default behavior of copying bookmark file during project archiving.
     * @param archiveBookmark Set to true to include the bookmark file; set to false to not include the file.
     */
    public ProjectArchiver setArchiveBookmarkFile(boolean archiveBookmark) {
        // Read in getFilesToArchiveForProject; the launcher file is added only when it exists.
        fArchiveBookmark = archiveBookmark;
        return this;
    }

    /**
     * Overrides defaults behavior of archiving the UUID for the project.
     */
    public ProjectArchiver setArchiveUUIDFiles(final ArchiveUUID archiveUUID) {
        this.fArchiveUUID = archiveUUID;
        return this;
    }

    /**
     * Overrides the default of archiving the projects that the project references.
     */
    public ProjectArchiver setArchiveReferences(final boolean archiveReferences) {
        fArchiveReferences = archiveReferences;
        return this;
    }

    /**
     * Archives the UUID files of the projects, or leaves them out.
     */
    public ProjectArchiver setArchiveUUIDFiles(final boolean archiveUUIDFiles) {
        // true maps to WITH_FILE and false to NO; WITH_METADATA is reachable only through the enum
        // overload.
        return setArchiveUUIDFiles(archiveUUIDFiles ? ArchiveUUID.WITH_FILE : ArchiveUUID.NO);
    }

    /**
     * Returns an archiver of the main project's metadata.
     */
    public MetadataArchiver getMetadataArchiver() {
        // A new archiver on each call, without the overridden factory that archiveProject applies.
        return fProjectManager.createMetadataArchiver();
    }

    private Collection<ProjectManager> getReferencedProjectsToArchive() {
        // An empty list both skips archiving referenced projects and leaves their files out of
        // getFilesToArchive.
        return fArchiveReferences ? fHierarchy.getAllReferencedProjects() : Collections.<ProjectManager>emptyList();
    }

    public Collection<File> getFilesToArchive() throws ProjectException {
        // The set merges files shared by several projects; the order of the lists is not kept.
        final Collection<File> files = new HashSet<File>(getFilesToArchiveForProject(fProjectManager));

        ListTransformer.accumulateInto(files, getReferencedProjectsToArchive(), (Transformer<ProjectManager, Collection<File>, ProjectException>) this::getFilesToArchiveForProject);

        return files;
    }

    private Collection<File> getFilesToArchiveForProject(final ProjectManager project) throws ProjectException {
        // Copied into a new list so that the launcher and UUID additions never change the
        // project's own collection.
        final Collection<File> files = new LinkedList<File>(project.getProjectFiles());
        final File root = project.getProjectRoot();

        if (fArchiveBookmark) {
            final File launchFile = ProjectLauncherFile.getExistingLauncherFile(root);
            if (launchFile != null) {
                files.add(launchFile);
            }
        }
        if (fArchiveUUID == ArchiveUUID.WITH_FILE) {
            // Only WITH_FILE puts UUID specifier files on disk into the archive; WITH_METADATA
            // carries the UUID in the metadata instead.
            files.addAll(new ProjectUUIDManager(root).getUUIDSpecifierFiles());
        }

        return files;
    }

    public void addDependencies(final Collection<String> newDependencies) {
        fDependencies.addAll(newDependencies);
    }

    public Collection<String> getDependencies() {
        // Returns the live list, so callers see later additions and can change it.
        return fDependencies;
    }
}
