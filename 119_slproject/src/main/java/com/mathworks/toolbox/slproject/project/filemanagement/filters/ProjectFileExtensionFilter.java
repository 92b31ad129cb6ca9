/*
 * Matches project launcher files in file dialogs. The base filter checks the extension taken from
 * ProjectLauncherFile.EXTENSION, and accept adds ProjectLauncherFile's own launcher check on top.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ProjectFileExtensionFilter extends FileExtensionFilter
{
    public ProjectFileExtensionFilter()
    {
        super(SlProjectResources.getString("launcher.filterName"),
              getExtension(),
              true);
    }

    private static String getExtension()
    {
        String extension = ProjectLauncherFile.EXTENSION;
        // Drops the first character of EXTENSION so the base filter gets the extension in bare
        // form, as the archive filter does; an empty EXTENSION would throw
        // StringIndexOutOfBoundsException.
        return extension.substring(1, extension.length());
    }

    @Override
    public boolean accept(File file)
    {
        // The && order runs the extension test first, so isProjectLauncherFile is only called for
        // files that already pass the base filter.
        return super.accept(file) && ProjectLauncherFile.isProjectLauncherFile(file);
    }
}
