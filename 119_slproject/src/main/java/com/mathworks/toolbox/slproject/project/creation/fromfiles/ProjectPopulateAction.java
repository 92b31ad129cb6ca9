package com.mathworks.toolbox.slproject.project.creation.fromfiles;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;

/**
 * Applies the collections gathered by a finished walk to a project.
 */
public interface ProjectPopulateAction {

    /**
     * Called once for each file and then once on completion, so that the owner of the files can act on the project.
     */
    interface AddToProjectAction {
        /**
         * An exception thrown here does not have to stop the remaining files.
         * BasicProjectPopulateAction ignores it and carries on.
         */
        void add(ProjectManager projectManager, File f) throws ProjectException;
        /**
         * Runs after add has been called for every file, even when some of those calls failed.
         */
        void completeAction(ProjectManager projectManager) throws ProjectException;
    }

    /**
     * @param files list of files to add to an existing project.
     */
    void addToProject(Collection<File> files, AddToProjectAction addToProjectAction);


    /**
     * @param fsa the file system analyzer to base the population off. It is important it is run before using it in this
     *            interface, otherwise the file selection will be empty.
     */
    void populate(FileSystemAnalyzer fsa);
}
