/*
 * Declares the operations a project implementation offers around its root folder. These include
 * the lifecycle (load, create, and disposal through Disposable) and file membership (add, remove,
 * move, ignore patterns and ignorable folders). They also include labels and categories, per-file
 * metadata, and accessors for the entry-point, path, working-folder, environment, reference,
 * export-profile and configuration managers. Two separate listener families are declared:
 * FileChangeRequestListener through subscribe and unSubscribe, and ProjectEventsListener through
 * addListener and removeListener.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManager;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.metadata.info.GenericFileDescriber;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelIDSet;
import com.mathworks.toolbox.slproject.project.metadata.util.FileMetadataManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferenceManager;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;

/**
 * Project manager interface. It wraps a project root folder and allows the project's
 * files and metadata to be modified, for instance to add files.
 * <p/>
 * It also allows notification of project events.
 */

public interface ProjectManager extends Unique, Disposable {

    /**
     * An empty marker type. Because add, remove and move take it as a varargs parameter, callers
     * may pass no attributes, one, or several.
     */
    interface Attribute {}

    /**
     * Pairs with unSubscribe, not with removeListener, which works on the other listener type.
     */
    public void subscribe(FileChangeRequestListener source);

    public void unSubscribe(FileChangeRequestListener source);

    public void setFileNamesToIgnore(Collection<String> ignoredFileNames);

    String getMetadataManagerName();

    GenericFileDescriber getFileDescriber();

    /**
     * Both load and create declare ProjectException, so a failed load or creation is reported as a
     * checked exception to the caller.
     */
    void load() throws ProjectException;

    void create(String createFrom) throws ProjectException;

    /**
     * RecentProjectList passes this folder to ProjectLauncherFile.getExistingLauncherFile, which
     * expects an existing directory, and it also records the folder's absolute path.
     */
    File getProjectRoot();

    void addListener(ProjectEventsListener listener);

    void removeListener(ProjectEventsListener listener);

    void refresh() throws ProjectException;

    /**
     * Returns a collection of files as its result instead of void; remove follows the same shape.
     */
    Collection<File> add(Collection<File> filesToAdd, Attribute... attributes) throws ProjectException;

    Collection<File> remove(Collection<File> fileNames, Attribute... attributes) throws ProjectException;

    FileStatusCache getFileStatusCache();

    Collection<File> getProjectFiles() throws ProjectException;

    Collection<File> getAllFilesUnderProjectRoot() throws ProjectException;

    Collection<File> getIgnoredFiles() throws ProjectException;

    Collection<String> getIgnoredFilePatterns() throws ProjectException;

    void setIgnoredFilePatterns(Collection<String> patterns) throws ProjectException;

    /**
     * Gets a reference to this project's identifier
     *
     * @return The name of the project
     */
    String getName();

    /**
     * Check to see if the current project has been disposed.
     *
     * @return true if disposed, false otherwise
     */
    boolean isDisposed();

    /**
     * Sets the name that identifies the project
     *
     * @param projectName - new name
     */
    void setName(String projectName) throws ProjectException;

    EntryPointManager getEntryPointManager();

    FolderReferenceManager<FolderReference> getProjectPathManager();

    WorkingFolderReferenceManager getWorkingFolderReferenceManager();

    EnvironmentCustomizationManager getEnvironmentCustomizationManager();

    ProjectReferenceManager getProjectReferenceManager();

    ToolboxReferenceManager getToolboxReferenceManager();

    ExportProfileManager getExportProfileManager();

    /**
     * The setter takes a whole ExtensionMetadata, while the matching getter looks one up by its
     * ExtensionCategory.
     */
    void setExtensionMetadataMetadata(ExtensionMetadata extension) throws ProjectException;

    ExtensionMetadata getExtensionMetadataMetadata(ExtensionCategory type) throws ProjectException;

    /**
     * Unlike isFileInProject, this check declares no ProjectException, so callers need no try
     * block around it.
     */
    boolean isFileContainedWithinProjectRoot(File potentialChild);

    Collection<FileLabel> getLabels(File selectedFile) throws ProjectException;

    CategoryManager getCategoryManager();

    /**
     * The setter and getFileRenamer exchange a FileMover, so a replacement renamer can be
     * installed and read back through this pair.
     */
    void setFileRenamer(FileMover fileRenamer);

    FileMover getFileRenamer();

    void removeCategory(Collection<File> files, Category categoryToRemove) throws ProjectException;

    Collection<FileLabel> addLabels(Collection<File> selectedFiles, Collection<Label> labelsToAdd) throws ProjectException;

    void removeLabels(Collection<File> selectedFiles, Collection<Label> labelsToRemove) throws ProjectException;

    Collection<File> getAssociatedMetadataFiles(File file) throws ProjectException;

    /**
     * Moves a single source to a single target and accepts the same varargs attributes as add and
     * remove.
     */
    void move(File source, File target, Attribute... attributes) throws ProjectException;

    File getProjectDefinitionDir();

    Collection<LabelIDSet> getLabelIDSets(File sourceFile) throws ProjectException;

    MetadataArchiver createMetadataArchiver();

    void ensureProjectBookmarkFileExists();

    boolean isFileInProject(File name) throws ProjectException;

    boolean isDirectory(File file) throws ProjectException;

    Collection<File> getChildProjectFiles(File file) throws ProjectException;

    Collection<String> getIgnorableFileNames();

    /**
     * Return a list of the project's ignorable directories.
     *
     * @return a list of project directories to ignore when scanning or
     * manipulating the project's file tree.
     */
    Collection<File> getProjectDirectoriesToIgnore();

    ProjectConfiguration getProjectConfiguration() throws ProjectException;

    void setProjectConfiguration(ProjectConfiguration projectConfiguration) throws ProjectException;

    /**
     * Takes a collection of files and declares no checked exception, unlike most file operations
     * here.
     */
    void touch(Collection<File> files);

    /**
     * The lookup is keyed by a manager name given as a String, the same type that
     * getMetadataManagerName returns.
     */
    FileMetadataManager getFileMetadataManagerFor(String metadataManagerName);

    Collection<File> getAllMetadataFiles() throws ProjectException;
}
