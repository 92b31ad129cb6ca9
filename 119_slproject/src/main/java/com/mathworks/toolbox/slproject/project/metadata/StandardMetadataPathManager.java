/*
 * Translates project files and project-level records into MetadataPath values, each a chain of
 * type/location elements built with MetadataPathBuilder. The records include entry points, labels,
 * categories, export profiles, references, extensions and environment customizations. Most roots
 * are a single element whose type names the kind of record and whose location is Root; child
 * records append one element per level. A file path has one element per folder under Files, and
 * getFile reverses getPathForFile by reading the locations back. Only the project root directory
 * is held, so results depend solely on the arguments and that root.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.cmlinkutils.string.Tokenizer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardMetadataPathManager implements MetadataPathManager
{
    public static final String FILE_TYPE = "File";
    public static final String FILE_CLASSIFICATION = "Files";
    public static final String ROOT_LOCATION = "Root";

    public static final String PROJECT_ENTRY_POINTS_NAME = "EntryPoints";
    public static final String PROJECT_PATH_NAME = "ProjectPath";
    public static final String WORKING_FOLDER_NAME = "WorkingFolders";
    public static final String PROJECT_ENTRY_POINTS_GROUP_NAME = "EntryPointGroups";
    public static final String PROJECT_EXTENSION_ROOT = "Extensions";
    public static final String PROJECT_EXTENSION_TYPE = "Extension";
    public static final String PROJECT_CATEGORIES_FIELD = "Categories";

    public static final String ROOT_METADATA = "ProjectData";
    public static final String METADATA_TYPE = "Info";
    public static final String DIR_SIGNIFIER_TYPE = "DIR_SIGNIFIER";

    public static final String PROJECT_CATEGORY_NODE_FIELD = "Category";
    public static final String PROJECT_LABEL_NODE_NAME = "Label";
    public static final String LABEL_DATA_TYPE = "LabelData";
    private static final String PROJECT_LABEL_DATA_NAME = "Data";

    public static final String GROUP_ENTRY = "EntryPointGroup";
    public static final String PROJECT_REFERENCE_NAME = "References";
    public static final String TOOLBOX_REFERENCE_NAME = "Toolboxes";

    public static final String PROJECT_EXPORT_PROFILES_NAME = "Export";
    public static final String PROJECT_EXPORT_PROFILE_ENTRY_TYPE = "ExportProfile";
    public static final String PROJECT_EXPORT_PROFILE_ITEM_TYPE = "Filter";

    private static final String ENVIRONMENT_CUSTOMIZATION_FACTORIES_ROOT = "EnvironmentCustomizations";
    private static final String ENVIRONMENT_CUSTOMIZATION_TYPE = "Command";

    /**
     * Every file path is made relative to this directory, and getFile resolves locations back
     * against it.
     */
    private final File fProjectRoot;
    public static final String REFERENCE_PATH_TYPE = "Reference";
    public static final String SNAPSHOT_TYPE = "snapshot";

    public StandardMetadataPathManager(File aProjectRoot)
    {
        fProjectRoot = aProjectRoot;
    }

    public MetadataPath getPathForFile(File aFile) throws ProjectException
    {
        // Places files under the default Root location; the overload lets callers put the same
        // file hierarchy under another location name.
        return getPathForFile(aFile, ROOT_LOCATION);
    }

    public MetadataPath getPathForFile(File aFile, String aLocation) throws ProjectException
    {
        MetadataPath filesLocationPath = getFilesRoot(aLocation);

        // The root has no relative path to tokenize, so it maps straight to the Files root
        // element.
        if(isProjectRoot(aFile))
        {
            return filesLocationPath;
        }

        String relativePath;
        try
        {
            relativePath = FileUtil.getRelativePath(fProjectRoot, aFile);
        }
        catch(IOException e)
        {
            // An I/O failure while relativizing surfaces as the checked project exception that
            // callers already handle.
            throw new CoreProjectException(e);
        }

        final MetadataPathBuilder builder = new MetadataPathBuilder();
        builder.add(filesLocationPath);

        // For root/a/b.m, the relative path a/b.m splits on the platform separator into a and b.m,
        // giving Files:Root, File:a, File:b.m.
        Iterable<String> hierarchy = getHierarchyOfRelativePath(relativePath);

        for(String locationPath : hierarchy)
        {
            builder.add(FILE_TYPE, locationPath);
        }
        return builder.build();
    }

    private static Iterable<String> getHierarchyOfRelativePath(String aRelativePath)
    {
        return new Tokenizer(aRelativePath).tokenize(File.separatorChar);
    }

    public MetadataPath getEntryPointsRoot()
    {
        // The element's type is EntryPoints and its location Root; the other single-element roots
        // follow the same pattern.
        return new MetadataPathBuilder().add(PROJECT_ENTRY_POINTS_NAME, ROOT_LOCATION).build();
    }

    public MetadataPath getExportProfilesRoot()
    {
        return new MetadataPathBuilder().add(PROJECT_EXPORT_PROFILES_NAME, ROOT_LOCATION).build();
    }

    public MetadataPath getPathForExportProfile(String aExportProfileName)
    {
        return new MetadataPathBuilder()
                .add(getExportProfilesRoot())
                .add(PROJECT_EXPORT_PROFILE_ENTRY_TYPE, aExportProfileName)
                .build();
    }

    public MetadataPath getPathForExportItem(ExportProfile aProfile, ExportStrategyItem aExportItem)
    {
        // Filters sit below the profile keyed by its UUID rather than its name, as two Filter
        // elements: the item's type, then its UUID.
        return new MetadataPathBuilder()
                .add(getPathForExportProfile(aProfile.getUUID()))
                .add(PROJECT_EXPORT_PROFILE_ITEM_TYPE, aExportItem.getType())
                .add(PROJECT_EXPORT_PROFILE_ITEM_TYPE, aExportItem.getUUID())
                .build();
    }

    public MetadataPath getProjectPathRoot()
    {
        return new MetadataPathBuilder().add(PROJECT_PATH_NAME, ROOT_LOCATION).build();
    }

    public MetadataPath getWorkingFolderRoot()
    {
        return new MetadataPathBuilder().add(WORKING_FOLDER_NAME, ROOT_LOCATION).build();
    }

    public MetadataPath getProjectReferencesPath()
    {
        return new MetadataPathBuilder().add(PROJECT_REFERENCE_NAME, ROOT_LOCATION).build();
    }

    public MetadataPath getEnvironmentCustomizationsPathRoot()
    {
        return new MetadataPathBuilder().add(ENVIRONMENT_CUSTOMIZATION_FACTORIES_ROOT, ROOT_LOCATION).build();
    }

    public MetadataPath getPathForEnvironmentCustomization(EnvironmentCustomization aCustomization)
    {
        // Customizations are keyed by getKey, so two customizations with the same key map to one
        // path.
        return new MetadataPathBuilder().add(getEnvironmentCustomizationsPathRoot()).add(ENVIRONMENT_CUSTOMIZATION_TYPE, aCustomization.getKey()).build();
    }

    public MetadataPath getToolboxReferencesPath()
    {
        return new MetadataPathBuilder().add(TOOLBOX_REFERENCE_NAME, ROOT_LOCATION).build();
    }

    public MetadataPath getEntryPointGroupsRoot()
    {
        return new MetadataPathBuilder().add(PROJECT_ENTRY_POINTS_GROUP_NAME, ROOT_LOCATION).build();
    }

    public MetadataPath getEntryPointGroupPath(String aGroupName)
    {
        return new MetadataPathBuilder().add(getEntryPointGroupsRoot()).add(GROUP_ENTRY, aGroupName).build();
    }

    public MetadataPath getExtensionsRoot()
    {
        // Unlike the other roots, the first argument is Root and the second Extensions, so this
        // element's type is Root and its location Extensions.
        return new MetadataPathBuilder().add(ROOT_LOCATION, PROJECT_EXTENSION_ROOT).build();
    }

    public MetadataPath getExtensionPath(ExtensionCategory aCategory)
    {
        MetadataPathBuilder builder = new MetadataPathBuilder().add(getExtensionsRoot());
        // Adds one Extension element per sub-category, in the order the category returns them; an
        // empty list leaves just the extensions root.
        for(String location : aCategory.getSubCategories())
        {
            builder.add(PROJECT_EXTENSION_TYPE, location);
        }

        return builder.build();
    }

    public MetadataPath getPathForLabelDataAttachedToFile(File aFile) throws ProjectException
    {
        MetadataPath filePath = getPathForFile(aFile);
        // Label data is a single LabelData:Data child of the file's own path, so it shares the
        // file's hierarchy and goes through the same relativizing.
        return new MetadataPathBuilder().add(filePath).add(LABEL_DATA_TYPE, PROJECT_LABEL_DATA_NAME).build();
    }

    private boolean isProjectRoot(File aParent)
    {
        return fProjectRoot.equals(aParent);
    }

    public MetadataPath getFilesRoot(String aLocation)
    {
        return new MetadataPathBuilder().add(FILE_CLASSIFICATION, aLocation).build();
    }

    public MetadataPath getCategoriesRoot()
    {
        return new MetadataPathBuilder().add(PROJECT_CATEGORIES_FIELD, ROOT_LOCATION).build();
    }

    public MetadataPath getPathForCategory(CategoryIdentifier aCategory)
    {
        String categoryUUID = aCategory.getUUID();
        return new MetadataPathBuilder().add(getCategoriesRoot()).add(PROJECT_CATEGORY_NODE_FIELD, categoryUUID).build();
    }

    public MetadataPath getPathForLabel(Label aLabel) throws ProjectException
    {
        MetadataPath categoryPath = getPathForCategory(aLabel.getCategory());
        // Labels nest under their category's path, so the label's category must be available
        // before its path can be built.
        return new MetadataPathBuilder().add(categoryPath).add(PROJECT_LABEL_NODE_NAME, aLabel.getUUID()).build();
    }

    public MetadataPath getProjectRootNodePath()
    {
        return new MetadataPathBuilder().add(METADATA_TYPE, ROOT_METADATA).build();
    }

    public boolean isLabelNode(MetadataPath aPath)
    {
        // These tests look only at the leaf's type, not its position, so any path ending in a
        // Label element qualifies.
        return aPath.getLeaf().getType().equals(PROJECT_LABEL_NODE_NAME);
    }

    public boolean isLabelDataNode(MetadataPath aPath)
    {
        return aPath.getLeaf().getType().equals(LABEL_DATA_TYPE);
    }

    public boolean isCategoryNode(MetadataPath aPath)
    {
        return aPath.getLeaf().getType().equals(PROJECT_CATEGORY_NODE_FIELD);
    }

    public Collection<MetadataPath> getRootPaths()
    {
        // Only the categories root is listed; it is built the same way as in getCategoriesRoot.
        String[] roots = {PROJECT_CATEGORIES_FIELD};
        Collection<MetadataPath> paths = new ArrayList<MetadataPath>();
        for(String root : roots)
        {
            paths.add(new MetadataPathBuilder().add(root, ROOT_LOCATION).build());
        }
        return paths;
    }

    public MetadataPath getDirectorySignifierPath(MetadataPath aParent)
    {
        // The marker is a DIR_SIGNIFIER child with the fixed location 1, giving one signifier per
        // parent path.
        return new MetadataPathBuilder().add(aParent).add(DIR_SIGNIFIER_TYPE, "1").build();
    }

    public boolean isDirectorySignifier(MetadataPath aPath)
    {
        return aPath.getLeaf().getType().equals(DIR_SIGNIFIER_TYPE);
    }

    public File getFile(MetadataPath aMetadataPath)
    {
        return getFile(aMetadataPath, ROOT_LOCATION);
    }

    public File getFile(MetadataPath aMetadataPath, String aLocation)
    {
        List<PathElement> elements = aMetadataPath.getPath();

        MetadataPath rootDirPath = getFilesRoot(aLocation);
        // The Files root itself maps to the project directory, mirroring the root case in
        // getPathForFile.
        if(aMetadataPath.equals(rootDirPath))
        {
            return fProjectRoot;
        }

        //if it is a child entry, then do the following
        if(!isParent(aMetadataPath, rootDirPath))
        {
            // Paths outside this location's file hierarchy, such as label or category paths, have
            // no file and yield null.
            return null;
        }

        //only copy the file related elements - there is a root entry that we need to skip
        Collection<String> originalLocations = new ArrayList<String>();
        // Skipping index 0 drops the one-element Files root. For Files:Root, File:a, File:b.m this
        // collects a and b.m, which resolve to root/a/b.m.
        for(PathElement entry : elements.subList(1, elements.size()))
        {
            originalLocations.add(entry.getLocation());
        }
        return FileUtil.fullFile(fProjectRoot, originalLocations);
    }

    private static boolean isParent(MetadataPath aChildPath, MetadataPath aParentPath)
    {
        List<PathElement> parentElements = aParentPath.getPath();
        List<PathElement> childElements = aChildPath.getPath();

        //parent should have less elements
        if(!(parentElements.size() < childElements.size()))
        {
            return false;
        }

        for(int i = 0; i < parentElements.size(); i++)
        {
            PathElement parentEle = parentElements.get(i);
            PathElement childEle = childElements.get(i);
            // Each leading element must match on both location and type, so a path under another
            // location name is rejected.
            if(!parentEle.getLocation().equals(childEle.getLocation()) || !parentEle.getType().equals(childEle.getType()))
            {
                return false;
            }
        }
        return true;
    }

    public MetadataPath getReferencePath(FolderReference aFolderReference, MetadataPath aProjectReferencesPath)
    {
        // The references root is supplied by the caller, and each reference becomes a Reference
        // child keyed by its UUID.
        return new MetadataPathBuilder().add(aProjectReferencesPath).add(REFERENCE_PATH_TYPE, aFolderReference.getUUID()).build();
    }
}
