/*
 * Wraps a category manager for a referenced project so that categories can be read but not
 * changed. Creating or deleting a category throws the read-only exception. Each category listed by
 * getAllCategories is wrapped in the category decorator, so label changes made through it are
 * blocked as well.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;

import java.util.Collection;

public class ReferencedProjectCategoryManagerFacadeDecorator extends CategoryManagerFacadeDecorator
{
    public ReferencedProjectCategoryManagerFacadeDecorator(CategoryManagerFacade categoryManagerFacade)
    {
        super(categoryManagerFacade);
    }

    @Override
    public void createCategory(CategoryDefinitionSet definition) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void deleteCategory(CategoryFacade category) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public Collection<CategoryFacade> getAllCategories() throws MatlabAPIException
    {
        // Each element is wrapped because callers would otherwise get the category facades exactly
        // as the inherited call returns them, outside the read-only wrapper.
        return ListTransformer.transform(super.getAllCategories(), new SafeTransformer<CategoryFacade, CategoryFacade>()
        {
            @Override
            public CategoryFacade transform(CategoryFacade facade)
            {
                return new ReferencedProjectCategoryFacadeDecorator(facade);
            }
        });
    }
}
