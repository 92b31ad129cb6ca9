/*
 * Reports a label category that is not present, choosing the resource message by whether the
 * category is identified by name or by UUID.
 */
package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;

/**
 * Exception for when a Category is requested but not present
 */
public class MissingCategoryException extends CoreProjectException
{

    public MissingCategoryException(String category)
    {
        super("labels.Categories.doesNotExist", category );
    }

    public MissingCategoryException(CategoryIdentifier identifier)
    {
        // The UUID form uses its own resource key.
        super("labels.Categories.doesNotExist.uuid", identifier.getUUID());
    }
}
