/*
 * Opens the project that a folder reference points at, after checking that the folder holds a
 * loadable project and asking the user to confirm. The check runs before any prompt, so a missing
 * project fails with a ProjectException without asking the user anything.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.access;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.OpenProjectAction;
import com.mathworks.toolbox.slproject.project.controlset.UserProjectControlSet;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.io.File;

/**
 * Holds only static helpers, so the private constructor prevents instances.
 */
public class ProjectReferenceOpener {

    private ProjectReferenceOpener() {
    }

    public static void open(FolderReference reference, ViewContext viewContext)
        throws ProjectException {
        File location = reference.getLocation();
        // Throws before the warning dialog is shown, so the user is never asked to open a project
        // that cannot be loaded.
        checkThatProjectExists(location);

        boolean confirmed;
        // Try-with-resources disposes the warning preference whether the dialog confirms, declines
        // or throws.
        try (ProjectWarnOnOpeningHandler warnHandler = new ProjectWarnOnOpeningHandler()) {
            confirmed = warnHandler.confirmWithUser(viewContext);
        }
        // A declined prompt returns quietly with no exception.
        if (confirmed) {
            OpenProjectAction.loadProject(location, viewContext);
        }
    }

    // The project is loaded only to check that one exists at the location, and then disposed of.
    private static void checkThatProjectExists(File location)
        throws ProjectException {

        if (!location.isDirectory()) {
            throw new CoreProjectException("exception.load.fail.noRootFolder", location.getAbsolutePath());
        }

        // The root is canonicalized first, so a relative or link-based location is loaded the same
        // way as its real path.
        UserProjectControlSet.loadProject(ProjectManagerBase.canonicalizeRoot(location)).dispose();
    }

}
