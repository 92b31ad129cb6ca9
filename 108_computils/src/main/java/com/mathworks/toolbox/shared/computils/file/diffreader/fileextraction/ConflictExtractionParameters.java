package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import java.io.File;

/**
 * Names the file that holds conflict markers and the files that its versions are extracted to.
 * A null file is not extracted.
 */
public interface ConflictExtractionParameters {
    File getConflictedFile();

    File getMineFile();

    File getTheirsFile();

    File getBaseFile();
}
