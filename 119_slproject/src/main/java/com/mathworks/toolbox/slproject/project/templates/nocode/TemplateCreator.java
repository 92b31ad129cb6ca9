package com.mathworks.toolbox.slproject.project.templates.nocode;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Implementations build a template from the given specification and report failures as
 * ProjectException.
 */
public interface TemplateCreator {
  /**
   * Saves a project to a template from the data stored in the specified template.
   * @param specification template specification
   * @throws ProjectException
   */
  public abstract void create(TemplateSpecification specification) throws ProjectException;
}
