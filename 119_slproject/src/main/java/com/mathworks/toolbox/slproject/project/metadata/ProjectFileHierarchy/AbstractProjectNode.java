/*
 * Classifies a file into the kind of project node it belongs to and supplies the behaviour those
 * kinds share. getNodeFromFile tests a file in a fixed order: inside a referenced project, a
 * reference itself, managed by the project, and otherwise unmanaged. The first test that matches
 * decides the kind. A node keeps only its file and the ProjectManager, and it asks the manager
 * every status, entry-point and child question when it is called. getAllChildren merges the
 * project's managed children with the directory listing on disk and classifies each child again
 * through getNodeFromFile, so a tree is built one level per call.
 */
package com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Provides default implementations of a project node. The nodes
 * are either unmanaged, managed, or contained in another project
 */
public abstract class AbstractProjectNode implements ProjectNode
{
    /**
     * Protected so that subclasses, including the anonymous transformer in ReferencedProjectNode,
     * can build further nodes with the same manager.
     */
    protected final ProjectManager fProjectManager;
    private final File fFile;


    protected AbstractProjectNode(File file, ProjectManager projectManager)
    {
        fFile = file;
        fProjectManager = projectManager;
    }

    /**
     * Order matters: both referenced-project checks run before isFileInProject, so a file that is
     * managed and also inside a referenced project becomes a ReferencedProjectNode.
     * ProjectExceptions from isReference or isFileInProject propagate to the caller.
     */
    public static ProjectNode getNodeFromFile(final File file, final ProjectManager projectManager) throws ProjectException
    {
        if (AbstractProjectNode.isFileWithinReferencedProject(file, projectManager)) {
            return new ReferencedProjectNode(file, projectManager);
        } else if (projectManager.getProjectReferenceManager().isReference(file)) {
            // This branch is reached when no root reference is found for the file but the
            // reference manager still reports the file itself as a reference.
            return new ReferencedProjectNode(file, projectManager);
        } else if (projectManager.isFileInProject(file)) {
            return new ProjectFile(file, projectManager);
        } else {
            return new ProjectUnmanagedNode(file, projectManager);
        }
    }

    /**
     * A ProjectException from the lookup is logged and treated as false, so classification falls
     * through to the later checks instead of failing.
     */
    public static boolean isFileWithinReferencedProject(File file, final ProjectManager projectManager)
    {
        final FolderReferenceManager folderReferenceManager = projectManager.getProjectReferenceManager();

        try {
            return folderReferenceManager.getRootReferenceFor(file) != null;
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            return false;
        }
    }

    /**
     * This is a prefix test on absolute paths, bounded by a separator, so the definition directory
     * itself counts as a metadata file.
     */
    public static boolean isAMetadataFile(final File file, final ProjectManager projectManager)
    {
        final String root = projectManager.getProjectDefinitionDir().getAbsolutePath();
        final String path = file.getAbsolutePath();
        // For example, with root "/p/res", the path "/p/res/a" matches, but "/p/resx" does not,
        // because the separator is appended before the prefix test.
        return path.equals(root) || path.startsWith(root + File.separator);
    }


    @Override
    public File toFile()
    {
        return fFile;
    }

    @Override
    public boolean isEntryPoint() throws ProjectException
    {
        final EntryPoint entryPoint = fProjectManager.getEntryPointManager().getEntryPoint(this.toFile());

        // A hidden entry point counts the same as no entry point.
        return entryPoint != null && entryPoint.isVisible();
    }

    @Override
    public boolean isMissing()
    {
        // Existence comes from the project's file status cache rather than from the File itself.
        return !fProjectManager.getFileStatusCache().exists(fFile);
    }

    @Override
    public Collection<ProjectNode> getAllChildren() throws ProjectException
    {
        final Collection<ProjectNode> children = new HashSet<ProjectNode>();

        // Anything that is not a directory gets an empty collection.
        if (fProjectManager.isDirectory(this.toFile())) {
            // A set of File, which compares by path, so a child found both in the managed list and
            // on disk is classified only once.
            final Collection<File> childFiles = new HashSet<File>();

            if (fProjectManager.isFileInProject(this.toFile())) {
                childFiles.addAll(fProjectManager.getChildProjectFiles(this.toFile()));
            }

            final Collection<File> unmanagedChildren = getChildFilesUnderProjectRoot();

            if (unmanagedChildren != null) {
                childFiles.addAll(unmanagedChildren);
            }

            for (File file : childFiles) {
                // A child that fails classification is dropped, so one bad entry does not abort
                // the whole listing.
                try {
                    children.add(AbstractProjectNode.getNodeFromFile(file, fProjectManager));
                } catch (ProjectException ignored) {}
            }
        }

        return children;
    }

    /**
     * Lists only the direct entries of the directory. An entry is dropped when it equals an
     * ignored project directory or when its name is exactly one of the ignorable file names. If
     * the listing returns null, the result is an empty list.
     */
    protected Collection<File> getChildFilesUnderProjectRoot()
    {
        final File file = this.toFile();
        final Collection<File> directoriesToIgnore = fProjectManager.getProjectDirectoriesToIgnore();
        final Collection<String> filesToIgnore = fProjectManager.getIgnorableFileNames();
        final Collection<File> childFiles = new ArrayList<File>();

        final Collection<File> foundFiles = FileLists.listFiles(file);

        if (foundFiles != null) {
            for (File newFile : foundFiles) {
                if (!directoriesToIgnore.contains(newFile) && !filesToIgnore.contains(newFile.getName())) {
                    childFiles.add(newFile);
                }
            }
        }
        return childFiles;
    }
}
