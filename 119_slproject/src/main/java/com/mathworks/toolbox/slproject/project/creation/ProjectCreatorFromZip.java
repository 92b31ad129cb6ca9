package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiveExtractor;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiverFactory;
import com.mathworks.toolbox.slproject.project.archiving.utils.ProjectArchiverFactoryUtils;

import java.io.File;
import java.util.Collection;

/**
 * Extracts a project from an archive. setZipFile picks the extractor from the archive's format.
 */
public class ProjectCreatorFromZip {

    private volatile File fArchiveFile = null;
    private volatile File fExtractRoot = null;

    private volatile ProjectArchiveExtractor fExtractor = null;

    public ProjectCreatorFromZip setZipFile(File archiveFile) {
        fArchiveFile = archiveFile;
        ProjectArchiverFactory projectArchiverFactory =
                ProjectArchiverFactoryUtils.getFactoryFor(fArchiveFile);
        // An unrecognised format leaves fExtractor null, which validate reports as a wrong
        // extension.
        fExtractor = (projectArchiverFactory == null) ? null :
                projectArchiverFactory.createExtractor(fArchiveFile);
        return this;
    }

    public File getProjectRoot() {
        return fExtractRoot;
    }

    public ProjectCreatorFromZip setProjectRoot(File projectRoot) {
        fExtractRoot = projectRoot;
        return this;
    }

    /**
     * Validates the parameters that have been set. If validation
     * fails, a ProjectException is thrown.
     *
     * @throws ProjectException indicating the problem
     */
    public void validate() throws ProjectException {
        validateArchive();
        validateExtractionFolder();
    }

    public File getZipFile() {
        return fArchiveFile;
    }

    /**
     * Validates the archive that has been set: it exists and its format has an extractor.
     *
     * @throws ProjectException indicating the problem
     */
    public void validateArchive() throws ProjectException {
        // A missing path and a directory both count as a nonexistent archive.
        if (fArchiveFile == null || !fArchiveFile.exists() || !fArchiveFile.isFile()) {
            throw new CoreProjectException("interface.project.extractProject.archiveDoesNotExist");
        }

        // Check if we know of an archive extraction handler which handles this format
        if (fExtractor == null) {
            throw new CoreProjectException("interface.project.extractProject.archiveWrongExtension");
        }
    }

    /**
     * Validates the folder to extract into: it is a folder, and no project exists where the archive
     * would put one. Validate the archive first.
     *
     * @throws ProjectException indicating the problem
     */
    public void validateExtractionFolder() throws ProjectException {

        if (fExtractRoot == null) {
            throw new CoreProjectException("exception.project.create.illegalProjectFolder");
        }

        if (!fExtractRoot.exists()) {
            throw new CoreProjectException("exception.file.dir.doesNotExist", fExtractRoot);
        }

        if (!fExtractRoot.isDirectory()) {
            throw new CoreProjectException("exception.project.create.projectFolderIsNotAFolder", fExtractRoot);
        }

        // Every root the archive would create is checked, so an existing project at any of them
        // blocks extraction.
        final Collection<File> extractRoots = fExtractor.findProjectRoots(fExtractRoot);
        for (File extractRoot : extractRoots) {
            if (ProjectCreator.doesProjectExistAtLocation(extractRoot)) {
                throw new CoreProjectException("exception.project.create.projectAlreadyExists");
            }
        }
    }

    /**
     * Creates the necessary project from the ZIP file that was set.
     *
     * @return the (main) root of the extracted project that is created
     * @throws ProjectException if anything went wrong during the creation process
     */
    public File create() throws ProjectException {
        // Call validate first: without a recognised archive, fExtractor is null here.
        return fExtractor.extract(fExtractRoot);
    }
}
