/*
 * Registers the project launcher file filter with the dialog filter framework at core-product
 * priority. The same shared filter supplies both the plain extension list and the sole dialog
 * filter.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;

import java.util.Collections;
import java.util.List;

public class ProjectFileFilterContributor implements FileExtensionFilterContributor
{
    /**
     * Built once when the class loads and shared by every contributor instance, so repeated calls
     * hand out the same ProjectFileExtensionFilter.
     */
    private static final FileExtensionFilter FILTER = new ProjectFileExtensionFilter();

    @Override
    public FileExtensionFilterContributor.FileFilterPriority getPriority()
    {
        return FileExtensionFilterContributor.FileFilterPriority.CORE_PRODUCT;
    }

    @Override
    public List<String> getProductFilterExtensions()
    {
        return FILTER.getPlainExtension();
    }

    @Override
    public List<FileExtensionFilter> getDialogFilters()
    {
        return Collections.singletonList(FILTER);
    }
}
