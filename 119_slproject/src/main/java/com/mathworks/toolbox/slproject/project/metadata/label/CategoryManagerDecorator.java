/*
 * Wraps a CategoryManager and forwards each operation with the same arguments, returning its
 * result, so a subclass can intercept only the calls it needs while the rest reach the wrapped
 * manager unchanged.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public class CategoryManagerDecorator implements CategoryManager {

    private final CategoryManager fCategoryManager;

    public CategoryManagerDecorator(CategoryManager categoryManager) {
        this.fCategoryManager = categoryManager;
    }

    @Override
    public void setHonourReadOnlyStatus(boolean honourReadOnlyStatus) {
        // Whether read-only status is honoured is decided entirely by the wrapped manager.
        fCategoryManager.setHonourReadOnlyStatus(honourReadOnlyStatus);
    }

    @Override
    public Category createCategory(CategoryDefinitionSet categoryDefinitionSet) throws ProjectException {
        // The created Category is returned as the wrapped manager produced it, not wrapped in a
        // CategoryDecorator.
        return fCategoryManager.createCategory(categoryDefinitionSet);
    }

    @Override
    public void deleteCategory(Category category) throws ProjectException {
        fCategoryManager.deleteCategory(category);
    }

    @Override
    public Collection<Category> getAllCategories() throws ProjectException {
        // Exceptions from the wrapped manager propagate unchanged here and in every other
        // forwarded call.
        return fCategoryManager.getAllCategories();
    }

    @Override
    public void renameCategory(Category category, String newCategoryName) throws ProjectException {
        fCategoryManager.renameCategory(category, newCategoryName);
    }

    @Override
    public Category getCategoryByUUID(String categoryUUID) throws ProjectException {
        return fCategoryManager.getCategoryByUUID(categoryUUID);
    }
}
