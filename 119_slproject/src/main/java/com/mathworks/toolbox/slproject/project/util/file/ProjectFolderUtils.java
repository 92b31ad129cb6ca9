/*
 * Finds files and folders under a project that are not yet part of it, and checks whether a folder
 * is a project root. Both listing methods build a ProjectNode through ProjectNodeFactory and hand
 * it to a ProjectNodeCollator: one walks the whole tree from the project root with a caller's
 * terminator, and the other gathers the non-project descendants of given sources. The class keeps
 * no state and all of its methods are static.
 */
package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollationCondition;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollator;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.hierarchy.TraversalContinuationCondition;
import com.mathworks.toolbox.slproject.project.hierarchy.TraversalTerminator;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ProjectFolderUtils {
    private ProjectFolderUtils() {}

    /**
     * Lists all unmanaged files and folders recursively under the sources in the specified
     * iterable, as well as the sources themselves.
     * 
     * @param iterable collection of source files/folders to recursively search under.
     */
    public static Collection<File> listUnmanagedFilesRecursively(final ProjectManager projectManager,
            final Iterable<File> iterable) throws ProjectException
    {
        // An ArrayList keeps duplicates, so overlapping sources, such as a folder and an unmanaged
        // file inside it, can list the same file twice.
        final Collection<File> result = new ArrayList<>();
        for(final File file: iterable)
        {
            // Each source is listed even if it is already in the project; only its descendants are
            // filtered.
            result.add(file);
            result.addAll(getAllChildFilesWhichCanBeAddedToTheProject(projectManager, file));
        }
        return result;
    }
    
    public static Collection<File> listUnmanagedFilesRecursively(final ProjectManager projectManager,
            final TraversalTerminator terminator) throws ProjectException
    {
        // Only this exact folder is removed at the end; any collected files beneath it stay in the
        // result.
        final File resourcesDir = new File(projectManager.getProjectRoot(), "resources");

        final ProjectNode node = new ProjectNodeFactory(projectManager).getProjectNode(projectManager.getProjectRoot());
        final ProjectNodeCollator collator = new ProjectNodeCollator(node);
        final Collection<File> unmanaged = new ArrayList<>();
        collator.traverse(new TraversalContinuationCondition() {
            @Override public boolean moveForward(ProjectNode node) {
                final ProjectNodeStatus status = node.getStatus();
                // Returning false tells the collator not to move forward at metadata and
                // referenced-project nodes, so they are not reported as unmanaged.
                if(status == ProjectNodeStatus.PROJECT_METADATA || status == ProjectNodeStatus.REFERENCED_PROJECT)
                {
                    return false;
                }
                // Managed nodes are not collected but still return true, so the walk continues
                // into managed folders to find unmanaged files inside them.
                if(status == ProjectNodeStatus.NOT_IN_PROJECT)
                {
                    unmanaged.add(node.toFile());
                }
                return true;
            }
        }, terminator);
        // This drops the first entry equal to the resources path and does nothing if it was never
        // collected.
        unmanaged.remove(resourcesDir);
        return unmanaged;
    }
    
    private static Collection<File> getAllChildFilesWhichCanBeAddedToTheProject(final ProjectManager project, final File source) throws ProjectException
    {
        final ProjectNode node = new ProjectNodeFactory(project).getProjectNode(source);
        final ProjectNodeCollator collator = new ProjectNodeCollator(node);
        return collator.recursivelyGetChildFilesWithAcceptanceCriteria(
                new ProjectNodeCollationCondition()
                {
                    @Override
                    public boolean accept(final ProjectNode nodeToTest)
                    {
                        // Accepts any node not in the project, with no status check like the
                        // root-wide walk makes.
                        return !nodeToTest.isInProject();
                    }
                });
    }
    
    /**
     * @param folder that may or may not be a project folder.
     * 
     * @return true if the parameter specified represents a project root.
     */
    public static boolean isProjectFolder(final File folder)
    {
        // The && short-circuits, so the metadata location is checked only for directories; a plain
        // file or a missing path returns false.
        return folder.isDirectory() && hasMetadataFolder(folder);
    }
    
    /**
     * @param folder to check.
     * @return true if the folder specified has the metadata folder inside of it.
     */
    private static boolean hasMetadataFolder(final File folder)
    {
        return new ProjectMetadataLocation(folder).getDirectory().exists();
    }
}
