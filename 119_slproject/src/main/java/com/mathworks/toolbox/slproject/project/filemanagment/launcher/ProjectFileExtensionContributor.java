/*
 * Contributes the project launcher file type to file dialogs at core-product priority, reusing one
 * filter instance for both the extension list and the dialog filter list.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.launcher;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.toolbox.slproject.project.filemanagment.filters.ProjectFileExtensionFilter;

import java.util.Arrays;
import java.util.List;

public class ProjectFileExtensionContributor implements FileExtensionFilterContributor
{

    /**
     * Created once when the class loads and shared by every contributor instance.
     */
    private static final ProjectFileExtensionFilter PROJECT_FILE_EXTENSION_FILTER = new ProjectFileExtensionFilter();

    @Override
    public FileFilterPriority getPriority()
    {
        return FileFilterPriority.CORE_PRODUCT;
    }

    @Override
    public List<String> getProductFilterExtensions()
    {
        return PROJECT_FILE_EXTENSION_FILTER.getPlainExtension();
    }

    @Override
    public List<FileExtensionFilter> getDialogFilters()
    {
        // Arrays.asList gives a fixed-size one-element list, so callers cannot add or remove
        // filters in it.
        return Arrays.<FileExtensionFilter>asList(PROJECT_FILE_EXTENSION_FILTER);
    }

}
