/*
 * Removes a fixed set of categories from a project being exported, leaving read-only ones in
 * place. The list is copied at construction, and modify deletes each category through the
 * project's category manager.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Delete the given categories from the export, except those marked as readonly
 */
public class CategoryExportFilter implements ExportFilter
{
    private final Collection<Category> fCategoriesToRemove;

    public CategoryExportFilter(Collection<Category> categoriesToRemove)
    {
        // The copy means later changes to the caller's collection do not change what modify
        // deletes.
        fCategoriesToRemove = new ArrayList<Category>(categoriesToRemove);
    }

    public void modify(ProjectManager projectManager) throws ProjectException
    {
        for (Category category : fCategoriesToRemove)
        {
            // Read-only categories are skipped without any error.
            if (!category.isReadOnly())
            {
                // A ProjectException here ends the loop, so later categories are not deleted.
                projectManager.getCategoryManager().deleteCategory(category);
            }
        }
    }
}
