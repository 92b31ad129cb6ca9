/*
 * Project Comparison error whose message text is looked up from a resource message id; the id is
 * also passed on to ProjectException.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.exceptions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slprojectcomparison.slproject.resources.ProjectComparisonResources;

/**
 * Custom exception type used by Project Comparison
 */
public class ProjectComparisonException extends ProjectException {

    public ProjectComparisonException(String messageId) {
        super( ProjectComparisonResources.getString( messageId ), messageId );
    }

    /**
     * The values fill the placeholders of the looked-up message.
     */
    public ProjectComparisonException(String messageId, String... values) {
        super( ProjectComparisonResources.getString( messageId, values ), messageId );
    }
}
