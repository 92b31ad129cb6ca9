/*
 * Gives a fixed resource string as the description for a file named "Project.xml" that the path
 * finder accepts.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ProjectCoreFileDescriber implements GenericFileDescriber {

    private final PathFinder fPathFinder;

    public ProjectCoreFileDescriber(PathFinder pathFinder) {
        fPathFinder = pathFinder;
    }

    @Override
    public boolean canDescribe(File file) {
        // A null finder makes every file undescribable, and the name match is exact and
        // case-sensitive.
        return fPathFinder != null && fPathFinder.hasPath(file) && file.getName().equals("Project.xml");
    }

    @Override
    public String getDescriptionFor(File file) throws ProjectException {
        return SlProjectResources.getString("file.describer.metadataFallback");
    }

}
