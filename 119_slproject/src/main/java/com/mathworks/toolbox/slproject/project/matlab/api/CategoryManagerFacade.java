/*
 * Declares project-wide category management through the MATLAB API: listing all categories as
 * facades, creating one from a CategoryDefinitionSet, and deleting one. Also looks up a Category
 * or a Label by name; every method may throw MatlabAPIException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.Collection;

public interface CategoryManagerFacade {
    Collection<CategoryFacade> getAllCategories() throws MatlabAPIException;

    void createCategory(CategoryDefinitionSet categorySet) throws MatlabAPIException;

    void deleteCategory(CategoryFacade categoryFacade) throws MatlabAPIException;

    Category getCategory(String categoryName) throws MatlabAPIException;

    Label getLabel(String categoryName, String labelName) throws MatlabAPIException;
}
