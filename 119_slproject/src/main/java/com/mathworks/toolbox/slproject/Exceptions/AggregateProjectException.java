package com.mathworks.toolbox.slproject.Exceptions;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ProjectException that keeps track of other exceptions
 */
public class AggregateProjectException extends CoreProjectException
{
    private final ArrayList<ProjectException> fCauses;

    /**
     * Create a new AggregateProjectException
     * @param message The message for this exception
     * @param causes The list of causes for this exception.
     */
    public AggregateProjectException(String message, Collection<ProjectException> causes)
    {
        super(message);

        // Defensive copy
        fCauses = new ArrayList<ProjectException>(causes);
    }

    @Override
    public String getMessage()
    {
        // The result is the base message followed by one line per cause. For example, "Save
        // failed" with causes A and B gives "Save failed\nA\nB". With no causes, only the base
        // message is returned.
        StringBuilder builder = new StringBuilder(super.getMessage());
        for (ProjectException cause : fCauses)
        {
            builder.append("\n");
            builder.append(cause.getMessage());
        }
        return builder.toString();
    }

    /**
     * Get the list of causes for this exception
     * @return The list of causes.
     */
    public Collection<ProjectException> getCauses()
    {
        // Defensive copy
        return new ArrayList<ProjectException>(fCauses);
    }
}
