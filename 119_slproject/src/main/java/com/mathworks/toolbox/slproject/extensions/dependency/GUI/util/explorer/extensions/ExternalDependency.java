/*
 * Provides the base for context menu actions that hide a file's dependency problems or show hidden
 * ones again, placed in the shared dependency section. An action applies to an entry only outside
 * MATLAB Online, only when the entry maps to a vertex of the dependency graph, and only when the
 * subclass accepts that vertex. Running it maps the whole selection to vertices and hands them to
 * runAction. AddAction hides problems through the problem manager and RemoveAction shows them
 * again.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.Collection;

abstract class ExternalDependency implements ActionProvider {

    private final GraphContainer fGraphContainer;
    protected final ProblemManager fProblemManager;
    /**
     * Serves both as the action id and as the resource key for the menu label.
     */
    private final String fID;
    /**
     * Receives any ProjectException thrown while mapping the selection or running the action.
     */
    private final ExceptionHandler fExceptionHandler;

    /**
     * The constructor is private, so only the nested AddAction and RemoveAction can extend this
     * class.
     */
    private ExternalDependency(GraphContainer graphContainer,
            ProblemManager problemManager,
            String id,
            ExceptionHandler exceptionHandler) {
        fExceptionHandler = exceptionHandler;
        fGraphContainer = graphContainer;
        fProblemManager = problemManager;
        fID = id;
    }

    public void configureActions(ActionRegistry actionRegistry) {
        ActionDefinition definition =
            new ActionDefinition(fID, DependencyExtensionRegistry.getDependencySection(),
                                 DependencyResources.getString(fID), null);
        // The code is bound to explicit multi-file selections and works on all selected entries at
        // once.
        actionRegistry.defineAction(definition).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput actionInput) {
                try {
                    Collection<DependencyVertex> fileVertices =
                        FileSystemEntryUtils.getFileVertices(
                            fGraphContainer.getDependencyGraph(),
                            actionInput.getSelection());
                    runAction(fileVertices);
                } catch (ProjectException e) {
                    fExceptionHandler.handle(e);
                }
                // COMPLETED is returned even after an exception, since the failure has already
                // gone to the handler.
                return Status.COMPLETED;
            }
        });
    }

    public boolean isApplicable(FileSystemEntry fileSystemEntry) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        DependencyVertex fileVertex =
            FileSystemEntryUtils.getFileVertex(fGraphContainer.getDependencyGraph(),
                                               fileSystemEntry);
        // An entry with no vertex in the graph is never applicable; otherwise the subclass decides
        // from the vertex.
        return fileVertex != null &&
               isApplicable(fileVertex);
    }

    /**
     * Receives every vertex of the selection in a single call.
     */
    protected abstract void runAction(Collection<DependencyVertex> selectedVertex) throws ProjectException;

    protected abstract boolean isApplicable(DependencyVertex dependencyVertex);

    public static class AddAction extends ExternalDependency {
        public AddAction(GraphContainer graphContainer, ProblemManager problemManager, ExceptionHandler exceptionHandler) {
            super(graphContainer, problemManager, "menu.addExternal", exceptionHandler);
        }

        protected void runAction(Collection<DependencyVertex> selection) throws ProjectException {
            // Hides the problems of every selected vertex, passing null as the second argument.
            fProblemManager.hide(selection, null);
        }

        protected boolean isApplicable(DependencyVertex dependencyVertex) {
            if (MatlabPlatformUtil.isMatlabOnline()) {
                return false;
            }
            // Applies only while the vertex has visible problems, so a file with none gets no Add
            // action.
            return !fProblemManager.getProblems(dependencyVertex).isEmpty();
        }
    }

    public static class RemoveAction extends ExternalDependency {
        public RemoveAction(GraphContainer graphContainer, ProblemManager problemManager, ExceptionHandler exceptionHandler) {
            super(graphContainer, problemManager, "menu.removeExternal", exceptionHandler);
        }

        protected void runAction(Collection<DependencyVertex> selection) throws ProjectException {
            // Reverses AddAction by showing the selected vertices' hidden problems again.
            fProblemManager.show(selection, null);
        }

        protected boolean isApplicable(DependencyVertex dependencyVertex) {
            if (MatlabPlatformUtil.isMatlabOnline()) {
                return false;
            }
            // Applies only while the vertex has hidden problems. A vertex with both visible and
            // hidden problems therefore offers both Add and Remove.
            return !fProblemManager.getHiddenProblems(dependencyVertex).isEmpty();
        }
    }
}
