/*
 * Writes a project and its references into a ZIP file. ProjectArchiver drives the traversal and
 * calls back into an anonymous ArchiveSerializer. The serializer places the main project files
 * under main and each reference under refs plus its name, compressing them all through one
 * ZipWriter that stays open for the whole run. ProjectZipArchiveExtractor reads this layout back,
 * taking main as the main root when no project sits at the top level.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.util.file.ZipWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Archiver which creates a .zip archive from a ProjectArchiver.
 */
public class ProjectZipArchiver implements Archiver<File>
{
    private static final String ROOT_LOCATION = "main";
    private static final String REFERENCE_LOCATION = "refs";

    private final ProjectArchiver fProjectArchiver;
    /**
     * ZIP comment for the archive, set to the project name at construction.
     */
    private volatile String fComment;

    public ProjectZipArchiver(final ProjectArchiver projectArchiver)
    {
        fProjectArchiver = projectArchiver;
        fComment = projectArchiver.getProjectManager().getName();
    }

    // ---- Archiver implementation -----------------------------------------------------------------------------------
    @Override
    public void archive(final File file) throws ProjectException
    {
        // Check the parent folder exists and is writable.
        final File parent = file.getAbsoluteFile().getParentFile();
        // A null parent means the absolute path has no parent folder; failing here means the
        // writer is never created.
        if (parent==null || !parent.canWrite())
        {
            throw new CoreProjectException("export.exception.fileNotWritable",file.getAbsolutePath());
        }

        // The writer is closed when archive returns or throws, after all serializer callbacks have
        // run.
        try (final ZipWriter writer = new ZipWriter(file);)
        {
            writer.setComment(fComment);
            fProjectArchiver.archive(new ArchiveSerializer()
            {
                @Override
                public void write(final String root, final Collection<File> entries, final File commonParent)
                    throws ProjectException
                {
                    try
                    {
                        for (final File entry : entries)
                        {
                            // Files that are listed but absent on disk are skipped instead of
                            // being passed to the writer.
                            if (entry.exists())
                            {
                                // Write out this file, placing it inside the given root folder.
                                writer.compressFile(entry,commonParent,root);
                            }
                        }
                    }
                    catch (IOException ex)
                    {
                        // write may only throw ProjectException, so I/O failures are wrapped.
                        throw new CoreProjectException(ex);
                    }
                }

                @Override
                public void writeMetadata(final String root, final String name, final File newLocation,
                    final boolean copyMetadata) throws ProjectException
                {
                    final File metaParent = new ProjectMetadataLocation(newLocation).getDirectory();
                    final Collection<File> entries = FileLists.listAllChildren(metaParent);
                    // An empty root puts metadata at the top of the ZIP: with name X, an empty
                    // root gives X, and root main gives main/X using the platform separator.
                    final String metadataLocation = root.isEmpty() ? name : root + File.separator + name;
                    write(metadataLocation,entries,metaParent);
                }

                @Override
                public String getProjectName(final ProjectManager manager)
                {
                    return manager.getName();
                }

                @Override
                public String getRootLocation(final String name)
                {
                    return ROOT_LOCATION;
                }

                @Override
                public String getReferencedLocation(final String name)
                {
                    // A reference named Bar lands in refs/Bar (joined with File.separator), apart
                    // from the main root.
                    return REFERENCE_LOCATION + File.separator + name;
                }
            });
        }
        catch (IOException ex)
        {
            throw new CoreProjectException(ex);
        }
    }
}
