package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileStatusColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.StringIcon;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ConverterDecorator;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileStatusInfo;
import com.mathworks.toolbox.slproject.project.GUI.util.FileSystemEntryToolTipAffordance;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.io.File;

import javax.swing.Icon;

/**
 * A {@link ProjectFileStatusColumn} specific to the dependency manager.
 */
public class DependencyStatusColumn extends ProjectFileStatusColumn
{
    private static final Icon EXTERNAL_FILE_ICON = new StringIcon(DependencyIcons.getIcon("icon.externalFiles"), "");
    private static final Icon REFERENCE_ICON = new StringIcon(SlProjectIcons.getIcon(ProjectNodeStatus.REFERENCED_PROJECT), "");

    private static final String STATUS_EXTERNAL = DependencyResources.getString("dependencies.external.status");
    private static final String STATUS_UNKNOWN = DependencyResources.getString("problem.unknownStatus");

    private final ProjectManager fProjectManager;
    private final DependencyManager fDependencyManager;
    private final ProblemManager fProblemManager;
    private final Converter<FileSystemEntry, String> fConverter;

    /**
     * Constructor.
     * 
     * @param manager The {@link ProjectManager} to use.
     * @param dependencyManager The {@link DependencyManager} to use.
     * @param problemManager The {@link ProblemManager} to use.
     * @param cachedConverterSet The converter set used to create the underlying column.
     */
    public DependencyStatusColumn(final ProjectManager manager,
                                  final DependencyManager dependencyManager,
                                  final ProblemManager problemManager,
                                  final ProjectCachedConverterSet cachedConverterSet)
    {
        // The same converter set is reused below for the fallback status, so tooltip text matches
        // the base column's node status.
        super(manager, cachedConverterSet);
        
        fProjectManager = manager;
        fDependencyManager = dependencyManager;
        fProblemManager = problemManager;
        
        fConverter = new Converter<FileSystemEntry, String>() {
            @Override
            public String convert(FileSystemEntry fileSystemEntry)
            {
                // Check order sets precedence: external beats project reference, which beats
                // unknown status for a relative vertex. Only a row that matches none of these
                // falls through to the cached node status.
                DependencyVertex vertex = getFileVertex(fileSystemEntry);
                if (isExternalFile(vertex)) {
                    return STATUS_EXTERNAL;
                } else if (isProjectReference(fileSystemEntry)) {
                    return ProjectNodeStatus.REFERENCED_PROJECT.toString();
                } else if ((vertex != null) && !vertex.getFile().isAbsolute()) {
                    return STATUS_UNKNOWN;
                } else {
                    ProjectNodeStatus status = cachedConverterSet.getNodeStatusConverter().convert(fileSystemEntry);
                    return ProjectFileStatusInfo.getToolTip(status);
                }
            }
        };
    }

    @Override
    protected String getColumnTitle()
    {
        return DependencyResources.getString("column.status");
    }

    @Override
    public void addToolTip(final ExtensionRegistry registry,
                           GroupingTableConfiguration<FileSystemEntry> configuration)
    {
        configuration.addAffordance(new FileSystemEntryToolTipAffordance("projectStatus", fConverter));
    }

    @Override
    protected Converter<FileSystemEntry, Icon> getDisplayConverter()
    {
        // Icons follow the same precedence for external and reference rows. Unlike the tooltip, a
        // relative vertex falls through to the superclass icon here.
        return new ConverterDecorator<FileSystemEntry, Icon>(super.getDisplayConverter()) {

            @Override
            public Icon convert(FileSystemEntry fileSystemEntry)
            {
                if (isExternalFile(getFileVertex(fileSystemEntry))) {
                    return EXTERNAL_FILE_ICON;
                } else if (isProjectReference(fileSystemEntry)) {
                    return REFERENCE_ICON;
                } else {
                    return super.convert(fileSystemEntry);
                }
            }
        };
    }

    @Override
    protected Converter<FileSystemEntry, String> getGroupConverter()
    {
        // Grouping uses the tooltip text, so external, referenced and unknown rows form their own
        // groups instead of merging into a node-status group.
        return fConverter;
    }
    
    /**
     * Helper function to get the file vertex associated with a {@link FileSystemEntry}.
     * 
     * @param fileSystemEntry The file system entry.
     * @return The corresponding file vertex.
     */
    private DependencyVertex getFileVertex(final FileSystemEntry fileSystemEntry)
    {
        return FileSystemEntryUtils.getFileVertex(fDependencyManager.getDependencyGraph(), fileSystemEntry);
    }

    /**
     * Helper function to determine if a file vertex represents an external file.
     * 
     * @param fileVertex The file vertex to check.
     * @return Whether the file vertex is an external file.
     */
    private boolean isExternalFile(final DependencyVertex fileVertex)
    {
        // A file counts as external exactly when it has at least one hidden problem. A null vertex
        // is never external.
        return fileVertex != null && !fProblemManager.getHiddenProblems(fileVertex).isEmpty();
    }
    
    /**
     * Helper function to determine if a file system entry is the root of a project reference.
     * 
     * @param fileSystemEntry The file system entry to check.
     * @return Whether the file system entry represents a project reference.
     */
    private boolean isProjectReference(final FileSystemEntry fileSystemEntry)
    {
        final File file = fileSystemEntry.getLocation().toFile();
        // Any failure in the reference lookup makes the row render as an ordinary file rather than
        // letting the exception escape the converter.
        try {
            return (fProjectManager.getProjectReferenceManager().getRootReferenceFor(file) != null);
        } catch (Exception e) {
            return false;
        }
    }
}
