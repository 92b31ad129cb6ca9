package com.mathworks.toolbox.slproject.project.templates.nocode.zip;

import com.mathworks.toolbox.slproject.project.metadata.MetadataLocation;

import java.io.File;

/**
 * Maps a root directory to <root>/.SimulinkProjectTemplate/Template.xml.
 */
public class ZipTemplateMetadataLocation implements MetadataLocation {

    /**
     * The location where we store the metadata
     */
    public static final String META_DATA_LOCATION = ".SimulinkProjectTemplate";

    /**
     * The file extension where we store the metadata
     */
    private static final String META_DATA_FILE_EXTENSION = ".xml";
    private static final String META_DATA_FILE = "Template" + META_DATA_FILE_EXTENSION;

    /**
     * The actual location on disk of the metadata
     */
    private File fLocation;

    public ZipTemplateMetadataLocation(final File root) {
        // The path is made absolute so the location does not depend on the working directory when
        // it is used later.
        final String rootPath = root.getAbsolutePath();
        fLocation = new File(rootPath, META_DATA_LOCATION);
    }

    @Override
    public File getDirectory() {
        return fLocation;
    }

    @Override
    public File getCoreFile() {
        return new File(getDirectory(), META_DATA_FILE);
    }

    @Override
    public boolean hasCoreFile() {
        return getCoreFile().exists();
    }

    /**
     * Returns the relative location of the core file for the template, relative to the package root
     *
     * @return the relative path
     */
    public static String getRelativeCoreFilePath() {
        // This is the core file path relative to the package root, built with the platform
        // separator, e.g. .SimulinkProjectTemplate/Template.xml where the separator is '/'.
        return META_DATA_LOCATION + File.separator + META_DATA_FILE;
    }
}
