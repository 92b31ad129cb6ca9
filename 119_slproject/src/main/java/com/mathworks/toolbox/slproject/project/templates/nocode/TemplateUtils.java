package com.mathworks.toolbox.slproject.project.templates.nocode;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.sltx.SltxTemplateExtractor;
import com.mathworks.toolbox.slproject.project.templates.nocode.zip.ZipTemplateExtractor;
import com.mathworks.toolbox.slproject.project.util.file.ArchiveExtensionFilter;

import java.io.File;

public class TemplateUtils {
  private TemplateUtils() {
  }

  /**
   * @param fromFile the project containing the metadata to copy
   * @param fromFormat the format the metadata is in
   * @param toFile the target project directory
   * @param toFormat the new format for the metadata
   * @throws ProjectException
   */
  public static void copyMetadata(File fromFile, MetadataManagerFactory fromFormat,
      File toFile, MetadataManagerFactory toFormat,
      FileStatusCache statusCache) throws ProjectException {
    // Reads the metadata in the source format; the archiver writes it under toFile in the target
    // format.
    MetadataManager metadataManager = fromFormat.build(fromFile, statusCache);
    MetadataArchiver archiver = new MetadataArchiver(metadataManager, toFormat, statusCache);
    archiver.archive(toFile);
  }

  public static void setProjectName(File projectRoot, String projectName) throws ProjectException {
    // The project is loaded to apply the name, and the manager is disposed afterwards.
    ProjectManager manager = ProjectManagerBase.loadProject(projectRoot);
    try {
      manager.setName(projectName);
    } finally {
      manager.dispose();
    }
  }

  public static TemplateSpecification readSpecification(File file) throws ProjectException {
    return createExtractor(file).getSpecification();
  }

  /**
   * @param file The location of the template file
   * @return An appropriate extractor for the type of fileName provided
   */
  static TemplateExtractor createExtractor(File file) {
    // Any file not accepted as a zip archive, whatever its extension, is treated as an sltx
    // template.
    return (new ArchiveExtensionFilter("zip").accept(file))
        ? new ZipTemplateExtractor(file)
        : new SltxTemplateExtractor(file);
  }
}
