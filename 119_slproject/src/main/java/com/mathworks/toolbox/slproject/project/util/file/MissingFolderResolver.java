/*
 * Finds folders the project records that are absent on disk, and creates them.
 * discoverMissingFolders walks the project node tree from its root, descending only into children
 * the project manager reports as directories in the project, and collects nodes flagged as
 * missing. resolve then creates each collected folder and, only if every creation succeeds, passes
 * the list to the project manager's touch.
 */
package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.TreeTraversal;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class MissingFolderResolver {


    private final ProjectManager fProjectManager;

    public MissingFolderResolver(ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    public void resolve() throws ProjectException {
        Collection<File> missingFolders = discoverMissingFolders();

        if (missingFolders.isEmpty()) {
            // Returning early skips both folder creation and touch when nothing is missing.
            return;
        }

        createMissingFolders(missingFolders);
        // Reached only if createMissingFolders did not throw, so touch is never called after a
        // failed creation.
        fProjectManager.touch(missingFolders);
    }

    private void createMissingFolders(Collection<File> missingFolders) throws ProjectException {
        Collection<File> errors = new ArrayList<File>();
        for (File missingFolder : missingFolders) {
            // A folder that has appeared since discovery is skipped.
            if (missingFolder.exists()) {
                continue;
            }

            try {
                FileUtil.makeDirIfItDoesNotExist(missingFolder);
            }
            catch (IOException e) {
                // The failure is recorded and the loop continues, so one folder that cannot be
                // made does not stop the others.
                errors.add(missingFolder);
                continue;
            }
        }

        if (!errors.isEmpty()) {
            // All failures are reported in a single exception whose detail text lists each failed
            // path.
            throw new CoreProjectException("missingFolder.resolution.creationFailure",
                                           generateFileList(errors));
        }
    }

    private static String generateFileList(Collection<File> files) {
        StringBuilder stringBuilder = new StringBuilder();
        for (File file : files) {
            // Each path is followed by a newline; for example, folders /p/a and /p/b give "/p/a",
            // newline, "/p/b", newline, including a trailing newline.
            stringBuilder.append(file.getAbsolutePath()).append("\n");
        }

        return stringBuilder.toString();
    }


    public Collection<File> discoverMissingFolders() throws ProjectException {
        final Collection<File> missingFolders = new ArrayList<File>();
        TreeTraversal.traverse
        (
            new ProjectNodeFactory(fProjectManager).getRootProjectNode(),
            new TreeTraversal.ChildLocator<ProjectNode, ProjectException>()
            {
                public Collection<ProjectNode> getChildren(ProjectNode node) throws ProjectException
                {
                    return ListTransformer.transform
                    (
                        node.getAllChildren(),
                        new SafeListFilter<ProjectNode>()
                        {
                            public boolean accept(ProjectNode item)
                            {
                                try
                                {
                                    File file = item.toFile();
                                    // Uses the project manager's view rather than the disk and
                                    // limits descent to folders. A child whose check throws is
                                    // logged and skipped instead of aborting the traversal.
                                    return fProjectManager.isDirectory(file) && fProjectManager.isFileInProject(file);
                                }
                                catch (ProjectException e)
                                {
                                    ProjectExceptionHandler.logException(e);
                                    return false;
                                }
                            }
                        }
                    );
                }
            },
            new TreeTraversal.Visitor<ProjectNode, ProjectException>()
            {
                public void visit(ProjectNode node) throws ProjectException
                {
                    // Only nodes reached through the filtered children are tested, so items below
                    // rejected children are never collected.
                    if (node.isMissing())
                    {
                        missingFolders.add(node.toFile());
                    }
                }
            }
        );

        return missingFolders;
    }
}
