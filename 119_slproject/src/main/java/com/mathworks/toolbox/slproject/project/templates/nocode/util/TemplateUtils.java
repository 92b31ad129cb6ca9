/*
 * Static helpers for building projects from templates. They copy project metadata from one
 * metadata format to another, rename a project on disk, and reduce a set of template files to
 * those whose specification has the type "Project". The filter reads specifications through a
 * SpecificationCache, so repeated calls reuse earlier extractions.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.util;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Utility class for template operations.
 */
public class TemplateUtils
{
    private TemplateUtils()
    {
    }

    public static void copyMetadata(File projectSource,
                                    MetadataManagerFactory src,
                                    File projectDest,
                                    MetadataManagerFactory dest,
                                    FileStatusCache statusCache) throws ProjectException
    {
        // The source manager reads the metadata under projectSource. The archiver then writes it
        // under projectDest in the format that dest builds.
        MetadataManager srcMetadataManager = src.build(projectSource, statusCache);
        new MetadataArchiver(srcMetadataManager, dest, statusCache).archive(projectDest);
    }

    public static void setProjectName(File projectRoot,
                                      String name) throws ProjectException
    {
        ProjectManager projectManager = ProjectManagerBase.loadProject(projectRoot);
        try
        {
            projectManager.setName(name);
        }
        finally
        {
            // Disposing in finally releases the loaded project even when setName throws.
            projectManager.dispose();
        }
    }

    public static Collection<File> getValidProjectTemplates(SpecificationCache cache,
                                                            Collection<File> templates)
    {
        Collection<File> validProjectTemplates = new LinkedList<File>();
        for (File template : templates)
        {
            // A null specification means extraction failed, so that template is skipped rather
            // than listed. The input order is kept. For example, given A of type "Project", B that
            // failed and C of another type, only A is returned.
            TemplateSpecification specification = cache.getSpecification(template);
            if (specification != null)
            {
                String type = specification.getType();
                if ("Project".equals(type))
                {
                    validProjectTemplates.add(template);
                }
            }
        }
        return validProjectTemplates;
    }
}
