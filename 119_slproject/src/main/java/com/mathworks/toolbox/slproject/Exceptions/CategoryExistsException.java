package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.toolbox.slproject.project.metadata.label.Category;

/**
 * Exception thrown when attempting to create a Category which already exists.
 */
public class CategoryExistsException extends CoreProjectException
{
    private final Category fCategory;

    /**
     * Create a new CategoryExistsException for the choosen Category
     * @param category The Category to use for this exception.
     */
    public CategoryExistsException(Category category)
    {
        // The message comes from the resource key, with the category name as its argument. A null
        // category throws NullPointerException before the superclass is reached.
        super("labels.CategoriesList.alreadyExists", category.getName());
        fCategory = category;
    }

    /**
     * Get the category which already exists.
     * @return The category.
     */
    public Category getCategory()
    {
        return fCategory;
    }
}
