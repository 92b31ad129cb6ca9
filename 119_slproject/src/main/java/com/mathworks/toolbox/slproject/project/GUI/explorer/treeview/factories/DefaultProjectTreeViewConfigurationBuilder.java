/*
 * Assembles the default column set for a project tree view on top of the generic configuration
 * builder. The constructor registers the supplied serializer and adds the file name column paired
 * with an icon. It then adds path and status, optional CM columns, then type, size and date, and
 * last one column per project category. The name column becomes the main column. CM columns depend
 * on the status cache and its adapter, and category columns depend on the categories the project
 * defines when the builder is constructed.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileDateColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileIconColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileSizeColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileTypeColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectCategoryColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileCMRevisionColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileCMStatus;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileNameColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFilePathColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileStatusColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationSerializer;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;

/**
 * Provides the standard table columns for the Project Files and Change Set views.
 * 
 */
public class DefaultProjectTreeViewConfigurationBuilder extends ProjectTreeViewConfigurationBuilder {
    
    public DefaultProjectTreeViewConfigurationBuilder(final ProjectManagementSet projectSet,
                                               final ProjectExtensionRegistry extensionRegistry,
                                               ProjectTreeViewConfigurationSerializer configSerializer,
                                               ProjectManager pm) throws ProjectException {
        super(extensionRegistry);
        fConfigurationSerializer = configSerializer;
        // Registers the caller's serializer with the builder before any column is added.
        addConfigurationSerializer(fConfigurationSerializer);
        // Build the standard columns.
        ProjectFileNameColumn fileNameColumn = new ProjectFileNameColumn(pm);
        this.addColumnPair(new FileIconColumn(), fileNameColumn)
            .addColumn(new ProjectFilePathColumn(pm.getProjectRoot()))
            .addColumn(new ProjectFileStatusColumn(pm, projectSet.getCachedConverterSet()));
        // The file name column, not the icon column paired with it, is marked as the main column.
        setMainColumn(fileNameColumn);
        addCMColumns(this, projectSet);
        addColumn(new FileTypeColumn())
            .addColumn(new FileSizeColumn())
            .addColumn(new FileDateColumn());
        // Add category property columns.
        addCategoryColumns(this, pm, projectSet.getCachedConverterSet());
    }

    /**
     * Adds nothing unless the cache reports that CM is in use. With CM, the status column is
     * always added, and the revision column only when the adapter supports GET_REVISION; for
     * example, an adapter without that feature yields the status column alone.
     */
    private static void addCMColumns(ProjectTreeViewConfigurationBuilder builder,
                                     final ProjectManagementSet projectSet) {
        final CmStatusCache cmCache = projectSet.getProjectCMStatusCache();
        if (cmCache.usingCM()) {
            builder.addColumn(new ProjectFileCMStatus(cmCache, projectSet.getRolledUpStatusCache()));
            if (cmCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.GET_REVISION))
                builder.addColumn(new ProjectFileCMRevisionColumn(cmCache));
        }
    }

    private static void addCategoryColumns(ProjectTreeViewConfigurationBuilder builder,
                                           ProjectManager pm,
                                           ProjectCachedConverterSet cachedConverterSet) throws ProjectException {
        // Adds one column for each category returned, so a project with no categories gets none,
        // and a ProjectException from the category manager aborts the constructor.
        for (Category category : pm.getCategoryManager().getAllCategories())
            builder.addColumn(new ProjectCategoryColumn(pm, category, cachedConverterSet));
    }

}
