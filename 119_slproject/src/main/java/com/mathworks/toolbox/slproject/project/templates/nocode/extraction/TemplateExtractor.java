/*
 * Declares how a template is read: its specification, the project roots it yields under a given
 * root, and the extraction itself, which returns the root project's file.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.extraction;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;

import java.io.File;
import java.util.Collection;

/**
 * Extracts enough information to create a project in a directory.
 */
public interface TemplateExtractor {

    TemplateSpecification getSpecification() throws ProjectException;

    Collection<File> getExtractedProjectRoots(File projectRoot) throws ProjectException;

    /**
     * SingleTemplateExtractor passes its output directory as both roots, along with a fresh
     * FileStatusCache.
     */
    File extract(File projectRoot, File installRoot,
            MetadataManagerFactory metadataManagerFactory,  FileStatusCache statusCache) throws ProjectException;
}
