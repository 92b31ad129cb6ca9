package com.mathworks.toolbox.slproject.project.references.extraction.tasks;

import com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask;

/**
 * Implementation of {@link ExtractionTask} indicating that this task may
 * be skipped during the extraction process.
 */
public abstract class OptionalExtractionTask implements ExtractionTask {
    /** {@inheritDoc} */
    public boolean isOptional() { return true; }
}
