/*
 * Registers the ZIP format by reporting its priority, extension and localized description, and
 * builds a ProjectZipArchiver for writing or a ProjectZipArchiveExtractor for reading.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Archiver factory that creates zip archives.
 */
public class ProjectZipArchiverFactory implements ProjectArchiverFactory
{
    /**
     * Priority 20, compared with 10 in ProjectSlArchiverFactory.
     */
    private static final int    PRIORITY    = 20;
    public  static final String EXTENSION   = "zip";
    /**
     * Looked up from resources once, when the class loads.
     */
    private static final String DESCRIPTION = SlProjectResources.getString("export.ui.archive.zip.description");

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
        return new ProjectZipArchiver(archiver);
    }

    @Override
    public ProjectArchiveExtractor createExtractor(final File archive)
    {
        return new ProjectZipArchiveExtractor(archive);
    }
}
