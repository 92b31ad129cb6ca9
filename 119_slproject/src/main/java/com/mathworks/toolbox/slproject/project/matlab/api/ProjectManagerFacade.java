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

/**
 * MATLAB-facing operations on the current project. Path and name arguments are passed as char
 * arrays in most methods, and most methods report failures as MatlabAPIException.
 * getFileMetadataNodeManagerFor declares no checked exception, so an implementation of it cannot
 * throw MatlabAPIException.
 */
public interface ProjectManagerFacade {
    
    /**
     * Add a file to the project. The file must be in or below the project
     * root directory.
     * 
     * @param destinationFolderPath A String containing a project-relative path
     *            to a folder in the project. This folder will be created if it
     *            does not exist.
     * @param fileOrFolderPath A String containing an absolute path to a file or
     *            folder. The file/folder must exist and must reside in/below the
     *            project root
     * @return An array of the paths in the specified folder, both files and
     *         folders.
     * @throws MatlabAPIException
     */
    public char[][] addFile(char[] destinationFolderPath,
            char[] fileOrFolderPath) throws MatlabAPIException;
    
    /**
     * Add a folder to the project. The folder and all child files and folders
     * will be added to the project. The folder must be in or below the project
     * root directory.
     * 
     * @param destinationFolderPath A String containing a project-relative path
     *            to a folder in the project. This folder will be created if it
     *            does not exist.
     * @param fileOrFolderPath A String containing an absolute path to a
     *            file/folder. The file/folder must exist and must reside
     *            in/below the project root
     * @return An array of the paths in the specified folder, both files and
     *         folders.
     * @throws MatlabAPIException
     */
    public char[][] addFolderIncludingChildFiles(
            char[] destinationFolderPath, char[] fileOrFolderPath)
            throws MatlabAPIException;

    /**
     * Add a folder to the project path.
     * @param destinationFolderPath A String containing a project-relative path
     *            to a folder in the project. This folder will be created if it
     *            does not exist.
     * @param fileOrFolderPath A String containing an absolute path to a
     *            file/folder. The file/folder must exist and must reside
     *            in/below the project root
     * @throws MatlabAPIException
     */
    public FolderReference[] addFolderToProjectPath(char[] destinationFolderPath,
            char[] fileOrFolderPath) throws MatlabAPIException;

    /**
     * @return an instance of {@link EntryPointManagerFacade} providing controlled
     * access to the project's entry points
     * @throws MatlabAPIException
     */
    public EntryPointManagerFacade getEntryPointManager() throws MatlabAPIException;
    
    /**
     * @return the name of the current Metadata manager (identifies the package used to
     * store the given project metadata)
     * @throws MatlabAPIException
     */
    public char[] getMetadataManagerName() throws MatlabAPIException;
    
    /**
     * @param filePath the relative path to a project file for which Metadata is desired
     * @return an instance of {@link FileMetadataManagerFacade} providing controlled access
     * to Metadata that is associated with just the file represented by the given
     * {@code filePath}
     */
    public FileMetadataManagerFacade getFileMetadataNodeManagerFor(char[] filePath);
    
    /**
     * Remove a file/folder from the project.
     * 
     * @param destinationFolderPath A String containing a project-relative path
     *            to the parent folder of the file/folder to be removed.
     * @param filePath A String containing a project-relative path to a
     *            file/folder to remove.
     * @throws MatlabAPIException
     */
    public void removeFile(char[] destinationFolderPath, char[] filePath)
            throws MatlabAPIException;

    /**
     * Remove a folder from the project path.
     * 
     * @param destinationFolderPath A String containing a project-relative path
     *            to the parent folder of the file/folder to be removed.
     * @param folderPath A String containing a project-relative path to a
     *            file/folder to remove.
     */
    public void removeFolderFromProjectPath(char[] destinationFolderPath,
            char[] folderPath) throws MatlabAPIException;

