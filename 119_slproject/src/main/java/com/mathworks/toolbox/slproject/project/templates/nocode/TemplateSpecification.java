package com.mathworks.toolbox.slproject.project.templates.nocode;

import java.io.File;
import java.util.Collection;
import java.util.Date;

public interface TemplateSpecification {
  /**
   * The type string used for project templates.
   */
  String TYPE_PROJECT = "Project";

  /**
   * @return  template file
   */
  File getFile();

  /**
   * @return  template name
   */
  String getName();

  /**
   * @return  author name
   */
  String getAuthor();

  /**
   * @return  description text
   */
  String getDescription();

  /**
   * @return  product group
   */
  String getGroup();

  /**
   * @return  thumbnail file
   */
  File getThumbnailFile();

  /**
   * Returns the user-defined type of the archive.
   *
   * @return  template type
   */
  String getType();

  /**
   * EditableTemplateSpecification returns a new copy on each call, so changes to the result are
   * not stored.
   */
  Collection<String> getRequiredProducts();

  /**
   * @return  the metadata manager stored with this template's metadata
   */
  @Deprecated
  String getMetadataManager();

  /**
   * @return  the creation time stored with this template's metadata
   */
  @Deprecated
  Date getCreationTime();
}
