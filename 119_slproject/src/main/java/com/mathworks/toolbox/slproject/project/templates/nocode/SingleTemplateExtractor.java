package com.mathworks.toolbox.slproject.project.templates.nocode;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;

import java.io.File;
import java.util.Collection;

/**
 * This class is used to extract a *single* project from a template. Templates can contain multiple
 * projects, but this will unpack all of the projects to a single location. To create a valid
 * project that is based on a template with a single project, set the project root and the
 * metadata manager factory.
 */
@ThreadCheck(access = ThreadConfined.class)
public class SingleTemplateExtractor {
  private final TemplateExtractor fDelegate;

  private String fProjectName;
  private File fProjectRoot;
  private MetadataManagerFactory fMetadataFactory;

  /**
   * @param file the template
   */
  public SingleTemplateExtractor(File file) {
    fDelegate = TemplateUtils.createExtractor(file);
  }

  /**
   * Sets the name to give the extracted project.
   */
  public SingleTemplateExtractor setProjectName(String projectName) {
    fProjectName = projectName;
    return this;
  }

  public SingleTemplateExtractor setProjectRoot(File projectRoot) {
    fProjectRoot = projectRoot;
    return this;
  }

  public SingleTemplateExtractor setMetadataManagerFactory(MetadataManagerFactory factory) {
    fMetadataFactory = factory;
    return this;
  }

  /**
   * Extract a single project from the template.
   *
   * @return the root of the extracted project
   */
  public File extract() throws ProjectException {
    // The root and the metadata factory are required; the project name is optional.
    if (fProjectRoot == null || fMetadataFactory == null) {
      throw new CoreProjectException("exception.templates.extraction.error");
    }
    // mkdirs returns false when the folder already exists, so failure is reported only if it still
    // does not exist. An existing root is extracted into.
    if (!fProjectRoot.mkdirs() && !fProjectRoot.exists()) {
      throw new CoreProjectException("exception.file.dir.cantCreate", fProjectRoot);
    }
    // The root is passed both as the original and as the target, with a new status cache for each
    // extraction.
    File out = fDelegate.extract(fProjectRoot, fProjectRoot, fMetadataFactory, new FileStatusCache());
    // The name is applied after extraction by loading the extracted project.
    if (fProjectName != null) {
      TemplateUtils.setProjectName(out, fProjectName);
    }
    return out;
  }

  /**
   * Gets the roots of the projects extracted to the project root.
   */
  public Collection<File> getExtractedProjectRoots() throws ProjectException {
    // Uses the root as currently set, which differs from the last extraction target if
    // setProjectRoot was called since.
    return fDelegate.getExtractedProjectRoots(fProjectRoot);
  }
}