    /**
     * Add a project reference. If the reference has already been added to the
     * project, then the reference will be updated as necessary.
     * 
     * @param projectFileName A String containing the project file name.
     * @param projectRootFolder A String containing the root folder of the
     *            project to be added as a reference to the specified project.
     * @param saveToFile A boolean indicating whether the reference shall be
     *            saved in the projectFileName file.
     * @return The updated reference list.
     * @throws MatlabAPIException
     */
    public FolderReference[] addProjectReference(char[] projectFileName,
            char[] projectRootFolder, boolean saveToFile)
            throws MatlabAPIException;

    /**
     * Remove a project reference.
     * 
     * @param projectFileName A String containing the project file name.
     * @param projectRootFolder A String containing the root folder of the
     *            project to be added as a reference to the specified project.
     * @throws MatlabAPIException
     */
    public void removeProjectReference(char[] projectFileName,
            char[] projectRootFolder) throws MatlabAPIException;

    /**
     * @return an array of all folder paths in the project path (on project
     *         opening, the user has the option to ignore specific folders)
     * @throws MatlabAPIException
     */
    public FolderReference[] getProjectPath() throws MatlabAPIException;

    /**
     * @return an array of all references for the current project
     * @throws MatlabAPIException
     */
    public FolderReference[] getProjectReferences()
            throws MatlabAPIException;

    /**
     * @return the list of modified files
     * @throws MatlabAPIException
     */
    public Collection<File> getModifiedFiles() throws MatlabAPIException;

    /**
     * @return an array of all files tracked by the current project
     * @throws MatlabAPIException
     */
    public Collection<File> getProjectFiles() throws MatlabAPIException;

    /**
     * @return the root folder of the current project
     * @throws MatlabAPIException
     */
    public File getProjectRoot() throws MatlabAPIException;

    /**
     * @return an instance of {@link CategoryManagerFacade} that provides access
     * to category-oriented operations
     * @throws MatlabAPIException
     */
    public CategoryManagerFacade getCategoryManager() throws MatlabAPIException;

    /**
     * Add the specified label to a file and store the value in the metadata
     * store. If the label already exists on the file then no action is taken.
     * 
     * @param projectRoot A String containing a File object of the project root
     *            folder.
     * @param projectRelativeFilePath A String containing the project-relative
     *            path to the file on which the label is to be added. Cannot be
     *            folder.
     * @param label A String containing the name of the label to be added.
     * @return The Label object that has been added.
     * @throws MatlabAPIException
     */
    public Label addLabelToFile(char[] projectRoot,
            char[] projectRelativeFilePath, char[] label)
            throws MatlabAPIException;

    /**
     * Removes all matching labels and values from files. If a file has other
     * labels/values they will be unaffected. The specified label
     * must already have been added to a file.
     * 
     * @param files A collection of files from which the labels are to be
     *            removed.
     * @param labels A collection of labels to be removed from the files.
     * @throws MatlabAPIException
     */
    public void removeLabels(Collection<File> files, Collection<Label> labels)
            throws MatlabAPIException;

    /**
     * Create a label category.
     * 
     * @param labelName A String containing the name of a label.
     * @param categoryName A String containing the name the category to be
     *            created
     * @param categoryIsExclusive A boolean indicating whether or not the
     *            category is exclusive.
     * @return The array of labels in the new category
     */
    public char[][] createCategory(String labelName, String categoryName,
            boolean categoryIsExclusive) throws MatlabAPIException;

    /**
     * Remove a category.
     * 
     * @param files A collection of file paths in the project.
     * @param category A category to be removed.
     */
    public void removeCategory(Collection<File> files, Category category)
            throws MatlabAPIException;

    /**
     * @param file the file from which labels are needed
     * @return an up-to-date list of all labels (and corresponding values) directly attached
     * to the given file.
     * @throws MatlabAPIException
     */
    public Collection<FileLabelFacade> getLabels(File file)
            throws MatlabAPIException;

