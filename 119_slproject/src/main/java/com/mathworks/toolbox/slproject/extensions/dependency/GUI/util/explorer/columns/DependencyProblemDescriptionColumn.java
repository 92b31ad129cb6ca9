/*
 * Defines a table column that lists the problems the problem manager reports for the vertex behind
 * each row, looked up in the dependency manager's current graph. A single string converter built
 * in the constructor feeds the cell value, the sort comparator, the grouping mode and the tooltip,
 * so all four show the same text. Nothing is cached: every conversion looks the vertex up again
 * and asks for its problems again.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.StatusBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.BasicProjectGroupingMode;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectColumn;
import com.mathworks.toolbox.slproject.project.GUI.util.FileSystemEntryToolTipAffordance;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class DependencyProblemDescriptionColumn implements ProjectColumn
{
    /**
     * Shared identifier for the column, its grouping mode and its tooltip affordance.
     */
    private static final String KEY = "ProblemDescription";

    private Converter<FileSystemEntry, String> fConverter;
    private GroupingTableColumn<FileSystemEntry> fColumn;

    public DependencyProblemDescriptionColumn(final DependencyManager dependencyManager, final ProblemManager problemManager)
    {
        String title = DependencyResources.getString("column.problemDescription");
        fConverter = new Converter<FileSystemEntry, String>() {
            @Override
            public String convert(FileSystemEntry fileSystemEntry)
            {
                DependencyVertex vertex = FileSystemEntryUtils.getFileVertex(dependencyManager.getDependencyGraph(), fileSystemEntry);

                // Collecting into a set drops repeated problems before they reach StatusBuilder;
                // when there is no vertex, the set stays empty.
                Set errors = new HashSet<>();
                if (vertex != null) {
                    errors.addAll(problemManager.getProblems(vertex));
                }

                return new StatusBuilder().add(errors).toString();
            }
        };
        Comparator<FileSystemEntry> comparator = new Comparator<FileSystemEntry>() {
            @Override
            public int compare(FileSystemEntry file1, FileSystemEntry file2)
            {
                // Sorts by the rendered description text. Each comparison converts both entries,
                // so one sort repeats the graph and problem lookups many times per row, and
                // compareTo would throw if the converter ever returned null.
                return fConverter.convert(file1).compareTo(fConverter.convert(file2));
            }
        };
        BasicProjectGroupingMode groupingMode = new BasicProjectGroupingMode(fConverter, comparator, KEY, title);
        // The same converter and comparator are given to the grouping mode and the column, so
        // grouping and sorting use identical text.
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, title, true, String.class, null, fConverter, null, comparator, groupingMode);
    }

    @Override
    public void addToolTip(final ExtensionRegistry registry,
                           final GroupingTableConfiguration<FileSystemEntry> configuration)
    {
        configuration.addAffordance(new FileSystemEntryToolTipAffordance(KEY, fConverter));
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(final FileSystemExpansionProvider provider)
    {
        // The provider is ignored; the one column built in the constructor is returned every time.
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
