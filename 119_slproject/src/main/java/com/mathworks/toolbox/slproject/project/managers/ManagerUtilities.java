/*
 * Static helpers that project managers use to widen file sets before an operation and to look up
 * metadata by name. One pair walks up from each file to the project root and collects parent
 * folders that are not yet in the project. Another pair expands folders into the in-project files
 * beneath them. The name lookups scan categories and labels for an exact match and throw when none
 * is found, and hasAttribute tests varargs attributes by exact class.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.MissingCategoryException;
import com.mathworks.toolbox.slproject.Exceptions.MissingLabelException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollator;
import com.mathworks.toolbox.slproject.project.hierarchy.collectors.InProjectNodeCollationCondition;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public class ManagerUtilities {
    
    private ManagerUtilities() {
        // Uninstantiable
    }
    
    /**
     * Returns the input files plus each parent folder below the project root that the manager says
     * is not in the project. For example, with root/a already in the project, root/a/b/c.m gives
     * {root/a/b/c.m, root/a/b}. Hash sets collapse any duplicates.
     */
    public static Collection<File> addParentDirsToCollectionIfNotInProject(
            final ProjectManager projectManager,
            final Collection<File> files) throws ProjectException {

        final Collection<File> finalFiles = new HashSet<File>();
        
        final Collection<File> parentDirs = new HashSet<File>();
        for (final File file : files) {
            parentDirs.addAll(getParentFilesUpToProjectRoot(projectManager,file));
        }
        
        // Each parent folder is checked only once, even when many inputs share it, because
        // parentDirs is a set.
        for (final File parentDir : parentDirs) {
            if (!projectManager.isFileInProject(parentDir)) {
                finalFiles.add(parentDir);
            }
        }
        finalFiles.addAll(files);
        return finalFiles;
    }
    
    private static Collection<File> getParentFilesUpToProjectRoot(final ProjectManager projectManager, final File fileEntry)
            throws ProjectException {
        // The root itself is never added, because the loop stops as soon as it reaches the root;
        // root/a/b/f gives {root/a/b, root/a}.
        final File projectRoot = projectManager.getProjectRoot();
        final Collection<File> parentFiles = new HashSet<File>();
        
        // Get start directory
        File currentParent = fileEntry.getParentFile();
        
        while (!currentParent.equals(projectRoot)) {
            parentFiles.add(currentParent);
            currentParent = currentParent.getParentFile();
            // Reaching the top of the file system without meeting the root means the file is
            // outside the project, so the whole call fails instead of returning a partial set.
            if (currentParent == null) {
                // Fail when we escape the project root
                throw new CoreProjectException("exception.file.notUnderProjectRoot", fileEntry, projectRoot);
            }
        }
        
        return parentFiles;
    }
    
    /**
     * Returns the inputs plus, for each input that is a directory on disk, the files beneath it
     * that the in-project condition accepts; plain files are added as they are.
     */
    public static Collection<File> addAnyChildProjectFiles(
            final ProjectManager projectManager,
            final Iterable<File> files) throws ProjectException {
        
        final Collection<File> completeSet = new HashSet<File>();
        
        for (final File file : files) {
            completeSet.add(file);
            if (file.isDirectory()) {
                completeSet.addAll(getChildProjectFiles(projectManager, file));
            }
        }
        
        return completeSet;
    }

    private static Collection<File> getChildProjectFiles(final ProjectManager projectManager,
                                                         final File file) throws ProjectException {
        final ProjectNode projectNode = new ProjectNodeFactory(projectManager).getProjectNode(file);
        return new ProjectNodeCollator(projectNode).recursivelyGetChildFilesWithAcceptanceCriteria(new InProjectNodeCollationCondition());
    }
    
    /**
     * Checks the disk once per file and stops at the first directory; an empty collection returns
     * false.
     */
    public static boolean containsADirectory(final Collection<File> files) {
        for (final File file : files) {
            if (file.isDirectory()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The first label whose name matches exactly, including case, is returned.
     */
    public static Label getLabelByName(final Category category, final String labelName) throws ProjectException {
        for (Label label : category.getLabels()) {
            if (label.getName().equals(labelName)) {
                return label;
            }
        }
        throw new MissingLabelException(category.getName(), labelName);
    }
    
    /**
     * Like getLabelByName, the first exact, case-sensitive match wins, and no match throws.
     */
    public static Category getCategoryByName(final CategoryManager categoryManager,
                                             final String categoryName) throws ProjectException {
        for (Category category : categoryManager.getAllCategories()) {
            if (category.getName().equals(categoryName)) {
                return category;
            }
        }
        throw new MissingCategoryException(categoryName);
    }
    
    /**
     * Only the exact runtime class counts, so a subclass of attributeClass does not match; a null
     * varargs array returns false.
     */
    public static boolean hasAttribute(Class<? extends ProjectManager.Attribute> attributeClass, ProjectManager.Attribute... attributes) {
        if (attributes != null) {
            for (ProjectManager.Attribute attribute : attributes) {
                if (attribute.getClass() == attributeClass) {
                    return true;
                }
            }
        }
        return false;
    }
}
