/*
 * Limits a project manager facade to reads for a referenced project. Adding or removing files,
 * folders, references, labels or categories, exporting, renaming, editing the description and
 * setting a working folder each throw the read-only exception before the wrapped manager is
 * reached. getModifiedFiles is rejected in the same way. Calls that return further facades (the
 * entry point manager, the category manager and file labels) wrap their results in the matching
 * referenced-project decorator, so the restriction carries over into the objects the caller
 * receives.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.matlab.api.entrypoint.EntryPointManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.entrypoint.ReferencedProjectEntryPointManagerFacadeDecorator;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.io.File;
import java.util.Collection;

public class ReferencedProjectProjectManagerFacadeDecorator extends ProjectManagerFacadeDecorator
{
    /**
     * Package-private, so instances are created inside this package, for example by the control
     * set decorator's getProjectManager.
     */
    ReferencedProjectProjectManagerFacadeDecorator(ProjectManagerFacade projectManagerFacade)
    {
        super(projectManagerFacade);
    }

    /**
     * Throws before any path is read, so no file is added and no path array is returned.
     */
    @Override
    public char[][] addFile(char[] absoluteNativeProjectPath, char[] fileToAdd) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public char[][] addFolderIncludingChildFiles(char[] absoluteNativeProjectPath, char[] absoluteNativeFolderPath) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public FolderReference[] addFolderToProjectPath(char[] absoluteNativeProjectPath, char[] projectReference) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    /**
     * The entry point manager is wrapped so that its changes are checked by the referenced-project
     * decorator in the entrypoint package.
     */
    @Override
    public EntryPointManagerFacade getEntryPointManager() throws MatlabAPIException
    {
        return new ReferencedProjectEntryPointManagerFacadeDecorator(super.getEntryPointManager());
    }

    @Override
    public void removeFile(char[] absoluteNativeProjectPath, char[] fileToRemove) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void removeFolderFromProjectPath(char[] absoluteNativeProjectPath, char[] projectReference) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public FolderReference[] addProjectReference(char[] absoluteNativeProjectPath, char[] relativePathToReferencedProject, boolean pinned)
            throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void removeProjectReference(char[] absoluteNativeProjectPath, char[] reference) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    /**
     * Rejected like the mutators, so the caller gets the read-only exception instead of a file
     * collection.
     */
    @Override
    public Collection<File> getModifiedFiles() throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    /**
     * The wrapped manager blocks category creation and deletion, as well as label changes on each
     * category it lists.
     */
    @Override
    public CategoryManagerFacade getCategoryManager() throws MatlabAPIException
    {
        return new ReferencedProjectCategoryManagerFacadeDecorator(super.getCategoryManager());
    }

    @Override
    public Label addLabelToFile(char[] projectRoot, char[] filePathRelativeToRoot, char[] categoryName) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void removeLabels(Collection<File> files, Collection<Label> labels) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public char[][] createCategory(String name, String description, boolean reset) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void removeCategory(Collection<File> files, Category category) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public Collection<FileLabelFacade> getLabels(File file) throws MatlabAPIException
    {
        // Each label facade of the file is wrapped, so calling setData on any of them throws; the
        // labels themselves come from the inherited call.
        return ListTransformer.transform(super.getLabels(file), new SafeTransformer<FileLabelFacade, FileLabelFacade>()
        {
            @Override
            public FileLabelFacade transform(FileLabelFacade facade)
            {
                return new ReferencedProjectFileLabelFacadeDecorator(facade);
            }
        });
    }

    @Override
    public FileLabelFacade getLabelAttachedToFile(char[] categoryName, char[] absoluteNativeProjectPathGivenAsNative, char[] filePathRelativeToRoot)
            throws MatlabAPIException
    {
        // A single label is wrapped the same way as in getLabels, and the three arguments are
        // passed on unchanged.
        return new ReferencedProjectFileLabelFacadeDecorator(super.getLabelAttachedToFile(categoryName, absoluteNativeProjectPathGivenAsNative,
                filePathRelativeToRoot));
    }

    /**
     * None of the export options are used; the call throws before anything is exported.
     */
    @Override
    public void export(String filePath, MetadataManagerFactory factory, String encoding, boolean reference, String outputDir, boolean overwriteOnCollision,
                       Collection<String> pathsToExclude, boolean before2014b, String zipFile)
            throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void setName(String name) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
    public void setProjectDescription(String projectDescription) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }

    /**
     * Setting a working folder counts as a change to the project and is rejected.
     */
    @Override
    public FolderReference[] setWorkingFolderValue(char[] absoluteNativeProjectPath, char[] reference, WorkingFolder workingFolder) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }
}
