/*
 * Supplies a file dialog filter for project archives, labelled from the resource key
 * archive.filterName and matching the single bare extension mlproj.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collections;

public class ProjectArchiveExtensionFilter extends FileExtensionFilter
{
    public ProjectArchiveExtensionFilter()
    {
        super(SlProjectResources.getString("archive.filterName"),
              Collections.singletonList("mlproj"),
              true);
    }
}
