/*
 * Represents one dependency edge, between an upstream vertex and the downstream vertex it depends
 * on, as a refactoring whose object is the edge. The factories choose the type: UPDATE when the
 * registry lists the edge's reference type among its rename types, and INFORMATION otherwise. Info
 * refactorings are always INFORMATION and carry no registry or new path. refactor() hands the
 * registry, both vertices, the edge and the new path to a MATLAB function in one call.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.TypedRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.io.Writer;

/**
 * Refactoring for an edge in a dependency graph.
 */
public class EdgeRefactoring extends TypedRefactoring<DependencyEdge, Refactoring> {

    /**
     * Null for info refactorings; refactor() passes it through unchanged.
     */
    private final DependencyRegistry fRegistry;
    private final DependencyVertex fUpstream;
    private final DependencyVertex fDownstream;
    /**
     * Path the downstream vertex moves to; null for info refactorings.
     */
    private final String fNewPath;
    /**
     * True when the upstream vertex is also being moved; GraphRefactoring then passes the
     * upstream's new vertex as fUpstream.
     */
    private final boolean fSelfRefactoring;

    public static EdgeRefactoring createRefactoring(final DependencyRegistry registry,
                                                    final DependencyVertex upstream,
                                                    final DependencyVertex downstream,
                                                    final DependencyEdge edge,
                                                    final String newPath) {
        // isValid reads the registry, so the registry must not be null here.
        final Type type = isValid(registry, edge) ? Refactoring.Type.UPDATE : Refactoring.Type.INFORMATION;
        return new EdgeRefactoring(registry, upstream, downstream, edge, type, newPath, false);
    }

    /**
     * Same type rule as createRefactoring; only the self-dependency flag differs.
     */
    public static EdgeRefactoring createSelfRefactoring(final DependencyRegistry registry,
                                                        final DependencyVertex upstream,
                                                        final DependencyVertex downstream,
                                                        final DependencyEdge edge,
                                                        final String newPath) {
        final Type type = isValid(registry, edge) ? Refactoring.Type.UPDATE : Refactoring.Type.INFORMATION;
        return new EdgeRefactoring(registry, upstream, downstream, edge, type, newPath, true);
    }

    /**
     * Consults no registry, so the type is always INFORMATION whatever the edge's reference type.
     */
    public static EdgeRefactoring createInfoRefactoring(final DependencyVertex upstream,
                                                        final DependencyVertex downstream,
                                                        final DependencyEdge edge) {
        return new EdgeRefactoring(null, upstream, downstream, edge, Refactoring.Type.INFORMATION, null, false);
    }

    private EdgeRefactoring(final DependencyRegistry registry,
                            final DependencyVertex upstream,
                            final DependencyVertex downstream,
                            final DependencyEdge edge,
                            final Refactoring.Type type,
                            final String newPath,
                            final boolean selfRefactoring) {
        // The edge becomes getObject(); the type is fixed from here on.
        super(edge, type);
        fRegistry = registry;
        fUpstream = upstream;
        fDownstream = downstream;
        fNewPath = newPath;
        fSelfRefactoring = selfRefactoring;
    }

    public boolean isSelfDependency() {
        return fSelfRefactoring;
    }

    @Override
    public void refactor() throws ProjectException {
        // Requests zero outputs, passes MatlabRequest.NULL_WRITER and null as the two writers, and
        // sends the five values in this order as the function's arguments.
        final MatlabFevalRequest request = new MatlabFevalRequest("Simulink.ModelManagement.Project.Dependency.refactor",
                                                                  0,
                                                                  MatlabRequest.NULL_WRITER,
                                                                  (Writer) null,
                                                                  fRegistry,
                                                                  fUpstream,
                                                                  fDownstream,
                                                                  getObject(),
                                                                  fNewPath);
        // The result is discarded; a ProjectException raised while getting it propagates to the
        // caller.
        MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit(request));
    }

    private static boolean isValid(final DependencyRegistry registry,
                                   final DependencyEdge edge) {
        // For example, an edge whose reference type is among registry.getRenameTypes() gives
        // UPDATE; any other reference type gives INFORMATION.
        return registry.getRenameTypes().contains(edge.getReferenceType());
    }
}
