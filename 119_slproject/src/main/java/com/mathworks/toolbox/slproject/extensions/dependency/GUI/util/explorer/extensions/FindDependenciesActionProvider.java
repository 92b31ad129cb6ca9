/*
 * Registers one explorer action that runs a dependency impact analysis on the selected files and
 * shows the outcome as a filter. The action's id also serves as the resource key for its label,
 * and the id and analysis type are fixed per provider. When the action fires, the selection is
 * handed to a background task. That task reads the current graph, maps the entries to vertices,
 * runs the analysis and installs an ImpactFilter, or clears the filter, in the shared filter
 * container.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ImpactFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collection;

class FindDependenciesActionProvider implements ActionProvider {

    /**
     * Static, so every provider instance places its action in the same menu section object.
     */
    private static final MenuSection IMPACT_SECTION = new MenuSection("IMPACT_ANALYSIS");

    /**
     * Used both as the action id and as the key for looking up the displayed label.
     */
    private final String fID;
    private final GraphContainer fGraphContainer;
    private final AnalysisType fAnalysisType;
    private final FilterContainer<DependencyVertex, ProjectManager, ProjectException> fFilterContainer;

    FindDependenciesActionProvider(String id,
                                   GraphContainer graphContainer,
                                   AnalysisType analysisType,
                                   FilterContainer<DependencyVertex, ProjectManager, ProjectException> filterContainer) {
        fID             = id;
        fGraphContainer = graphContainer;
        fAnalysisType   = analysisType;
        fFilterContainer = filterContainer;
    }

    public void configureActions(ActionRegistry actionRegistry) {
        ActionDefinition actionDefinition = new ActionDefinition(fID, IMPACT_SECTION, DependencyResources.getString(fID), null);
        // Bound only to explicit multi-file selections. COMPLETED is returned once the work is
        // queued, before the analysis has run.
        actionRegistry.defineAction(actionDefinition).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                applyFilter(input.getSelection());
                return Status.COMPLETED;
            }
        });
    }

    /**
     * Any non-null entry qualifies, so the action is offered for every file type.
     */
    public boolean isApplicable(FileSystemEntry entry) {
        return entry != null;
    }

    private void applyFilter(final Collection<FileSystemEntry> entries) {
        // Graph access and analysis run on the project executor rather than the calling thread.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // The graph is fetched when the task runs, not when the action fires, so it
                // reflects the container's state at that moment.
                DependencyGraph dependencyGraph = fGraphContainer.getDependencyGraph();
                Collection<DependencyVertex> inputVertices = FileSystemEntryUtils.getFileVertices(dependencyGraph, entries);
                Collection<DependencyVertex> resultVertices = fAnalysisType.analyze(dependencyGraph, inputVertices);
                // A null result from analyze clears the filter. Otherwise the filter records the
                // analysis type, the input vertices and the result vertices together.
                fFilterContainer.setFilter(resultVertices == null ? null : new ImpactFilter(fAnalysisType, inputVertices, resultVertices));
            }
        });
    }
}
