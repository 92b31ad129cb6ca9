package com.mathworks.toolbox.slproject.project.references.extraction.tasks;

import com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask;

/**
 * Implementation of {@link com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask
 * ExtractionTask} indicating that this task must be carried out during the
 * extraction process.
 */
public abstract class MandatoryExtractionTask implements ExtractionTask {
    /** {@inheritDoc} */
    public boolean isOptional() { return false; }

    /**
     * Returns an empty description, since this task is mandatory.
     */
    public String getDescription() { return ""; }
}
