/*
 * Dialog file filter for project launcher files: a file passes only when both the inherited
 * extension check and ProjectLauncherFile.isProjectLauncherFile accept it, so a matching name
 * alone is not enough.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ProjectFileExtensionFilter extends FileExtensionFilter
{
    public ProjectFileExtensionFilter()
    {
        super(SlProjectResources.getString("launcher.filterName"), ProjectFileExtensionFilter.getExtension(), true);
    }

    private static String getExtension()
    {
        String extension = ProjectLauncherFile.EXTENSION;
        // Drops the first character of the stored extension before the superclass gets it, e.g.
        // ".abc" becomes "abc".
        return extension.substring(1, extension.length());
    }

    @Override
    public boolean accept(final File file)
    {
        return super.accept(file) && ProjectLauncherFile.isProjectLauncherFile(file);
    }

}
