/*
 * Names the conflicted source file and the mine, theirs and base output files.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction;

import java.io.File;

public interface ConflictExtractionParameters
{
    File getMineFile();
    File getTheirsFile();
    File getConflictedFile();
    File getBaseFile();
}
