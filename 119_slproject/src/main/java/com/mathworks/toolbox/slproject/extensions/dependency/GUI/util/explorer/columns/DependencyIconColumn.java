/*
 * Adds a tooltip to the inherited file icon column that shows the path of the row's vertex in the
 * dependency manager's graph, or an empty string when the entry has no vertex.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileIconColumn;
import com.mathworks.toolbox.slproject.project.GUI.util.FileSystemEntryToolTipAffordance;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

public class DependencyIconColumn extends FileIconColumn
{
    private Converter<FileSystemEntry, String> fConverter;
    
    public DependencyIconColumn(final DependencyManager dependencyManager) {
        // The graph is fetched from the manager on every conversion, so the tooltip follows the
        // current graph rather than the one present at construction.
        fConverter = new Converter<FileSystemEntry, String>() {
            @Override
            public String convert(FileSystemEntry entry)
            {
                DependencyVertex vertex = FileSystemEntryUtils.getFileVertex(dependencyManager.getDependencyGraph(), entry);
                return vertex == null ? "" : vertex.getPath();
            }
        };
    }
    
    @Override
    public void addToolTip(final ExtensionRegistry registry, GroupingTableConfiguration<FileSystemEntry> configuration)
    {
        // Only the tooltip is customised here; the icon itself comes unchanged from
        // FileIconColumn.
        configuration.addAffordance(new FileSystemEntryToolTipAffordance("icon", fConverter));
    }
}
