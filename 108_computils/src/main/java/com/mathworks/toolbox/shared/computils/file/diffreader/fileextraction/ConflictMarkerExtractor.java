package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import java.io.IOException;

/**
 * Splits a file with conflict markers into its versions.
 */
public interface ConflictMarkerExtractor {
    void extract() throws IOException;
}