    /**
     * Get a specific label and value if it exists on a file.
     * 
     * @param projectFolder A String containing an absolute path to a folder of
     *            the project.
     * @param projectRelativeFilePath A String containing a file path relative
     *            to the current project folder.
     * @param labelName A String containing the name of the label to get the
     *            value of.
     * @return the label attached to the file, with its value
     * @throws MatlabAPIException
     */
    public FileLabelFacade getLabelAttachedToFile(
            char[] projectFolder, char[] projectRelativeFilePath,
            char[] labelName) throws MatlabAPIException;

    /**
     * @param file the file in question
     * @return True iff the ProjectManager is currently tracking the given {@code file}
     * @throws MatlabAPIException
     */
    public boolean isFileInProject(File file) throws MatlabAPIException;
    
    /**
     * This method takes nine arguments, several of them the same type: pathText and description
     * are both Strings, and resolveParentPaths, includeDefaultIgnore and includeWorkingFolders are
     * all booleans. Callers and implementations must agree on the exact order, because a swap
     * still compiles.
     */
    public void export(String projectName, MetadataManagerFactory metadataManagerFactory,
                       String pathText, boolean resolveParentPaths, String description,
                       boolean includeDefaultIgnore, Collection<String> ignorePatterns,
                       boolean includeWorkingFolders, String password) throws MatlabAPIException;
    
    /**
     * @return the name of the project defined in the .prj file
     * @throws MatlabAPIException
     */
    public String getName() throws MatlabAPIException;
    
    /**
     * Set the name of the project.
     * @param name A new name for the project.
     * @throws MatlabAPIException
     */
    public void setName(String name) throws MatlabAPIException;
    
    /**
     * Get a File object given a filename string relative to the other specified files.
     * 
     * @param filename The filename to be resolved. If the name is already absolute, it will
     *        be return unchanged. Otherwise, if it is not a project-relative path then it will
     *        be added to the path specified by the sibling argument.
     * @param sibling The sibling file/folder. If it exists then it will be used as the basis
     *        for resolving the filename parameter. If it does not exist then it will be
     *        assumed to be the parent of the non-existent filename/directory.
     * @return The fully resolved file.
     * @throws MatlabAPIException
     */
    public File resolveProjectFile(String filename, File sibling) throws MatlabAPIException;
    
    /**
     * Get the project description stored in the .prj file.
     * @return The project description.
     */
    public String getProjectDescription() throws MatlabAPIException;
    
    /**
     * Store a new project description in the .prj file.
     * @param projectDescription The new project description.
     */
    public void setProjectDescription(String projectDescription) throws MatlabAPIException;
    
    /**
     * @param workingFolder the working folder to get
     * @return the raw string value as MATLAB-formatted character array
     * @throws MatlabAPIException 
     */
    public char[][] getWorkingFolderValue(final WorkingFolder workingFolder) throws MatlabAPIException;
    
    /**
     * Set the given working folder to the specified value relative to the project root
     * folder.
     * 
     * @param workingFolderPropertyNamePath A project-relative path to a file/folder.
     * @param workingFolderPropertyValuePath A project-relative path to a file/folder.
     * @param workingFolder A WorkingFolder object that identifies the working folder to
     *        set.
     * @throws MatlabAPIException
     */
    public FolderReference[] setWorkingFolderValue(char[] workingFolderPropertyNamePath,
            char[] workingFolderPropertyValuePath, WorkingFolder workingFolder) throws MatlabAPIException;
    
    /**
     * @return a list of every ignored file in the project
     */
    public Collection<File> getIgnoredFiles() throws MatlabAPIException;
    
    /**
     * @return a list of Java-style regex
     * @throws MatlabAPIException
     */
    public Collection<String> getIgnoredFilePatterns() throws MatlabAPIException;
    
    /**
     * Set a List of regular expressions that will be used to filter the set of
     * files and folders that are available to be added to the project.
     * 
     * @param ignorePatterns the list of patterns to set
     * @throws MatlabAPIException
     */
    public void setIgnoredFilePatterns(Collection<String> ignorePatterns) throws MatlabAPIException;
}
