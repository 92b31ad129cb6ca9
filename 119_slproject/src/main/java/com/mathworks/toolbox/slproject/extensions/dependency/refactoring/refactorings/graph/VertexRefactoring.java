/*
 * Groups the edge refactorings whose upstream is one vertex; the object is the original vertex and
 * fVertex is its new vertex, or the same vertex when it is not renamed. The type is UPDATE only
 * when some child is UPDATE, no blocking attribute is present and the path is not .mlx or .mlapp.
 * An UPDATE file vertex records its file as modified. refactor() asks MATLAB to edit the new
 * vertex. cleanup() asks MATLAB to save it, logs any failure and then signals that the file has
 * changed.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph;

import com.mathworks.cfbutils.FileSystemNotificationUtils;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.TypedRefactoring;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Refactoring for a vertex in a dependency graph. Also acts as a grouping refactoring for an associated collection of edge refactorings.
 */
public class VertexRefactoring extends TypedRefactoring<DependencyVertex, EdgeRefactoring> {

    /**
     * Holds the new vertex despite its name; equals getObject() when not renamed.
     */
    private final DependencyVertex fVertex;
    /**
     * Own EnumSet, filled from the caller's set at construction.
     */
    private final Set<VertexAttribute> fAttributes;

    public VertexRefactoring(final DependencyVertex vertex,
                             final Set<VertexAttribute> attributes,
                             final Collection<EdgeRefactoring> children) {
        this(vertex, vertex, attributes, children);
    }

    public VertexRefactoring(final DependencyVertex vertex,
                             final DependencyVertex newVertex,
                             final Set<VertexAttribute> attributes,
                             final Collection<EdgeRefactoring> children) {
        // The type is computed from the original vertex and the children before any field is set.
        // For example, one UPDATE child with {LOADED} gives UPDATE, while the same child with
        // {DIRTY} gives INFORMATION.
        super(vertex, getType(vertex, attributes, children), children);
        fVertex = newVertex;
        // Copying through noneOf plus addAll also works for an empty non-EnumSet such as
        // Collections.emptySet(), where EnumSet.copyOf would throw IllegalArgumentException.
        fAttributes = EnumSet.noneOf(VertexAttribute.class);
        fAttributes.addAll(attributes);
        // Records the original file, not the renamed one.
        if (vertex.isFile() && getType() == Refactoring.Type.UPDATE) {
            addModifiedFiles(Collections.singleton(vertex.getFile()));
        }
    }

    public DependencyVertex getRenamedVertex() {
        return fVertex;
    }

    public Set<VertexAttribute> getAttributes() {
        return Collections.unmodifiableSet(fAttributes);
    }

    @Override
    public void refactor() throws ProjectException {
        // Passes null as the request's fourth argument; run always passes NULL_WRITER as the
        // third.
        run("Simulink.ModelManagement.Project.Dependency.edit", null, fVertex);
    }

    @Override
    public void cleanup() throws ProjectException {
        // Save files that triggered a load due to the renames.
        try {
            // Save is false when LOADED was recorded at analysis time, and true for files that
            // were not loaded then.
            final boolean save = !fAttributes.contains(VertexAttribute.LOADED);
            run("Simulink.ModelManagement.Project.Dependency.save", MatlabRequest.NULL_WRITER, fVertex, save);
        } catch (final ProjectException e) {
            // A save failure is only logged, so the change notification below still runs.
            ProjectExceptionHandler.logException(e);
        }
        // The notification is for the new vertex's file.
        if (fVertex.isFile()) {
            FileSystemNotificationUtils.changed(fVertex.getFile());
        }
    }

    /**
     * Requests zero outputs; args become the MATLAB function's arguments in order, and errors
     * surface as ProjectException.
     */
    private static void run(final String method,
                            final Writer output,
                            final Object... args) throws ProjectException {
        final MatlabFevalRequest request = new MatlabFevalRequest(method,
                                                                  0,
                                                                  MatlabRequest.NULL_WRITER,
                                                                  output,
                                                                  args);
        MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit(request));
    }

    private static Refactoring.Type getType(final DependencyVertex vertex,
                                            final Set<VertexAttribute> attributes,
                                            final Collection<? extends Refactoring> refactorings) {
        // LOADED does not block an update; the extension checks use the original path, so a .mlx
        // file is always INFORMATION.
        final boolean result = hasRefactorable(refactorings)
                               && !attributes.contains(VertexAttribute.DIRTY)
                               && !attributes.contains(VertexAttribute.SHADOWED)
                               && !attributes.contains(VertexAttribute.LOADED_HARNESS)
                               && !attributes.contains(VertexAttribute.SIMULATING)
                               && !vertex.getPath().endsWith(".mlx")
                               && !vertex.getPath().endsWith(".mlapp");
        return result ? Refactoring.Type.UPDATE : Refactoring.Type.INFORMATION;
    }

    /**
     * Stops at the first UPDATE child; an empty collection gives false, and so the vertex gets
     * INFORMATION.
     */
    private static boolean hasRefactorable(final Collection<? extends Refactoring> refactorings) {
        for (final Refactoring refactoring : refactorings) {
            if (refactoring.getType() == Refactoring.Type.UPDATE) {
                return true;
            }
        }
        return false;
    }
}
