/*
 * Filter that accepts exactly a fixed set of dependency vertices and carries a readable label. The
 * first constructor runs the analysis type on the graph to obtain that set, while the second takes
 * an affected set already computed elsewhere. Both build the label by passing a short summary of
 * the selected vertices to the type's getFilterDescription. Acceptance is a plain membership test,
 * and the project manager argument is not consulted.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class ImpactFilter implements Filter<DependencyVertex, ProjectManager, ProjectException> {

    private final Collection<DependencyVertex> fVertices;
    private final String                       fDescription;

    public ImpactFilter(final AnalysisType type, final DependencyGraph graph,
                        final Collection<DependencyVertex> vertices) {
        this(type.getFilterDescription(generateVertexList(vertices)), type.analyze(graph, vertices));
    }

    public ImpactFilter(final AnalysisType type, final Collection<DependencyVertex> selected,
                        final Collection<DependencyVertex> affected) {
        this(type.getFilterDescription(generateVertexList(selected)), affected);
    }

    public ImpactFilter(final String description, final Collection<DependencyVertex> vertices) {
        fDescription = description;
        // Copying into a CopyOnWriteArraySet keeps later changes to the caller's collection out of
        // the filter and drops any duplicate vertices.
        fVertices = new CopyOnWriteArraySet<DependencyVertex>(vertices);
    }

    public boolean isApplicable(final DependencyVertex item, final ProjectManager manager) throws ProjectException {
        // Membership depends only on the vertex's equals and hashCode; the manager is ignored.
        return fVertices.contains(item);
    }

    public String getDescription() {
        return fDescription;
    }

    /**
     * The other filter is ignored, so the label is the same in every context.
     */
    public String getDescription(final Filter<DependencyVertex, ProjectManager, ProjectException> filter) {
        return getDescription();
    }

    public Collection<DependencyVertex> getImpacted() {
        // A fresh HashSet is returned so that callers can modify the result without changing the
        // filter's own set.
        return new HashSet<DependencyVertex>(fVertices);
    }

    /**
     * Builds the summary text as follows. No vertices give an empty string and one vertex gives
     * its name. Two vertices fill the pair message, and more fill the "many" message with the
     * first name and the count of the rest; for example, five vertices give the first name and 4.
     */
    private static String generateVertexList(final Collection<DependencyVertex> vertices) {
        final int vertexCount = vertices.size();

        final String vertexList;
        final Iterator<DependencyVertex> vertexIterator = vertices.iterator();

        if (vertexCount == 0) {
            vertexList = ""; //$NON-NLS-1$
        } else if (vertexCount == 1) {
            vertexList = vertexIterator.next().getName();
        } else if (vertexCount == 2) {
            //noinspection HardCodedStringLiteral
            vertexList = DependencyResources.getString("impact.list.pair", vertexIterator.next().getName(),
                                   vertexIterator.next().getName());
        } else {
            // Plural:
            //noinspection HardCodedStringLiteral
            vertexList = DependencyResources.getString("impact.list.many", vertexIterator.next().getName(), vertexCount - 1);
        }
        return vertexList;
    }
}
