/*
 * Supplies the file-path column of the dependency explorer table, where both the cell text and the
 * tooltip depend on whether the row's entry maps to a vertex with an absolute file in the
 * dependency manager's current graph. The cell converter comes from createFileConverter, and
 * addToolTip registers a second converter under the "projectFilePath" key. Both inner converters
 * call the shared isFileResolved check, so each conversion reads the graph as it is at that moment
 * rather than a stored result.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFilePathColumn;
import com.mathworks.toolbox.slproject.project.GUI.util.FileSystemEntryToolTipAffordance;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.io.File;

/**
 * Column that displays the {@link FileSystemEntry file system location} represented by a row.
 */
public class DependencyFilePathColumn extends ProjectFilePathColumn
{
    /**
     * Cell text shown in place of a path when the entry is not resolved; FILE_NOT_FOUND below is
     * the matching tooltip text.
     */
    private static final String FILE_NOT_FOUND_PATH = DependencyResources.getString("problem.fileNotFound.path");
    private static final String FILE_NOT_FOUND = DependencyResources.getString("problem.fileNotFound");

    private final DependencyManager fDependencyManager;
    private final Converter<FileSystemEntry, String> fConverter;

    /**
     * Constructor.
     *
     * @param workingDirectory The initial working directory.
     */
    public DependencyFilePathColumn(File workingDirectory, DependencyManager dependencyManager)
    {
        super(workingDirectory);

        fDependencyManager = dependencyManager;
        // Built once and reused for every tooltip, while the display converter comes from
        // createFileConverter instead.
        fConverter = new DependencyFilePathTooltipConverter();
    }

    @Override
    public void addToolTip(final ExtensionRegistry registry, GroupingTableConfiguration<FileSystemEntry> configuration)
    {
        configuration.addAffordance(new FileSystemEntryToolTipAffordance("projectFilePath", fConverter));
    }

    @Override
    protected Converter<FileSystemEntry, String> createFileConverter()
    {
        return new DependencyFilePathConverter();
    }

    /**
     * Display converter implementation.
     */
    private class DependencyFilePathConverter extends FileConverter
    {
        @Override
        public String convert(FileSystemEntry value)
        {
            // Resolved entries get the inherited path formatting; any other entry, including one
            // with no vertex, shows the fixed not-found text.
            if (isFileResolved(value)) {
                return super.convert(value);
            } else {
                return FILE_NOT_FOUND_PATH;
            }
        }
    }

    /**
     * Tooltip converter implementation.
     */
    private class DependencyFilePathTooltipConverter extends FileConverter
    {
        @Override
        public String convert(FileSystemEntry value)
        {
            if (isFileResolved(value)) {
                // Uses the entry's own string form rather than the inherited formatting used for
                // the cell.
                return value.toString();
            } else {
                return FILE_NOT_FOUND;
            }
        }
    }

    /**
     * Determines if a file is resolved.
     *
     * @param value The file system entry.
     * @return Whether the associated file is resolved.
     */
    private boolean isFileResolved(FileSystemEntry value)
    {
        final DependencyGraph graph = fDependencyManager.getDependencyGraph();
        final DependencyVertex vertex = FileSystemEntryUtils.getFileVertex(graph, value);
        // The null test short-circuits before getFile is called, and a vertex whose file is
        // relative counts as unresolved just like a missing vertex.
        return (vertex != null) && vertex.getFile().isAbsolute();
    }
}
