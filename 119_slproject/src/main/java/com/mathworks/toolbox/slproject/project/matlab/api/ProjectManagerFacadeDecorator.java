/*
 * Implements ProjectManagerFacade by handing every call, with its arguments in the same order, to
 * a wrapped delegate, returning its result or letting its exception pass. It keeps no state beyond
 * the delegate and makes no copies. A subclass can therefore override only the operations it must
 * change, while every other call behaves exactly as the delegate's does.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata.FileMetadataManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.entrypoint.EntryPointManagerFacade;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.io.File;
import java.util.Collection;

public class ProjectManagerFacadeDecorator implements ProjectManagerFacade {
    /**
     * Set once in the constructor and used by every method; it cannot be swapped later.
     */
    private final ProjectManagerFacade fDelegate;

    /**
     * The delegate must be non-null: it is stored unchecked, and a null one only fails, with
     * NullPointerException, on the first forwarded call.
     */
    public ProjectManagerFacadeDecorator(final ProjectManagerFacade delegate) {
        fDelegate = delegate;
    }

    /**
     * Returns the delegate's array object itself; this class neither copies nor reshapes it.
     */
    public char[][] addFile(final char[] destinationFolderPath, final char[] fileOrFolderPath) throws MatlabAPIException {
        return fDelegate.addFile(destinationFolderPath, fileOrFolderPath);
    }

    public char[][] addFolderIncludingChildFiles(final char[] destinationFolderPath, final char[] fileOrFolderPath) throws MatlabAPIException {
        return fDelegate.addFolderIncludingChildFiles(destinationFolderPath, fileOrFolderPath);
    }

    /**
     * The char[] path arguments are neither converted nor validated here, so the rules on where
     * the paths may point are those the delegate applies.
     */
    public FolderReference[] addFolderToProjectPath(final char[] destinationFolderPath, final char[] fileOrFolderPath) throws MatlabAPIException {
        return fDelegate.addFolderToProjectPath(destinationFolderPath, fileOrFolderPath);
    }

    public EntryPointManagerFacade getEntryPointManager() throws MatlabAPIException {
        return fDelegate.getEntryPointManager();
    }

    public char[] getMetadataManagerName() throws MatlabAPIException {
        return fDelegate.getMetadataManagerName();
    }

    /**
     * Unlike every other method here, it declares no MatlabAPIException, matching the interface,
     * so only unchecked exceptions can leave it.
     */
    public FileMetadataManagerFacade getFileMetadataNodeManagerFor(final char[] filePath) {
        return fDelegate.getFileMetadataNodeManagerFor(filePath);
    }

    public void removeFile(final char[] destinationFolderPath, final char[] filePath) throws MatlabAPIException {
        fDelegate.removeFile(destinationFolderPath, filePath);
    }

    public void removeFolderFromProjectPath(final char[] destinationFolderPath, final char[] folderPath) throws MatlabAPIException {
        fDelegate.removeFolderFromProjectPath(destinationFolderPath, folderPath);
    }

    /**
     * saveToFile is forwarded unchanged; whether the reference is written to the project file is
     * decided entirely by the delegate.
     */
    public FolderReference[] addProjectReference(final char[] projectFileName, final char[] projectRootFolder, final boolean saveToFile) throws MatlabAPIException {
        return fDelegate.addProjectReference(projectFileName, projectRootFolder, saveToFile);
    }

    public void removeProjectReference(final char[] projectFileName, final char[] projectRootFolder) throws MatlabAPIException {
        fDelegate.removeProjectReference(projectFileName, projectRootFolder);
    }

    public FolderReference[] getProjectPath() throws MatlabAPIException {
        return fDelegate.getProjectPath();
    }

    public FolderReference[] getProjectReferences() throws MatlabAPIException {
        return fDelegate.getProjectReferences();
    }

    /**
     * Returns the delegate's collection object as is; no copy is made here, so whether it may be
     * modified depends on the delegate.
     */
    public Collection<File> getModifiedFiles() throws MatlabAPIException {
        return fDelegate.getModifiedFiles();
    }

    public Collection<File> getProjectFiles() throws MatlabAPIException {
        return fDelegate.getProjectFiles();
    }

    /**
     * No check is made here that a project is loaded; any such failure comes from the delegate as
     * a MatlabAPIException.
     */
    public File getProjectRoot() throws MatlabAPIException {
        return fDelegate.getProjectRoot();
    }

    public CategoryManagerFacade getCategoryManager() throws MatlabAPIException {
        return fDelegate.getCategoryManager();
    }

    public Label addLabelToFile(final char[] projectRoot, final char[] projectRelativeFilePath, final char[] label) throws MatlabAPIException {
        return fDelegate.addLabelToFile(projectRoot, projectRelativeFilePath, label);
    }

    /**
     * Both collections are passed on as the caller gave them; an empty or null collection is
     * handled, or rejected, by the delegate.
     */
    public void removeLabels(final Collection<File> files, final Collection<Label> labels) throws MatlabAPIException {
        fDelegate.removeLabels(files, labels);
    }

    /**
     * Takes String rather than char[] names, matching the interface, and returns the delegate's
     * char[][] unchanged.
     */
    public char[][] createCategory(final String labelName, final String categoryName, final boolean categoryIsExclusive) throws MatlabAPIException {
        return fDelegate.createCategory(labelName, categoryName, categoryIsExclusive);
    }

    public void removeCategory(final Collection<File> files, final Category category) throws MatlabAPIException {
        fDelegate.removeCategory(files, category);
    }

    public Collection<FileLabelFacade> getLabels(final File file) throws MatlabAPIException {
        return fDelegate.getLabels(file);
    }

    public FileLabelFacade getLabelAttachedToFile(final char[] projectFolder, final char[] projectRelativeFilePath, final char[] labelName) throws MatlabAPIException {
        return fDelegate.getLabelAttachedToFile(projectFolder, projectRelativeFilePath, labelName);
    }

    public boolean isFileInProject(final File file) throws MatlabAPIException {
        return fDelegate.isFileInProject(file);
    }

    public void export(final String projectName, final MetadataManagerFactory metadataManagerFactory, final String pathText,
            final boolean resolveParentPaths, final String description, final boolean includeDefaultIgnore, final Collection<String> ignorePatterns,
            final boolean includeWorkingFolders, final String password) throws MatlabAPIException {
        // Nine positional arguments, four of them String and three boolean, are passed in
        // declaration order; swapping two of the same type would still compile but send values to
        // the wrong parameter.
        fDelegate.export(projectName, metadataManagerFactory, pathText, resolveParentPaths, description, includeDefaultIgnore, ignorePatterns, includeWorkingFolders, password);
    }

    public String getName() throws MatlabAPIException {
        return fDelegate.getName();
    }

    public void setName(final String name) throws MatlabAPIException {
        fDelegate.setName(name);
    }

    /**
     * filename and sibling go through unresolved; all absolute, project-relative or sibling-based
     * resolution happens in the delegate.
     */
    public File resolveProjectFile(final String filename, final File sibling) throws MatlabAPIException {
        return fDelegate.resolveProjectFile(filename, sibling);
    }

    public String getProjectDescription() throws MatlabAPIException {
        return fDelegate.getProjectDescription();
    }

    public void setProjectDescription(final String projectDescription) throws MatlabAPIException {
        fDelegate.setProjectDescription(projectDescription);
    }

    public char[][] getWorkingFolderValue(final WorkingFolder workingFolder) throws MatlabAPIException {
        return fDelegate.getWorkingFolderValue(workingFolder);
    }

    /**
     * The name path, the value path and the WorkingFolder go on in that order; the FolderReference
     * array returned is the delegate's own.
     */
    public FolderReference[] setWorkingFolderValue(final char[] workingFolderPropertyNamePath, final char[] workingFolderPropertyValuePath, final WorkingFolder workingFolder) throws MatlabAPIException {
        return fDelegate.setWorkingFolderValue(workingFolderPropertyNamePath, workingFolderPropertyValuePath, workingFolder);
    }

    public Collection<File> getIgnoredFiles() throws MatlabAPIException {
        return fDelegate.getIgnoredFiles();
    }

    public Collection<String> getIgnoredFilePatterns() throws MatlabAPIException {
        return fDelegate.getIgnoredFilePatterns();
    }

    /**
     * Hands over the caller's collection itself, not a copy made here.
     */
    public void setIgnoredFilePatterns(final Collection<String> ignorePatterns) throws MatlabAPIException {
        fDelegate.setIgnoredFilePatterns(ignorePatterns);
    }
}
