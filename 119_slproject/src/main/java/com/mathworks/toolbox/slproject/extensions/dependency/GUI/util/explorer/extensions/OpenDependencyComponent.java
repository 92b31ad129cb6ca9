/*
 * Takes over the explorer's core Open action so that it opens dependency edges instead of files.
 * On MATLAB Online the action is offered for no entry. When it runs, the work moves to the project
 * executor: it reads the current graph, asks the edge factory for the edges to open and opens each
 * one. Any failure is sent to the exception handler.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ComponentUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collection;

import org.apache.commons.collections15.Factory;

public class OpenDependencyComponent implements ActionProvider {

    private final GraphContainer  fGraphContainer;
    /**
     * Decides which edges get opened. The explorer selection passed to the action is never used.
     */
    private final Factory<Collection<DependencyEdge>> fEdgeFactory;
    private final ExceptionHandler fExceptionHandler;

    public OpenDependencyComponent(GraphContainer graphContainer,
                                   Factory<Collection<DependencyEdge>> edgeFactory,
                                   ExceptionHandler exHandler) {
        fGraphContainer = graphContainer;
        fEdgeFactory = edgeFactory;
        fExceptionHandler = exHandler;
    }
    
    public void configureActions(ActionRegistry actionRegistry) {
        // Replaces the code of the existing core Open action for multi-file selections instead of
        // defining a new action. The input is ignored.
        actionRegistry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                openDependencies();
                return Status.COMPLETED;
            }
        });
    }

    public boolean isApplicable(FileSystemEntry entry) {
        //Disable opening when in MATLAB Online.
        if(MatlabPlatformUtil.isMatlabOnline()){
            return false;
        }
        // Outside MATLAB Online, any non-null entry is accepted.
        return entry != null;
    }

    public void openDependencies() {
        // Runs asynchronously, so this method returns before any edge is opened.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    DependencyGraph dependencyGraph = fGraphContainer.getDependencyGraph();
                    // The factory is called on every run, so the edges come from the state at run
                    // time.
                    Collection<DependencyEdge> dependencyEdges = fEdgeFactory.create();
                    for (DependencyEdge edge : dependencyEdges) {
                        ComponentUtils.open(dependencyGraph, edge);
                    }
                } catch (Exception ex) {
                    // One try block covers the whole loop. The first exception, from the graph
                    // lookup, the factory or any open, stops the loop, so later edges are not
                    // opened.
                    fExceptionHandler.handle(ex);
                }
            }
        });
    }
    
}
