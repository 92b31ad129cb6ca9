/*
 * Builds example project zips and unpacks them again. createExampleProjectArchive sets up a
 * ProjectArchiver with fixed-path metadata, the default metadata root, and no bookmark or UUID
 * files, and runs it through ExampleZipArchiver. The ExampleArchiveSerializer it uses writes only
 * projects under the root folder and metadata only for the main project. It strips the leading
 * separator and root folder name from entry locations when the root has references, and marks such
 * zips with an empty .hasReferences entry. Extraction reads that marker to pick the output folder,
 * loads the project, and recursively unpacks referenced projects from zips named after their
 * folders and placed next to the first zip.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.google.common.collect.ImmutableSet;
import com.mathworks.cfbutils.FileUtils;
import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataRoots;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.fixedpath_v2.FixedPathMetadataManagerFactoryV2;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.util.file.MissingFolderResolver;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.project.util.file.ZipReader;
import com.mathworks.toolbox.slproject.project.util.file.ZipWriter;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

public class ProjectExampleCreator {

    public static final String EXAMPLE_ARCHIVE_EXTENSION = ".zip";

    /**
     * Captures the whole location, so projects without references keep their root folder name as
     * the entry prefix.
     */
    private static final String CAPTURE_ALL_PATTERN = "(.*)";
    /**
     * Its presence in a zip tells the extractor that entries were written without the root folder
     * prefix and that referenced zips may need unpacking.
     */
    private static final String HAS_REFERENCES_FILE = ".hasReferences";

    private static class ExampleZipArchiver implements Archiver<File> {
        private final ProjectArchiver fProjectArchiver;

        private ExampleZipArchiver(final ProjectArchiver projectArchiver) {
            fProjectArchiver = projectArchiver;
        }

        @Override
        public void archive(final File location) throws ProjectException {
            final ProjectManager projectManager = fProjectArchiver.getProjectManager();
            // try-with-resources closes the zip writer after archiving, even when archiving
            // throws.
            try (final ExampleArchiveSerializer serializer = new ExampleArchiveSerializer(projectManager, location)) {
                fProjectArchiver.archive(serializer);
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
        }
    }

    /**
     * Special serializer for examples that strips the leading project name from the locations passed to write() and
     * writeMetadata() before passing them to a writer for an underlying zip archive.
     *
     * Only projects whose folders lie under the root project's folder are written into the archive.
     */
    private static class ExampleArchiveSerializer implements ArchiveSerializer, AutoCloseable {
        private final File fProjectRoot;
        /**
         * Group 1 of the first match is the part of a location kept as the entry path.
         */
        private final Pattern fLocationPrefixRemover;
        private final ZipWriter fWriter;

        private ExampleArchiveSerializer(final ProjectManager projectManager,
                                         final File zipArchive) throws ProjectException, IOException {
            fWriter = new ZipWriter(zipArchive);
            fProjectRoot = projectManager.getProjectRoot();

            // Only the root project's own references decide the marker and the prefix stripping.
            final boolean hasReferences = !projectManager.getProjectReferenceManager().getReferences().isEmpty();
            final String capturePattern = hasReferences ? getPatternToExtractLocationAfterOptionalSlashAndProjectName(projectManager)
                                                        : CAPTURE_ALL_PATTERN;
            fLocationPrefixRemover = Pattern.compile(capturePattern);
            fWriter.setComment(projectManager.getName());

            if (hasReferences) {
                // Add special HAS_REFERENCES_FILE if this zip project has references
                final File tempDir = FileUtils.createUniqueTempDir(true);
                final File fileToArchive = new File(tempDir, HAS_REFERENCES_FILE);
                // createNewFile returns false when the file already exists, which is treated as a
                // failure.
                final boolean wasCreated = fileToArchive.createNewFile();
                if (!wasCreated) {
                    throw new IOException("Could not create " + fileToArchive.getPath());
                }
                fWriter.compressFile(fileToArchive, tempDir);
            }
        }

        @Override
        public void write(final String location, final Collection<File> filesToArchive, final File onDiskPath) throws ProjectException {
            try {
                final Path root = fProjectRoot.getCanonicalFile().toPath();
                final Path rootOfArchive = onDiskPath.getCanonicalFile().toPath();
                // Canonical paths are compared, and Path.startsWith matches whole name elements,
                // so with root /ex/demo the folder /ex/demo/lib is written while /ex/lib and
                // /ex/demo2 are skipped silently; such projects are expected as separate zips.
                if (!rootOfArchive.startsWith(root)) {
                    return;
                }
                writeIntoZip(location, filesToArchive, onDiskPath);
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
        }

        @Override
        public void writeMetadata(final String projectLocation, final String metadataLocation, final File metadataTempFolder, final boolean includeMetadata) throws ProjectException {
            // Only the main project's metadata goes into the example zip; referenced projects
            // under the root get their files only.
            if (!includeMetadata) {
                return;
            }

            final File metadataRoot = new ProjectMetadataLocation(metadataTempFolder).getDirectory();
            final Collection<File> metadata = FileLists.listAllChildren(metadataRoot);

            // With location /demo and metadata location meta, the base is /demo/meta, which
            // writeIntoZip then strips like any other location.
            final String baseForMetaDataArchive = projectLocation + File.separator + metadataLocation;
            writeIntoZip(baseForMetaDataArchive, metadata, metadataRoot);
        }

        private void writeIntoZip(final String location, final Collection<File> filesToArchive, final File onDiskPath) throws ProjectException {
            try {
                // Keep only the part of the location captured by the prefix-removing pattern
                final Matcher matcher = fLocationPrefixRemover.matcher(location);
                final String newLocation;
                if (matcher.find()) {
                    newLocation = matcher.group(1);
                }
                else {
                    newLocation = location;
                }

                for (File file : filesToArchive) {
                    // Listed files missing on disk are skipped instead of failing the zip.
                    if (file.exists()) { // Skip files that no longer exist
                        fWriter.compressFile(file, onDiskPath, newLocation);
                    }
                }
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
        }

        @Override
        public String getProjectName(final ProjectManager manager) {
            // Use the root name (folder name), not the project name for archive name
            return getArchiveAndReferenceProjectNameFromProject(manager);
        }

        @Override
        public String getRootLocation(final String rootLocation) {
            // The leading separator is what the prefix pattern's first character class expects to
            // match.
            return File.separator + rootLocation;
        }

        @Override
        public String getReferencedLocation(final String referencedLocation) {
            // Same leading separator as root locations, so referenced locations are stripped the
            // same way.
            return File.separator + referencedLocation;
        }

        @Override
        public void close() throws IOException {
            // Closing the writer finishes the zip.
            fWriter.close();
        }
    }

    public static void createExampleProjectArchive(final String exampleRoot, final String outputLocation) throws Exception {
        // Canonical paths make the archive name the real folder name; /work/demo produces demo.zip
        // in the output folder.
        final File sourceProject = new File(exampleRoot).getCanonicalFile();
        final File outputFolder = new File(outputLocation).getCanonicalFile();

        final ProjectManager manager = ProjectManagerBase.loadProject(sourceProject);
        final String projectArchiveName = sourceProject.getName();
        final File exampleArchive = new File(outputFolder, projectArchiveName + EXAMPLE_ARCHIVE_EXTENSION);
        final ProjectHierarchy hierarchy = ProjectHierarchy.createHierarchy(sourceProject);
        // Fixed-path V2 metadata under the default root gives every example the same metadata
        // layout whatever the source project uses.
        final ProjectArchiver projectArchiver = new ProjectArchiver(manager, hierarchy, new FixedPathMetadataManagerFactoryV2(), MetadataRoots.getDefault());

        // Leave the bookmark and UUID files out of examples
        projectArchiver.setArchiveBookmarkFile(false);
        projectArchiver.setArchiveUUIDFiles(ProjectArchiver.ArchiveUUID.NO);

        final Archiver<File> archiver = new ExampleZipArchiver(projectArchiver);
        archiver.archive(exampleArchive);
    }

    public static void ensureFoldersExist(final String projectRoot) throws Exception {
        final ProjectManager projectManager = ProjectManagerBase.loadProject(new File(projectRoot).getCanonicalFile());
        new MissingFolderResolver(projectManager).resolve();
    }

    /**
     * With the marker, the zip is extracted into outputLocation/<zip name>; without it, directly
     * into outputLocation. If the result is not a project folder, its subfolder named after the zip is returned
     * without loading anything.
     */
    public static String extractExampleProjectArchiveAndGetProjectRoot(final String zipLocation, final String outputLocation) throws Exception {
        // The zip's name without extension is expected to equal the root folder name the archive
        // was built from.
        final File zip = new File(zipLocation).getCanonicalFile();
        final String expectedRootName = FilenameUtils.removeExtension(zip.getName());
        final File rootLocation = zip.getParentFile(); // Referenced archives are looked up next to this zip
        final boolean hasReferences;
        final File exampleProjectRoot;
        try (final ZipReader reader = new ZipReader(zip)) {
            hasReferences = reader.contains(HAS_REFERENCES_FILE);
            if (hasReferences) {
                // Marked zips were written with the root prefix stripped, so they need their own
                // folder named after the zip.
                exampleProjectRoot = new File(outputLocation, expectedRootName);
            } else {
                // Unmarked zips still carry the root folder name in their entries and unpack into
                // a subfolder of outputLocation.
                exampleProjectRoot = new File(outputLocation);
            }
            // Extract everything except the HAS_REFERENCES_FILE marker
            reader.decompressFiles(exampleProjectRoot, ImmutableSet.of(HAS_REFERENCES_FILE));
        }
        if (!ProjectFolderUtils.isProjectFolder(exampleProjectRoot)) {
            // Not a project folder: fall back to its subfolder named after the zip
            final File main = new File(exampleProjectRoot, expectedRootName);
            return main.getAbsolutePath();
        }
        final ProjectManager root = loadProjectAndMakeLauncherIfNeeded(exampleProjectRoot);

        // For root projects with references, extract all referenced projects as needed
        if (hasReferences) {
            // Referenced zips are searched in the root zip's folder, while their contents go under
            // outputLocation.
            readProjectAndExtractReferences(root, rootLocation, outputLocation);
        }
        return exampleProjectRoot.getAbsolutePath();
    }

    private static void readProjectAndExtractReferences(final ProjectManager project, final File rootLocation, final String outputLocation) throws Exception {
        // Each reference is reduced to its folder name, which matches the name its own zip was
        // given.
        final Collection<String> referencesRootNames = project.getProjectReferenceManager().getReferences().stream()
                .map(FolderReference::getLocation)
                .map(File::getName)
                .collect(Collectors.toList());

        for (String rootFolderName : referencesRootNames) {
            File referencedProjectLocation = new File(outputLocation, rootFolderName);
            // An existing folder is neither unpacked nor recursed into again, which also stops
            // reference cycles between already extracted projects.
            if (referencedProjectLocation.exists()) {
                continue;
            }

            // Extract the referenced project's archive
            final File zipLocation = new File(rootLocation, rootFolderName + EXAMPLE_ARCHIVE_EXTENSION).getCanonicalFile();
            try (final ZipReader reader = new ZipReader(zipLocation)) {
                // Zips without the marker keep their folder name as the entry prefix
                final File extractLocation = reader.contains(HAS_REFERENCES_FILE) ? referencedProjectLocation : new File(outputLocation);
                reader.decompressFiles(extractLocation, ImmutableSet.of(HAS_REFERENCES_FILE));
            }

            ProjectManager referenceProject = loadProjectAndMakeLauncherIfNeeded(referencedProjectLocation);
            // Depth-first recursion; every referenced project is loaded from
            // outputLocation/<folder name>.
            readProjectAndExtractReferences(referenceProject, rootLocation, outputLocation);
        }
    }

    private static ProjectManager loadProjectAndMakeLauncherIfNeeded(final File location) throws ProjectException {
        final ProjectManager newProject = ProjectManagerBase.loadProject(location);
        ProjectLauncherFile.checkLauncherFile(newProject.getProjectRoot(), newProject.getName());
        return newProject;
    }

    private static String getArchiveAndReferenceProjectNameFromProject(final ProjectManager projectManager) {
        // The root folder name, not the project's display name, names both the zip and the prefix
        // to strip.
        return projectManager.getProjectRoot().getName();
    }

    private static String getPatternToExtractLocationAfterOptionalSlashAndProjectName(final ProjectManager projectManager) {
        final String projectRootName = getArchiveAndReferenceProjectNameFromProject(projectManager);
        // Pattern.quote keeps regex characters in the folder name literal; the optional group must
        // begin with a separator, so for demo the location /demo/a captures /a.
        return "[/\\\\]" + Pattern.quote(projectRootName) + "((?:[/\\\\].*)?)";
    }

}
