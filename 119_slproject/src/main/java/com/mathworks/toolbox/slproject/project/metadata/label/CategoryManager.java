package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

/**
 * Creates, finds, renames and deletes categories. CategoryManagerDecorator forwards each of these
 * unchanged.
 */
public interface CategoryManager {
    /**
     * Creates a category
     *
     * @param categoryDefinitionSet The set of properties of the category
     * @throws ProjectException Identifies an error if occurred while creation of the category
     */
    Category createCategory(CategoryDefinitionSet categoryDefinitionSet)
            throws ProjectException;

    /**
     * Sets whether the read only status is honoured or ignored.
     *
     * @param honourReadOnlyStatus true: make sure readonly status would be honoured, false: otherwise
     */
    void setHonourReadOnlyStatus(boolean honourReadOnlyStatus);

    /**
     * Provides an access to the category by its unique ID
     */
    public Category getCategoryByUUID(String categoryUUID) throws ProjectException;

    /**
     * Takes the Category object rather than a UUID; renameCategory does the same.
     */
    void deleteCategory(Category category) throws ProjectException;

    void renameCategory(Category category, String newCategoryName) throws ProjectException;

    /**
     * Obtains all categories currently managed by this manager.
     *
     * @return a collection of categories
     * @throws ProjectException if there is an error with manager
     */
    public Collection<Category> getAllCategories() throws ProjectException;
}
