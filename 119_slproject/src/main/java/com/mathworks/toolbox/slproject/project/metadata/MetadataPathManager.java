/*
 * Declares the mapping from project objects to MetadataPath keys: files, labels, categories,
 * export profiles and items, environment customizations, extension categories and folder
 * references. It also maps paths back to File objects on disk and tells apart label, label data,
 * category and directory signifier nodes. ProjectMetadataManagerSet uses
 * StandardMetadataPathManager as the implementation and hands it to the file metadata manager. It
 * asks for a file's path to test project membership and for the project root node path to read
 * project metadata. Lookups that declare ProjectException can fail for a given file or label, so
 * callers must handle that.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.io.File;
import java.util.Collection;

public interface MetadataPathManager {
    /**
     * Takes an extra metadata type string, such as ProjectMetadataManagerSet.METADATA_TYPE; the
     * overload below omits it.
     */
    MetadataPath getPathForFile(File file, String metadataType) throws ProjectException;

    MetadataPath getPathForFile(File file) throws ProjectException;

    MetadataPath getEntryPointsRoot();

    MetadataPath getExportProfilesRoot();

    MetadataPath getProjectPathRoot();

    MetadataPath getWorkingFolderRoot();

    MetadataPath getProjectReferencesPath();

    MetadataPath getEnvironmentCustomizationsPathRoot();

    MetadataPath getPathForEnvironmentCustomization(EnvironmentCustomization customization);

    MetadataPath getToolboxReferencesPath();

    MetadataPath getEntryPointGroupsRoot();

    MetadataPath getEntryPointGroupPath(String name);

    MetadataPath getExtensionsRoot();

    MetadataPath getExtensionPath(ExtensionCategory category);

    MetadataPath getFilesRoot(String suffixLabel);

    MetadataPath getCategoriesRoot();

    MetadataPath getPathForCategory(CategoryIdentifier category);

    MetadataPath getPathForLabel(Label label) throws ProjectException;

    MetadataPath getProjectRootNodePath();

    /**
     * These predicates classify an existing path, so callers can branch on what kind of node a
     * stored path names.
     */
    boolean isLabelNode(MetadataPath path);

    boolean isLabelDataNode(MetadataPath path);

    boolean isCategoryNode(MetadataPath path);

    Collection<MetadataPath> getRootPaths();

    MetadataPath getDirectorySignifierPath(MetadataPath path);

    boolean isDirectorySignifier(MetadataPath path);

    /**
     * Counterpart of getPathForFile, resolving from a metadata path back to a File, with or
     * without a type string.
     */
    File getFile(MetadataPath pathToMetadata, String metadataType);

    File getFile(MetadataPath pathToMetadata);

    MetadataPath getPathForLabelDataAttachedToFile(File file) throws ProjectException;

    MetadataPath getPathForExportProfile(String profileName);

    MetadataPath getPathForExportItem(ExportProfile profile, ExportStrategyItem item);

    MetadataPath getReferencePath(FolderReference ref, MetadataPath metadataPath);
}
