/*
 * Describes one archive format by extension, description and priority, building its archiver and
 * extractor.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import java.io.File;

public interface ProjectArchiverFactory {
    int getPriority();

    String getExtension();

    String getDescription();

    Archiver<File> createArchiver(ProjectArchiver archiver);

    ProjectArchiveExtractor createExtractor(File file);
}
