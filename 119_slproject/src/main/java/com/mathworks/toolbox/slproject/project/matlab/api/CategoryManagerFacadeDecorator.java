/*
 * Forwards every CategoryManagerFacade call unchanged to a wrapped delegate, returning its results
 * and passing on its exceptions. Because each method only forwards, a subclass can override one
 * operation, such as category creation or lookup, and keep plain forwarding for the rest.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.Collection;

public class CategoryManagerFacadeDecorator implements CategoryManagerFacade {

    /**
     * Set once in the constructor and never null-checked, so a null delegate fails with
     * NullPointerException on first use.
     */
    private final CategoryManagerFacade fDelegate;

    public CategoryManagerFacadeDecorator(CategoryManagerFacade delegate) {
        fDelegate = delegate;
    }

    @Override
    public Collection<CategoryFacade> getAllCategories() throws MatlabAPIException {
        return fDelegate.getAllCategories();
    }

    @Override
    public void createCategory(CategoryDefinitionSet categorySet) throws MatlabAPIException {
        fDelegate.createCategory(categorySet);
    }

    @Override
    public void deleteCategory(CategoryFacade categoryFacade) throws MatlabAPIException {
        fDelegate.deleteCategory(categoryFacade);
    }

    @Override
    public Category getCategory(String categoryName) throws MatlabAPIException {
        return fDelegate.getCategory(categoryName);
    }

    @Override
    public Label getLabel(String categoryName, String labelName) throws MatlabAPIException {
        return fDelegate.getLabel(categoryName, labelName);
    }
}
