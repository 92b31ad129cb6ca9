/*
 * Writes a project template as a zip file at the path the specification names. Project metadata is
 * first exported in monolithic form into a temporary directory, together with template metadata.
 * That template metadata is the specification stamped with the project's metadata manager name and
 * the creation time. The directory's contents and the project's archivable files are then
 * compressed into one zip. The temporary directory is deleted after the zip writer closes, and IO
 * errors are rethrown as CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.zip;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.shared.computils.file.FileLists;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.EditableTemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateCreator;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;
import com.mathworks.toolbox.slproject.project.util.file.ZipWriter;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;

public class ZipTemplateCreator implements TemplateCreator
{
    private final ProjectArchiver fProjectArchiver;

    public ZipTemplateCreator(ProjectArchiver projectArchiver)
    {
        fProjectArchiver = projectArchiver;
    }

    @Override
    public void create(TemplateSpecification specification) throws ProjectException
    {
        File templateFile = specification.getFile();
        if (templateFile == null)
        {
            throw new CoreProjectException("exception.templates.creation.error");
        }
        File parentDir = templateFile.getAbsoluteFile().getParentFile();
        // A missing or unwritable parent directory is reported with the template path before any
        // temporary files are made.
        if (parentDir == null || !parentDir.canWrite())
        {
            throw new CoreProjectException("exception.templates.pathNotWritable", templateFile.getAbsolutePath());
        }
        try
        {
            FileUtil.makeDirIfItDoesNotExist(parentDir);

            File tempRootDir = FileUtils.createUniqueTempDir(true);

            MetadataArchiver metadataArchiver = fProjectArchiver.getMetadataArchiver();
            metadataArchiver.setMetadataManagerFactory(new MonolithicManagerFactory());
            // Exporting into the temp directory with a monolithic factory gives the zip monolithic
            // metadata, whatever format the project itself uses.
            metadataArchiver.archive(tempRootDir);

            // These three switches are set before getFilesToArchive is called below.
            fProjectArchiver.setArchiveBookmarkFile(false);
            fProjectArchiver.setArchiveUUIDFiles(false);
            fProjectArchiver.setArchiveReferences(false);

            Collection<File> filesToArchive = fProjectArchiver.getFilesToArchive();
            ProjectManager projectManager = fProjectArchiver.getProjectManager();
            ZipWriter zipWriter = new ZipWriter(templateFile);
            try
            {
                EditableTemplateSpecification editedSpecification;
                editedSpecification = new EditableTemplateSpecification(specification)
                        .setMetadataManager(projectManager.getMetadataManagerName())
                        .setCreationTime(new Date());
                // The template metadata goes into the same temp directory as the exported project
                // metadata, so the next step zips both together.
                ZipTemplateMetadata zipTemplateMetadata = new ZipTemplateMetadata(tempRootDir);
                zipTemplateMetadata.write(editedSpecification);

                Collection<File> subReferenceFiles = FileLists.listAllChildren(tempRootDir);
                zipWriter.setComment(SlProjectResources.getString("templates.zip.file.description"));
                // The second argument is the directory each batch is compressed against: the temp
                // directory for metadata files, and the project root for project files.
                zipWriter.compressFiles(subReferenceFiles, tempRootDir);
                zipWriter.compressFiles(filesToArchive, projectManager.getProjectRoot());
            }
            finally
            {
                try
                {
                    zipWriter.close();
                }
                finally
                {
                    // The nested finally still deletes the temp directory when closing the zip
                    // writer throws.
                    FileDeleter.deleteDirectoryIfItExists(tempRootDir);
                }
            }
        }
        catch (IOException e)
        {
            throw new CoreProjectException(e);
        }
    }
}
