/*
 * Closes loaded project files that have no unsaved changes and that at least one plug-in predicate
 * accepts. The constructor fetches the predicates once from the OSGi provider, passing it the
 * project's file status cache. findAndClose refreshes the loaded-file list and filters it through
 * getClosableSimulinkModels. It then hands any remaining files to one CloseFileAction in a single
 * call.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.actions;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileDroolPredicateProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.Dirty;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.CloseFileAction;

import java.io.File;
import java.util.Collection;

import org.apache.commons.collections15.Predicate;

public class ProjectFileDroolEntryPointRunnable
{

    private final ProjectManagementSet fProjectManagementSet;
    /**
     * Filled once in the constructor; if it is empty, canDrool returns false for every file and
     * findAndClose closes nothing.
     */
    private final Collection<Predicate<File>> fDroolPredicates;

    public ProjectFileDroolEntryPointRunnable(ProjectManagementSet projectManagementSet)
    {
        fProjectManagementSet = projectManagementSet;
        FileStatusCache fileStatusCache = fProjectManagementSet.getProjectManager().getFileStatusCache();
        fDroolPredicates = OsgiFileDroolPredicateProvider.getInstance().provide(fileStatusCache);
    }

    public void findAndClose() throws ProjectException
    {
        Collection<File> files = getClosableSimulinkModels();
        // No CloseFileAction is created when no file qualifies.
        if (!files.isEmpty())
        {
            CloseFileAction closeFileAction = new CloseFileAction();
            closeFileAction.performAction(files);

        }
    }

    private Collection<File> getClosableSimulinkModels() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagementSet.getProjectManager();

        // refresh() supplies the current loaded files; in the transformer below, null marks a file
        // that must stay open.
        Collection<LoadedFile> modified = fProjectManagementSet.getLoadedFileList().refresh();
        return ListTransformer.transform(modified, new Transformer<LoadedFile, File, ProjectException>()
        {

            public File transform(LoadedFile element) throws ProjectException
            {
                // Files whose blocking status includes Dirty are never closed here, so unsaved
                // edits are not discarded.
                if (isDirty(element))
                {
                    return null;
                }
                File folder = element.toFile();
                // A file qualifies only if it still exists on disk, belongs to the project and
                // passes a predicate; a deleted file, for example, fails the first test and yields
                // null.
                if (folder.exists() && projectManager.isFileInProject(folder) && canDrool(folder))
                {
                    return folder;
                }
                return null;
            }

        });
    }

    private boolean canDrool(File file)
    {
        // One accepting predicate is enough; the loop stops at the first match.
        for (Predicate<File> predicate : fDroolPredicates)
        {
            if (predicate.evaluate(file))
            {
                return true;
            }
        }

        return false;
    }

    private static boolean isDirty(LoadedFile element)
    {
        return element.getBlockingStatus().contains(Dirty.getInstance());
    }

}
