/*
 * Stores project metadata as a tree of files under the project definition directory.
 * DistributedMetadataPathHandler maps each MetadataPath to a definition file holding its node and
 * to a definition directory holding its children. Reads go straight to disk. Changes are packaged
 * as UpdateFilesJob objects that declare which files they will write or delete, and the inherited
 * process method runs them. set also writes the core metadata file before its job runs. Access is
 * marked to stay off the event dispatch thread.
 */
package com.mathworks.toolbox.slproject.project.metadata.distributed;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.ImmutableMetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.distributed.core.CoreDistributedMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.distributed.core.util.UpdateFilesJob;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Project metadata manager to handle core and distributed metadata storage
 */
@ThreadCheck(access = NotEDT.class)
public class DistributedMetadataManager extends CoreDistributedMetadataManager
{
    private final File fRootDirectory;

    /**
     * Set to the same directory as fRootDirectory. Used to list all metadata files, and registered
     * at construction as an ignorable directory.
     */
    private final File fProjectDefinitionDirectory;
    /**
     * All conversions between metadata paths and files go through this handler, in both
     * directions.
     */
    private final DistributedMetadataPathHandler fFilePathHandler;

    /**
     * The project directory is wrapped in ProjectMetadataLocation, the same mapping
     * DistributedMetadataManagerFactory.canBuild uses, so both look in the same place.
     */
    public DistributedMetadataManager(final File projectDirectory, FileStatusCache fFileStatusCache)
    {
        this(new ProjectMetadataLocation(projectDirectory), fFileStatusCache);
    }

    private DistributedMetadataManager(final MetadataLocation metadataLocation,
                                       FileStatusCache fileStatusCache,
                                       DistributedMetadataPathHandler filePathHandler)
    {
        // The core handler gets the same directory, so the core file and the per-path files share
        // one root.
        super(fileStatusCache, new DistributedCoreMetadataHandler(metadataLocation.getDirectory()));
        fRootDirectory = metadataLocation.getDirectory();
        fFilePathHandler = filePathHandler;

        fProjectDefinitionDirectory = metadataLocation.getDirectory();
        addIgnorableDirectory(fProjectDefinitionDirectory);
    }

    private DistributedMetadataManager(final MetadataLocation metadataLocation, final FileStatusCache fileStatusCache)
    {
        this(metadataLocation, fileStatusCache, new DistributedMetadataPathHandler(metadataLocation.getDirectory()));
    }

    public File getRootDirectory()
    {
        return fRootDirectory;
    }

    @Override
    public MetadataNode get(final MetadataPath metadataPath) throws ProjectException
    {
        // The caller gets a separate MetadataNodeSpecification filled through copy, not the node
        // that read returned.
        final MetadataNode fileNode = this.getMetadataFileNode(metadataPath);
        final MetadataNode newNode = new MetadataNodeSpecification(fileNode.getName());
        newNode.copy(fileNode);

        return newNode;
    }
    private MetadataNode getMetadataFileNode(final MetadataPath metadataPath) throws ProjectException
    {
        final File defFile = fFilePathHandler.getMetadataFileForPath(metadataPath);
        return read(defFile);
    }

    @Override
    public void set(Map<MetadataPath, MetadataNode> metadataPaths) throws ProjectException
    {
        // The core metadata file is written on every set, ahead of the per-path files.
        writeCoreMetadataFile();
        process(createJobToSetData(metadataPaths));
    }

    private UpdateFilesJob createJobToSetData(final Map<MetadataPath, MetadataNode> metadataPaths) throws ProjectException
    {
        // Paths are resolved to files when the job is built rather than in run, so getFilesToWrite
        // can report them beforehand. If two paths resolve to the same file, the entry that comes
        // later in map iteration wins.
        final Map<File, MetadataNode> defFileDataMap = new HashMap<File, MetadataNode>();

        for (Map.Entry<MetadataPath, MetadataNode> entry : metadataPaths.entrySet()) {
            final MetadataPath path = entry.getKey();
            final MetadataNode data = entry.getValue();

            final File defFile = fFilePathHandler.getMetadataFileForPath(path);
            defFileDataMap.put(defFile, data);
        }

        return new UpdateFilesJob()
        {
            @Override
            public Collection<File> getFilesToWrite()
            {
                return defFileDataMap.keySet();
            }

            @Override
            public Collection<File> getFilesToDelete()
            {
                return NO_FILES;
            }

            @Override
            public void run() throws ProjectException
            {
                writeMetadataNodes(defFileDataMap);
            }
        };
    }

