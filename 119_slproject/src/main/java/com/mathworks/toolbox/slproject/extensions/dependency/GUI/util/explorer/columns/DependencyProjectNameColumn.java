/*
 * Shows, for each row, the project name that ProjectReferenceUtils derives from the row's vertex
 * in the dependency graph, and uses that name for sorting and grouping. Names are memoised per
 * entry in a concurrent map. A listener registered on the dependency manager empties that map
 * whenever the graph changes, so the next conversion recomputes the name from the new graph. The
 * converter, comparator and grouping mode all go through this cache, and no tooltip is registered.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ProjectReferenceUtils;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.BasicProjectGroupingMode;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectColumn;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DependencyProjectNameColumn implements ProjectColumn
{
    public static final String KEY = "ProjectName";

    private final Converter<FileSystemEntry, String> fConverter;
    private final GroupingTableColumn<FileSystemEntry> fColumn;
    /**
     * Maps each entry to its computed name; a missing name is stored as an empty string because
     * ConcurrentHashMap rejects null values.
     */
    private final Map<FileSystemEntry, String> fProjectCache;

    public DependencyProjectNameColumn(final DependencyManager dependencyManager)
    {
        fProjectCache = new ConcurrentHashMap<FileSystemEntry, String>();

        String title = DependencyResources.getString("decoration.project.name");
        fConverter = new Converter<FileSystemEntry, String>() {
            @Override
            public String convert(FileSystemEntry fileSystemEntry)
            {
                String projectName;

                // containsKey and get are separate calls, so a clear from the graph listener can
                // run between them; get then returns null, and the check below turns that into an
                // empty string for this call.
                if (fProjectCache.containsKey(fileSystemEntry)) {
                    projectName = fProjectCache.get(fileSystemEntry);
                    if (projectName == null) {
                        projectName = "";
                    }
                } else {
                    // On a cache miss, the name is derived from the vertex found in the current
                    // graph.
                    DependencyVertex vertex = FileSystemEntryUtils.getFileVertex(dependencyManager.getDependencyGraph(), fileSystemEntry);
                    projectName = ProjectReferenceUtils.getProjectName(vertex);
                    if (projectName == null) {
                        projectName = "";
                    }
                    // Stored even when empty, so entries without a project name are not looked up
                    // again until the next graph change.
                    fProjectCache.put(fileSystemEntry, projectName);
                }
                
                return projectName;
            }
        };
        Comparator<FileSystemEntry> comparator = new Comparator<FileSystemEntry>() {
            @Override
            public int compare(FileSystemEntry file1, FileSystemEntry file2)
            {
                // Names are compared with String.compareTo, which is case-sensitive; thanks to the
                // cache, repeated comparisons during a sort mostly avoid graph lookups.
                return fConverter.convert(file1).compareTo(fConverter.convert(file2));
            }
        };
        BasicProjectGroupingMode groupingMode = new BasicProjectGroupingMode(fConverter, comparator, KEY, title);
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, title, true, String.class, null, fConverter, null, comparator, groupingMode);
        
        dependencyManager.addListener(new AbstractDependencyManagerListener()
        {
            @Override
            public void dependencyGraphChanged()
            {
                // Clearing every cached name is the only invalidation; without it, names from an
                // earlier graph would keep being shown.
                fProjectCache.clear();
            }
        });
    }

    /**
     * Left empty, so this column adds no tooltip affordance to the configuration.
     */
    @Override
    public void addToolTip(final ExtensionRegistry registry,
                           final GroupingTableConfiguration<FileSystemEntry> configuration)
    {
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(final FileSystemExpansionProvider provider)
    {
        // Returns the same instance whatever provider is passed.
        return fColumn;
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
}
