/*
 * Puts the project's folders at the top of the MATLAB path and then validates the result. run()
 * snapshots the path, adds the project path, and flags any project folder that was already on the
 * path beforehand as a duplicate. Only when there are no duplicates does it check that every
 * project folder is on the path or exists on disk. Either failure throws CoreProjectException with
 * a newline-separated list of folders.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.actions;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.MLPathAnalyzer;
import com.mathworks.toolbox.slproject.project.path.ProjectPathSynchronizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class SetupPath implements ExceptionThrowingRunnable
{
    private final ProjectPathSynchronizer fProjectPathSynchronizer;

    public SetupPath(ProjectManager projectManager)
    {
        fProjectPathSynchronizer = new ProjectPathSynchronizer(projectManager);
    }

    public void run() throws ProjectException
    {
        // The snapshot must be taken before the add; taken afterwards, every project folder would
        // look already present and be flagged.
        MLPathAnalyzer preAddPathSnapshot = MLPathAnalyzer.analyzerForCurrentPathState();
        fProjectPathSynchronizer.ensureProjectPathAtTopOfMatlabPath();

        Collection<File> dupes = new ArrayList<>();
        for (File inPath : fProjectPathSynchronizer.getProjectPath())
        {
            if (preAddPathSnapshot.isFolderOnPath(inPath))
            {
                dupes.add(inPath);
            }
        }

        if (!dupes.isEmpty())
        {
            // The project path has already been added at this point, so this exception leaves the
            // MATLAB path modified.
            throw new CoreProjectException("exception.path.existingEntry", report(dupes));
        }
        
        checkProjectPathFoldersExist();
        
    }
    
    /**
     * Verifies specified PATH folders exist if they are not on the matlab PATH
     * @throws ProjectException
     */
    private void checkProjectPathFoldersExist() throws ProjectException
    {
        final MLPathAnalyzer postAddPathSnapshot = MLPathAnalyzer.analyzerForCurrentPathState();
        Collection<File> notResolved = ListTransformer.transform(fProjectPathSynchronizer.getProjectPath(), new SafeTransformer<File, File>()
        {
            public File transform(File folder)
            {
                // A folder passes if it is on the path after the add or exists on disk; a folder
                // that was deleted and never reached the path is collected.
                return (!postAddPathSnapshot.isFolderOnPath(folder) && !folder.exists())
                       ? folder
                       : null;
            }

        });
        if (!notResolved.isEmpty())
        {
            throw new CoreProjectException("exception.path.doesNotExist", report(notResolved));
        }        
    }

    private static String report(Collection<File> dupes)
    {
        StringBuilder sb = new StringBuilder();
        for (File dupe : dupes)
        {
            // Each folder goes on its own line, preceded by a newline; folders /a and /b give
            // "\n/a\n/b".
            sb.append("\n").append(dupe.getAbsoluteFile());
        }
        return sb.toString();
    }

}