    @Override
    public void move(final MetadataPath oldProjectPath, final MetadataPath newProjectPath, final FileMover fileMover) throws ProjectException
    {
        // Up to two jobs are built, one for the definition file and one for the definition
        // directory, each only if the old one exists; if neither exists, an empty list is
        // processed.
        final Collection<UpdateFilesJob> updateFilesJobs = new ArrayList<UpdateFilesJob>();
        final File oldDefFile = fFilePathHandler.getMetadataFileForPath(oldProjectPath);

        if (FileUtil.exists(oldDefFile)) {
            final File newDefFile = fFilePathHandler.getMetadataFileForPath(newProjectPath);
            updateFilesJobs.add(createMoveFileJob(oldDefFile, newDefFile, fileMover));
        }

        final File oldDefDir = fFilePathHandler.getMetadataDirectoryForPath(oldProjectPath);

        if (FileUtil.exists(oldDefDir)) {
            final File newDefDir = fFilePathHandler.getMetadataDirectoryForPath(newProjectPath);

            // The definition file is moved without this check, but the directory moves only when
            // the destination is free. If the new path already has a definition directory, the old
            // one is left where it is.
            if (!FileUtil.exists(newDefDir)) {
                updateFilesJobs.add(createMoveFileJob(oldDefDir, newDefDir, fileMover));
            }
        }

        process(updateFilesJobs);
    }

    private UpdateFilesJob createMoveFileJob(final File oldLocation, final File newLocation, final FileMover fileMover)
    {
        return new UpdateFilesJob()
        {
            @Override
            public Collection<File> getFilesToWrite()
            {
                return Collections.singleton(newLocation);
            }

            @Override
            public Collection<File> getFilesToDelete()
            {
                return NO_FILES;
            }

            @Override
            public void run() throws ProjectException
            {
                // A failed mkdirs here is only logged, so the move still runs and reports its own
                // failure through FileException.
                final File newParent = newLocation.getParentFile();

                if (!FileUtil.exists(newParent)) {
                    createDir(newParent);
                }

                try {
                    fileMover.moveFile(oldLocation, newLocation);
                } catch (FileException e) {
                    // Wrapped so callers see only ProjectException.
                    throw new CoreProjectException(e);
                }
            }
        };
    }

    private static void createDir(final File dir)
    {
        // Failure is logged rather than thrown, so the surrounding job carries on with its
        // remaining work.
        if (!dir.mkdirs()) {
            ProjectExceptionHandler.logException(new IOException("Unable to create directory " + dir));
        }
    }

    @Override
    public boolean isDataDefinedAtPath(final MetadataPath metadataPath) throws ProjectException
    {
        // Only the definition file counts here. A path that has a directory but no file reports
        // false, unlike isPathDefined.
        final File file = fFilePathHandler.getMetadataFileForPath(metadataPath);
        return FileUtil.exists(file);
    }

    @Override
    public Collection<MetadataPath> getChildLocations(final MetadataPath metadataPath) throws ProjectException
    {
        final File fullMetadataPath = fFilePathHandler.getMetadataDirectoryForPath(metadataPath);
        final Collection<MetadataPath> childProjectNodes = new HashSet<>();
        // The filter drops entries for which File.exists is false, such as links whose target is
        // gone.
        final Collection<File> childLocations = FileLists.listFiles(fullMetadataPath, new DirectoryStream.Filter<Path>()
        {
            @Override
            public boolean accept(final Path entry) throws IOException
            {
                return entry.toFile().exists();
            }
        });
        for (File childLocation : childLocations) {
            if (shouldFileBeIgnored(childLocation)) {
                continue;
            }
            // Each child path is the parent's elements with the leaf appended: [a, b] plus leaf c
            // gives [a, b, c].
            final PathElement leafPathElement = fFilePathHandler.getLeafPathElement(childLocation);
            final Collection<PathElement> newComponents = metadataPath.getPath();
            newComponents.add(leafPathElement);

            childProjectNodes.add(new ImmutableMetadataPath(newComponents));
        }
        return childProjectNodes;
    }

    private boolean shouldFileBeIgnored(final File file)
    {
        final String fileName = file.getName();
        // fIgnorableFileNames is inherited and matched against the bare file name, not a
        // directory.
        final boolean fileInIgnoredDirectories = fIgnorableFileNames.contains(fileName);
        final boolean fileValid = fFilePathHandler.isDefinitionFileValid(file);

        return fileInIgnoredDirectories || !fileValid;
    }

