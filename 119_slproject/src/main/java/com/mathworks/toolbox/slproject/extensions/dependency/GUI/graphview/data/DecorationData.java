/*
 * Persists which fill decoration a decorating graph viewer applies to vertices by storing the
 * decoration's UUID as graph-level data under the highlight key, and restores it by looking that
 * UUID up in a decoration registry. On save, createData hands out a factory whose transformer
 * reads the viewer's current decoration on the Swing event thread only when the transformer is
 * asked for its value. On load, readData resolves the decoration on the calling thread and then
 * posts the viewer update with invokeLater. A missing entry, the NONE marker or an unregistered
 * UUID all fall back to the registry's default decoration.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data;

import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations.DecorationRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.DelegatingData;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.DecoratingGraphViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.Decoration;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;

import java.awt.Paint;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;

/**
 * Responsible for writing and reading back to a {@link GraphContainer} the
 * current vertex decoration on a {@link DecoratingGraphViewer}.
 *
 */
public class DecorationData implements DataManager {
    /**
     * Viewer whose vertex fill decoration is read when saving and replaced when loading.
     */
    private final DecoratingGraphViewer<DependencyVertex, DependencyEdge> fViewer;
    /**
     * Turns stored UUIDs back into decoration instances and supplies the fallback decoration.
     */
    private final DecorationRegistry fRegistry;

    public DecorationData(final DecoratingGraphViewer<DependencyVertex, DependencyEdge> viewer,
                          final DecorationRegistry registry) {
        fViewer = viewer;
        fRegistry = registry;
    }

    @Override
    public Collection<Factory<DataTransformer<?>>> createData() {
        // Each create() call builds a new transformer, but no decoration is captured here; the
        // viewer is read later, inside transform.
        return Arrays.asList(new Factory<DataTransformer<?>>() {
            @Override
            public DataTransformer<?> create() {
                return createVertexFillDecorationDataTransformer();
            }
        });
    }

    @Override
    public void readData(final GraphContainer aContainer) {
        // The registry lookup runs on the caller's thread; only the viewer change below is posted
        // to the event dispatch thread.
        final Decoration decoration = readVertexFillDecoration(aContainer);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fViewer.setVertexFillPaintDecoration(decoration);
            }
        });
    }

    /**
     * Return a data transformer that can create the vertex fill decoration
     * data on a graph.
     *
     * @return Decoration data transformer
     */
    private DataTransformer<DependencyGraph> createVertexFillDecorationDataTransformer() {
        return new DelegatingData<DependencyGraph>(DataConstants.HIGHLIGHT_VERTEX,
                                                   DependencyGraph.class,
                                                   new Transformer<DependencyGraph, String>() {
                                                       @Override
                                                       public String transform(DependencyGraph aGraph) {
                                                           // The viewer is queried on the event dispatch thread
                                                           // through callOnEDT, and its result is returned to
                                                           // this thread for encoding.
                                                           final Decoration decoration = ProjectThreadUtils.callOnEDT(new Callable<Decoration<DependencyVertex, Paint>>() {
                                                               @Override
                                                               public Decoration<DependencyVertex, Paint> call() throws Exception {
                                                                   return fViewer.getVertexFillPaintDecoration();
                                                               }
                                                           }, null);

                                                           // A viewer with no decoration is written as the NONE
                                                           // marker; on reading, NONE leads to the registry
                                                           // default rather than to no decoration.
                                                           return decoration == null ? DataConstants.NONE : decoration.getUUID();
                                                       }
                                                   });
    }

    /**
     * Read back the current vertex fill decoration from the
     * {@link GraphContainer}.
     *
     * @param aContainer Graph container
     * @return Decoration, if available (otherwise, a default is returned)
     */
    private Decoration<DependencyVertex, Paint> readVertexFillDecoration(GraphContainer aContainer) {
        // The raw DataTransformer is graph-level, matching the one built by createData, so it is
        // applied to the graph and its result cast to String.
        DataTransformer t = aContainer.getData(DataConstants.HIGHLIGHT_VERTEX);

        if (t != null) {
            String uuid = (String) t.transform(aContainer.getDependencyGraph());

            if (uuid != null && !uuid.equals(DataConstants.NONE)) {
                // The registry returns null for a UUID it does not know, which sends control on to
                // the default below.
                Decoration decoration = fRegistry.getDecoration(uuid);

                if (decoration != null) {
                    return decoration;
                }
            }
        }

        // Reached when nothing was stored, the stored value is null or NONE, or the UUID is not
        // registered.
        return fRegistry.getDefaultDecoration();
    }
}
