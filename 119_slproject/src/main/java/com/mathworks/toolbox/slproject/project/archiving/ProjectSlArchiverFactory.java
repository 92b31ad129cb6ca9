/*
 * Registers the mlproj format by reporting its priority, extension and localized description, and
 * builds a ProjectSlArchiver for writing or a ProjectSlArchiveExtractor for reading.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Archiver factory that implements creating .mlproj files.
 */
public class ProjectSlArchiverFactory implements ProjectArchiverFactory
{
    /**
     * Priority 10, compared with 20 in ProjectZipArchiverFactory.
     */
    private static final int PRIORITY = 10;
    public static final String EXTENSION = "mlproj";
    /**
     * Resolved from resources once, when the class loads.
     */
    private static final String DESCRIPTION =SlProjectResources.getString("export.ui.archive.template.description");

    @Override
    public int getPriority()
    {
        return PRIORITY;
    }

    @Override
    public String getExtension()
    {
        return EXTENSION;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public Archiver<File> createArchiver(final ProjectArchiver archiver)
    {
        return new ProjectSlArchiver(archiver);
    }

    @Override
    public ProjectArchiveExtractor createExtractor(final File archiveFile)
    {
        return new ProjectSlArchiveExtractor(archiveFile);
    }
}