    @Override
    public void remove(Collection<MetadataPath> metadataPaths) throws ProjectException
    {
        process(createRemovePathsJob(metadataPaths));
    }

    private UpdateFilesJob createRemovePathsJob(final Collection<MetadataPath> metadataPaths)
    {
        // The file and the directory of each path are collected when the job is built, filtered by
        // purgeNonExistentFiles, and the same list is reported by getFilesToDelete and removed in
        // run.
        final Collection<File> definitionFiles = new ArrayList<File>();

        for (MetadataPath metadataPath : metadataPaths) {
            definitionFiles.add(fFilePathHandler.getMetadataFileForPath(metadataPath));
            definitionFiles.add(fFilePathHandler.getMetadataDirectoryForPath(metadataPath));
        }

        purgeNonExistentFiles(definitionFiles);

        return new UpdateFilesJob()
        {
            @Override
            public Collection<File> getFilesToWrite()
            {
                return NO_FILES;
            }

            @Override
            public Collection<File> getFilesToDelete()
            {
                return definitionFiles;
            }

            @Override
            public void run() throws ProjectException
            {
                removeFiles(definitionFiles);
            }
        };
    }

    @Override
    public void ensurePathsAreDefined(final Collection<MetadataPath> metadataPaths) throws ProjectException
    {
        process(createEnsurePathsAreDefinedJob(metadataPaths));
    }

    private UpdateFilesJob createEnsurePathsAreDefinedJob(final Collection<MetadataPath> metadataPaths) throws ProjectException
    {
        Collection<File> pathDefinitionDirs = new ArrayList<File>();

        for (MetadataPath metadataPath : metadataPaths) {
            // Paths already defined by a file or directory add nothing, so defined paths cause no
            // write.
            if (!isPathDefined(metadataPath)) {
                pathDefinitionDirs.add(fFilePathHandler.getMetadataDirectoryForPath(metadataPath));
            }
        }

        return new UpdateFilesJob()
        {
            @Override
            public Collection<File> getFilesToWrite()
            {
                return pathDefinitionDirs;
            }

            @Override
            public Collection<File> getFilesToDelete()
            {
                return NO_FILES;
            }

            @Override
            public void run() throws ProjectException
            {
                // Only directories are created, no definition file, so afterwards isPathDefined is
                // satisfied by the directory alone.
                for (final File defDir : pathDefinitionDirs) {
                    createDir(defDir);
                }
            }
        };
    }

    @Override
    public boolean isPathDefined(final MetadataPath metadataPath) throws ProjectException
    {
        final File defFilePath = fFilePathHandler.getMetadataFileForPath(metadataPath);
        final File defDirPath = fFilePathHandler.getMetadataDirectoryForPath(metadataPath);

        // A definition file whose canonical path differs from its absolute path is not treated as defined
        try {
            // For example, a definition file path that passes through a symbolic link resolves to
            // a different canonical path and so counts as undefined, whether or not it exists. An
            // IOException gives the same result.
            if (!defFilePath.getCanonicalPath().equals(defFilePath.getAbsolutePath())) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        return FileUtil.exists(defFilePath) || FileUtil.exists(defDirPath);
    }

    @Override
    public Collection<File> getAllMetadataFiles()
    {
        // The definition directory itself is added after its children, matching
        // AbstractProjectNode.isAMetadataFile, which also counts that directory as metadata.
        Collection<File> files = FileLists.listAllChildren(fProjectDefinitionDirectory, fIgnorableFileNames);
        files.add(fProjectDefinitionDirectory);

        return files;
    }

    @Override
    public Collection<File> getAssociatedMetadata(MetadataPath location) throws ProjectException
    {
        final File defFilePath = fFilePathHandler.getMetadataFileForPath(location);
        final File defDirPath = fFilePathHandler.getMetadataDirectoryForPath(location);

        Collection<File> returnedFiles = new ArrayList<File>();

        // Add the definition file for the location, if it or its directory exists
        if (FileUtil.exists(defFilePath) || FileUtil.exists(defDirPath)) {
            // Only the file path is returned, even when only the directory exists; the directory
            // and its contents are not added.
            returnedFiles.add(defFilePath);
        }

        return returnedFiles;
    }

    @Override
    public String getName()
    {
        // Display name from the resource bundle, under the same key the factory's getName uses.
        return SlProjectResources.getString("metadata.type.distributed");
    }
}
