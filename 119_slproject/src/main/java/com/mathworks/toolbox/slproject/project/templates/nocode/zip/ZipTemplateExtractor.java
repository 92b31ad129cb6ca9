/*
 * Extracts a zipped project template and reads its description. Each public call opens its own
 * ZipReader on the archive and, where it needs scratch space, a temporary directory that its
 * finally block deletes. An IOException from opening, reading or creating that directory becomes a
 * CoreProjectException carrying the template path. extract unpacks the template and project core
 * files and the template metadata folder into the caller's directory. It then copies project
 * metadata through TemplateUtils, reading the source with a monolithic manager. getSpecification
 * pulls out only the template core file and parses it with ZipTemplateMetadata.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.zip;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateExtractor;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateUtils;
import com.mathworks.toolbox.slproject.project.util.file.ZipReader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Extracts a zipped no-code template
 */
@ThreadCheck(access = ThreadConfined.class)
public class ZipTemplateExtractor implements TemplateExtractor {

    /**
     * The archive read by both extract and getSpecification; no reader stays open between calls.
     */
    private final File fTemplate;

    /**
     * Creates a new instance for the provided template file
     *
     * @param template
     *            the template to extract
     */
    public ZipTemplateExtractor(final File template) {
        fTemplate = template;
    }

    @Override
    public File extract(final File unzippedDir, final File destinationDirectory, final MetadataManagerFactory metadataManagerFactory,
            final FileStatusCache working2BaseFileStatusCache) throws ProjectException {
        // The catch below also covers createUniqueTempDir, so a failure to create the temp
        // directory is reported the same way as a bad archive.
        try (final ZipReader reader = new ZipReader(fTemplate)) {
            // Temporary location for the project metadata
            final File tempLocation = FileUtils.createUniqueTempDir(true);
            try {
            // First get the files and folders we need to copy over
            final String coreTemplateFile = ZipTemplateMetadataLocation.getRelativeCoreFilePath();
            final String coreProjectFile = ProjectMetadataLocation.getRelativePlatformMetdataFilePathFor(".SimulinkProject");
            final String templateFolder = ZipTemplateMetadataLocation.META_DATA_LOCATION + File.separator;
            // These entries land in unzippedDir, which is the directory returned and later
            // reported as the single project root.
            reader.decompressFiles(unzippedDir, Arrays.asList(coreTemplateFile, coreProjectFile, templateFolder));
            // Decompress the project metadata
            reader.decompressFile(coreProjectFile, tempLocation);
            // The source is always read through a MonolithicManagerFactory, while the destination
            // is written with whatever factory the caller passes.
            TemplateUtils.copyMetadata(tempLocation, new MonolithicManagerFactory(), destinationDirectory, metadataManagerFactory,
                    working2BaseFileStatusCache);
            return unzippedDir;
            } finally {
                // Runs after the return value is computed or after any exception, so the temp
                // directory never outlives the call.
                FileDeleter.deleteDirectoryIfItExists(tempLocation);
            }
        } catch (final IOException ex) {
            throw new CoreProjectException("exception.templates.extraction.invalid", fTemplate.getPath(), ex);
        }
    }

    @Override
    public TemplateSpecification getSpecification() throws ProjectException {
        try (final ZipReader reader = new ZipReader(fTemplate)) {
            // Decompress the entry
            final File tempLocation = FileUtils.createUniqueTempDir(true);
            try {
            // Only the template core file is needed to build the specification.
            reader.decompressFile(ZipTemplateMetadataLocation.getRelativeCoreFilePath(), tempLocation);
            // Looks for the core file under tempLocation at the same relative path the entry had
            // in the archive, so it relies on decompressFile keeping that path.
            final ZipTemplateMetadata metadata = new ZipTemplateMetadata(tempLocation);
            // The read must finish here, before the finally block deletes the directory it reads
            // from.
            return metadata.read(fTemplate);
            } finally {
                FileDeleter.deleteDirectoryIfItExists(tempLocation);
            }
        } catch (final IOException ex) {
            throw new CoreProjectException("exception.templates.extraction.invalid", fTemplate.getPath(), ex);
        }
    }

    @Override
    public Collection<File> getExtractedProjectRoots(final File extractedDirectory) {
        // Always exactly one root: the extracted directory itself.
        return Collections.singletonList(extractedDirectory);
    }
}
