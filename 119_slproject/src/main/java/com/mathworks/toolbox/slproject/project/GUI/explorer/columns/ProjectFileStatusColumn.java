/*
 * Provides the project status column, which shows a status icon for each entry and groups and
 * sorts by a status string. The icon comes from a chain built once in the constructor: a cached
 * node-status lookup is turned into an icon, wrapped first by PathIconDecoration and then by
 * StartupFileIconDecoration, so the startup decoration is the outermost step. The group string
 * comes from a new ProjectFileStatusInfo on each conversion. getColumn reads both converters
 * through overridable getters and builds a new column object on every call, with sorting and
 * grouping driven by the same string.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.CachingFileSystemEntryConverter;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.icon.PathIconDecoration;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.icon.StartupFileIconDecoration;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileInfoProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileStatusInfo;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.managers.WeaklyReferencedProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.util.Comparator;

import javax.swing.Icon;

public class ProjectFileStatusColumn implements ProjectColumn
{
    public static final String KEY = "projectStatus";
    
    private ProjectManager fProject = null;
    private Converter<FileSystemEntry, Icon> fDisplayConverter = null;
    private Converter<FileSystemEntry, String> fGroupConverter = null;

    /**
     * Create a new ProjectFileStatusColumn
     * 
     * @param project the {@link ProjectManager}
     * @param converterSet the {@link ProjectCachedConverterSet}
     */
    public ProjectFileStatusColumn(final ProjectManager project, ProjectCachedConverterSet converterSet)
    {
        // The manager is held through WeaklyReferencedProjectManager, and that wrapper, not the
        // caller's manager, is what the decorations and status info receive.
        fProject = new WeaklyReferencedProjectManager(project);

        // the following is a chain of converters, allowing us to convert entries to status icons
        // (respecting startup file states)
        
        final CachingFileSystemEntryConverter<ProjectNodeStatus> statusConverter = 
                converterSet.getNodeStatusConverter();
        
        Converter<FileSystemEntry, Icon> statusIconConverter = 
                new Converter<FileSystemEntry, Icon>()
        {
            @Override
            public Icon convert(final FileSystemEntry file)
            {
                // The innermost step: the shared cached converter supplies the node status, which
                // ProjectFileStatusInfo maps to an icon.
                ProjectNodeStatus status = statusConverter.convert(file);
                return ProjectFileStatusInfo.getStatusIcon(status);
            }
        };
        // Order matters: each reassignment wraps the previous converter, so
        // StartupFileIconDecoration receives the icon already decorated by PathIconDecoration.
        statusIconConverter = new PathIconDecoration(statusIconConverter, fProject);
        statusIconConverter = new StartupFileIconDecoration(statusIconConverter, fProject);
        
        fDisplayConverter = statusIconConverter;
        
        // Supplies the group key here and, in getColumn, the sort order as well.
        fGroupConverter = new Converter<FileSystemEntry, String>()
        {
            @Override
            public String convert(final FileSystemEntry file)
            {
                // A new ProjectFileStatusInfo is created for every converted entry.
                return getFileStatusInfoProvider().getStatusString(file);
            }
        };
    }
    
    protected String getColumnTitle()
    {
        return SlProjectResources.getString("explorer.column.project");
    }

    @Override
    public int getFixedWidth()
    {
        return -1;
    }

    @Override
    public boolean isDefaultSortedColumn()
    {
        return false;
    }

    @Override
    public void addToolTip(final ExtensionRegistry extensionRegistry,
                           final GroupingTableConfiguration<FileSystemEntry> tableConfig)
    {
        tableConfig.addAffordance(new DecorationToolTip<>(KEY,
                                                          ProjectFileInfoProvider.PROJECT_STATUS_DECORATOR,
                                                          null,
                                                          extensionRegistry,
                                                          null));
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(final FileSystemExpansionProvider expProvider)
    {
        // The title comes from an overridable method, so a subclass can rename the column without
        // changing anything else.
        final String name = getColumnTitle();
        Class<Icon> iconClass = Icon.class;
        // Both converters are read through getters, so a subclass overriding getDisplayConverter
        // or getGroupConverter changes this column's cells, or its groups and sort order together.
        Converter<FileSystemEntry, Icon> iconConverter = getDisplayConverter();
        final Converter<FileSystemEntry, String> entryGroupConverter = getGroupConverter();

        final Comparator<FileSystemEntry> entryComparator = 
                new Comparator<FileSystemEntry>()
        {
            @Override
            public int compare(final FileSystemEntry file1,
                               final FileSystemEntry file2)
            {
                // Sorting is String.compareTo on the group strings, so rows of one group stay
                // together. The group converter must not return null, since compareTo is called on
                // its result.
                return entryGroupConverter.convert(file1).compareTo(
                    entryGroupConverter.convert(file2));
            }
        };

        final BasicProjectGroupingMode groupingMode = 
           new BasicProjectGroupingMode(entryGroupConverter, entryComparator, KEY, name);

        // A new column object is built on each call, unlike the name and path columns, which keep
        // a single one.
        return new GroupingTableColumn<FileSystemEntry>(KEY,
                                                        name,
                                                        true,
                                                        iconClass,
                                                        null,
                                                        iconConverter,
                                                        null,
                                                        entryComparator,
                                                        groupingMode);
    }
    
    protected Converter<FileSystemEntry, Icon> getDisplayConverter()
    {
        return fDisplayConverter;
    }
    
    protected Converter<FileSystemEntry, String> getGroupConverter()
    {
        return fGroupConverter;
    }
    
    private ProjectFileStatusInfo getFileStatusInfoProvider()
    {
        return new ProjectFileStatusInfo(fProject);
    }
}
