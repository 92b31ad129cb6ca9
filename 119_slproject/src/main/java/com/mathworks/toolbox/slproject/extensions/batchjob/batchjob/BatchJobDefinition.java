package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Immutable, executable description of a batch job.
 * An implementation of this interface must return an immutable collection of the input files, command, and options.
 */
public interface BatchJobDefinition {

    public List<File> getFiles();

    public String getCommand();

    /**
     * MatlabBatchJobRunner treats any non-null SUPPRESS_OUTPUT value as set; it never reads the
     * string itself.
     */
    public Map<BatchJobOption, String> getOptions();
}
