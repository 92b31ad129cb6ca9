package com.mathworks.toolbox.slproject.project.templates.nocode;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;

import java.io.File;
import java.util.Collection;

/**
 * TemplateUtils.createExtractor chooses the implementation from the template file's extension.
 */
public interface TemplateExtractor extends com.mathworks.toolbox.slproject.project.templates.nocode.extraction.TemplateExtractor {
  /**
   * @return the specification associated with this extractor
   */
  TemplateSpecification getSpecification() throws ProjectException;

  /**
   * @param out the unpacked template
   * @return the projects contained in the template
   */
  Collection<File> getExtractedProjectRoots(File out) throws ProjectException;

  /**
   * Unpack the template to a folder.
   *
   * @param original the original unpacked project
   * @param root the folder to be extracted into
   * @param factory the factory to use to translate the metadata
   * @return the extracted root
   */
  File extract(File original, File root, MetadataManagerFactory factory, FileStatusCache statusCache)
      throws ProjectException;
}
