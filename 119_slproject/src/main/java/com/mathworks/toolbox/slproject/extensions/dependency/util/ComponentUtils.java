/*
 * Helpers for showing and opening the two ends of a dependency edge. Display paths prefer a
 * component's own path over its vertex. Opening an end starts a progress task named after the
 * component or the vertex. It then submits a MATLAB feval of a fixed command, passing the upstream
 * vertex, downstream vertex and edge, and waits on the result through MatlabUtils. The task is
 * closed once the call returns or throws.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.NullProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class ComponentUtils {

    /**
     * Fully qualified MATLAB function names called by runOpenCommand; both receive the same three
     * arguments in the same order.
     */
    private static final String OPEN_UPSTREAM_COMMAND = "Simulink.ModelManagement.Project.Dependency.openUpstream";
    private static final String OPEN_DOWNSTREAM_COMMAND = "Simulink.ModelManagement.Project.Dependency.openDownstream";

    private ComponentUtils() {

    }

    /**
     * The edge's upstream component, if there is one, takes precedence over the vertex the graph
     * reports for the edge.
     */
    public static String getUpstreamPath(final DependencyGraph graph, final DependencyEdge edge) {
        final DependencyComponent component = edge.getUpstreamComponent();
        return getPath(graph.getUpstreamVertex(edge), component);
    }

    /**
     * Chooses in order: the component's display path; an empty string for a null vertex; the base
     * name for a Simulink diagram file, e.g. /work/plant.slx gives plant; otherwise the vertex's
     * full path.
     */
    public static String getPath(final DependencyVertex vertex, final DependencyComponent component) {
        if (component != null) {
            return component.getDisplayPath();
        } else if (vertex == null) {
            return "";
        } else if (vertex.isFile() && SimulinkPredicate.isSimulinkDiagram(vertex.getFile())) {
            return FilenameUtils.getBaseName(vertex.getPath());
        } else {
            return vertex.getPath();
        }
    }

    /**
     * A null component counts as invalid, so callers need not check it first.
     */
    public static boolean isInvalidOrNotOnDisk(final DependencyComponent component) {
        return component == null || isInvalidOrNotOnDisk(component.getVertex());
    }

    /**
     * True when the vertex has no backing file or that file is absent on disk; the vertex itself
     * must not be null.
     */
    public static boolean isInvalidOrNotOnDisk(final DependencyVertex vertex) {
        final File file = vertex.getFile();
        return file == null || !file.exists();
    }

    /**
     * Opens the edge's upstream component, with no progress shown.
     */
    public static void open(final DependencyGraph dependencyGraph, final DependencyEdge edge) throws ProjectException {
        openUpstream(dependencyGraph, edge, new NullProgressController());
    }

    /**
     * Resolves both ends of the edge from the graph, then delegates to the vertex-based overload.
     */
    public static void openUpstream(final DependencyGraph dependencyGraph,
                                    final DependencyEdge edge,
                                    final ProgressController progressController) throws ProjectException {

        final DependencyVertex upstreamVertex = dependencyGraph.getUpstreamVertex(edge);
        final DependencyVertex downstreamVertex = dependencyGraph.getDownstreamVertex(edge);
        openUpstream(upstreamVertex,
                downstreamVertex,
                edge,
                progressController);

    }

    public static void openUpstream(final DependencyVertex upstreamVertex,
                                    final DependencyVertex downstreamVertex,
                                    final DependencyEdge edge,
                                    final ProgressController progressController) throws ProjectException {

        final DependencyComponent upstreamComponent = edge.getUpstreamComponent();
        // Try-with-resources closes the progress task even when the MATLAB call throws.
        try (final MutableProgressTask interruptible = progressController
                .startTask(createProgressDescriptionFor(upstreamVertex, upstreamComponent))) {

            runOpenCommand(OPEN_UPSTREAM_COMMAND, upstreamVertex, downstreamVertex, edge);
        }

    }

    public static void openDownstream(final DependencyVertex upstreamVertex,
                                      final DependencyVertex downstreamVertex,
                                      final DependencyEdge edge,
                                      final ProgressController progressController) throws ProjectException {
        // Same as openUpstream, except that the progress label names the downstream end and the
        // downstream command runs.
        final DependencyComponent downstreamComponent = edge.getDownstreamComponent();
        try (final MutableProgressTask interruptible = progressController
                .startTask(createProgressDescriptionFor(downstreamVertex, downstreamComponent))) {
            runOpenCommand(OPEN_DOWNSTREAM_COMMAND, upstreamVertex, downstreamVertex, edge);
        }
    }

    private static ProgressTaskDefinition createProgressDescriptionFor(final DependencyVertex vertex,
                                                                       final DependencyComponent component) {
        // The label uses the component name when there is a component and otherwise the vertex
        // name, inserted into the progress.open message.
        final String name = component == null ? vertex.getName() : component.getName();
        return new DefinitionBuilder(DependencyResources.getString("progress.open", name)).create();
    }

    private static void runOpenCommand(final String command,
                                       final DependencyVertex upstreamVertex,
                                       final DependencyVertex downstreamVertex,
                                       final DependencyEdge edge)
            throws ProjectException {
        // The request asks for zero outputs and sends output to MatlabRequest.NULL_WRITER; the
        // arguments go to MATLAB in upstream, downstream, edge order.
        final MatlabFevalRequest openRequest = new MatlabFevalRequest(command,
                0,
                null,
                MatlabRequest.NULL_WRITER,
                new Object[] {upstreamVertex, downstreamVertex, edge});

        // Submits the request to the executor of the current MVM context and passes what it
        // returns to MatlabUtils.getUserMVMResult.
        MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit(openRequest));
    }
}
