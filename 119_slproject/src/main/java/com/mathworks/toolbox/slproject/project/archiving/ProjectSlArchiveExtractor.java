/*
 * Adapts a SingleTemplateExtractor to the ProjectArchiveExtractor interface, and
 * ProjectSlArchiverFactory creates it for mlproj archives. The wrapped extractor keeps the
 * destination as state, so each public method sets it before delegating.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.ProjectMetadataPreference;
import com.mathworks.toolbox.slproject.project.templates.nocode.SingleTemplateExtractor;

import java.io.File;
import java.util.Collection;

/**
 * Archive extractor which uses a SingleTemplateExtractor
 */
public class ProjectSlArchiveExtractor implements ProjectArchiveExtractor
{
    private final SingleTemplateExtractor fExtractor;

    /**
     * Construct an extractor for the specified file.
     *
     * @param archive archive file to extract
     */
    public ProjectSlArchiveExtractor(final File archive)
    {
        fExtractor = new SingleTemplateExtractor(archive);
        // The metadata manager factory is read from the global preference once, at construction,
        // so later changes to the preference do not affect this instance.
        fExtractor.setMetadataManagerFactory(new ProjectMetadataPreference().getValue().getFactory());
    }

    @Override
    public Collection<File> findProjectRoots(File destination) throws ProjectException
    {
        // The root must be set before querying, because the lookup reads it from the wrapped
        // extractor.
        fExtractor.setProjectRoot(destination);
        return fExtractor.getExtractedProjectRoots();
    }

    @Override
    public File extract(File destination) throws ProjectException
    {
        fExtractor.setProjectRoot(destination);
        return fExtractor.extract();
    }
}
