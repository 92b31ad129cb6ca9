/*
 * Reports a label missing from a category, identified either by label name or by label UUID.
 */
package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.toolbox.slproject.project.metadata.label.LabelIdentifier;

/**
 * Exception for indicating a label is missing
 */
public class MissingLabelException extends CoreProjectException
{
    public MissingLabelException(String category, String label)
    {
        super("labels.doesNotExist", category, label);
    }

    public MissingLabelException(String category, LabelIdentifier labelIdentifier)
    {
        // The UUID fills the first format argument and the category the second, the reverse of the
        // name-based constructor.
        super("labels.doesNotExist.uuid", labelIdentifier.getUUID(), category);
    }
}
