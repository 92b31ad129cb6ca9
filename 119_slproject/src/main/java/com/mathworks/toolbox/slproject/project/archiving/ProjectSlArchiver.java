/*
 * Writes the project behind a ProjectArchiver as an archive by building a template specification
 * for the output file and handing it to an SltxTemplateCreator. The specification takes its name
 * from the project and its description from project info. When the description cannot be read, it
 * falls back to the project name.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoManager;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.templates.nocode.EditableTemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.sltx.SltxTemplateCreator;

import java.io.File;

/**
 * Archiver which creates a .mlproj archive.
 */
public class ProjectSlArchiver implements Archiver<File>
{
    private final ProjectArchiver fProjectArchiver;

    public ProjectSlArchiver(final ProjectArchiver archiver)
    {
        fProjectArchiver = archiver;
    }

    // ---- Archiver implementation -----------------------------------------------------------------------------------
    @Override
    public void archive(final File file) throws ProjectException
    {
        // Check the parent folder exists and is writable.
        File parent = file.getAbsoluteFile().getParentFile();
        // getParentFile is null when the absolute path has no parent, and canWrite is false when
        // the folder is missing or read-only; in either case nothing is written.
        if (parent==null || !parent.canWrite())
        {
            throw new CoreProjectException("export.exception.fileNotWritable",file.getAbsolutePath());
        }

        final SltxTemplateCreator archiver = new SltxTemplateCreator(fProjectArchiver);

        // Create a template header from the existing project.
        final ProjectManager manager = fProjectArchiver.getProjectManager();
        final EditableTemplateSpecification header = new EditableTemplateSpecification(file);
        header.setName(manager.getName());
        header.setDescription(getDescriptionOrNameAsFallback(manager));

        archiver.createArchive(header);
    }

    @SuppressWarnings("TypeMayBeWeakened")
    private static String getDescriptionOrNameAsFallback(final ProjectManager manager)
    {
        String description;
        try
        {
            description = new ProjectInfoManager(manager, false).getProjectDescription();
        }
        catch(ProjectException ex)
        {
            // A failed description lookup is logged and replaced by the project name, so archiving
            // still goes ahead; for example, a project named Foo whose info cannot be read gets
            // the description Foo.
            ProjectExceptionHandler.logException(ex);
            description = manager.getName();
        }
        return description;
    }
}
