/*
 * Saves each vertex's position from a graph manager as two per-vertex strings, X and Y, with two
 * decimals in the root locale, and reads them back. On load, a vertex gets a position only when
 * both of its coordinates are present and parse as numbers. The located vertices are then compared
 * with the vertices the toolbox filter accepts: when some were located but not every accepted
 * vertex was, a filter limited to the located vertices is set on the filter container; otherwise
 * the filter is cleared. The parsed locations are then handed to the graph manager.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters.ToolboxFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.DelegatingData;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManager;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;

/**
 * Data manager which saves and reads back to the graph container the last known
 * location of each vertex on a graph.
 * <p/>
 * If the saved locations do not cover every vertex accepted by the toolbox
 * filter, a filter restricting the view to the located vertices is applied.
 */
public class LocationData implements DataManager {
    /**
     * Format for printing precision points
     */
    private static final String FORMAT = "%.2f";

    /**
     * Graph manager to save to
     */
    private final GraphManager<DependencyVertex,?> fGraphManager;

    /**
     * Filter container on which the location filter is set
     */
    private final FilterContainer<DependencyVertex,ProjectManager,ProjectException> fFilterContainer;

    public LocationData(final GraphManager<DependencyVertex, ?> manager,
                        final FilterContainer<DependencyVertex,ProjectManager,ProjectException> container) {
        fGraphManager = manager;
        fFilterContainer = container;
    }

    /**
     * Gets {@link DataTransformer}s for both X and Y coordinates of the
     * {@link GraphManager}, delimiting out numbers as strings.
     *
     * @return Factories for the X and Y location data transformers
     */
    @Override
    public Collection<Factory<DataTransformer<?>>> createData() {
        // Both factories come from createLocationData and differ only in their key and in which
        // coordinate the retriever takes from the point.
        return Arrays.asList(createLocationData(DataConstants.LOCATION_X,
                                                new Transformer<Point2D, Double>() {
                                                    @Override
                                                    public Double transform(Point2D aPoint2D) {
                                                        return aPoint2D.getX();
                                                    }
                                                }),
                             createLocationData(DataConstants.LOCATION_Y,
                                                new Transformer<Point2D, Double>() {
                                                    @Override
                                                    public Double transform(Point2D aPoint2D) {
                                                        return aPoint2D.getY();
                                                    }
                                                }));
    }

    /**
     * Reads vertex locations off of the {@link GraphContainer}, filtering the view
     * to the located vertices when some vertices have no saved location.
     *
     * @param aContainer Container to retrieve information from
     */
    @Override
    public void readData(final GraphContainer aContainer) {
        // Holds only vertices whose X and Y were both stored and parsed.
        final Map<DependencyVertex,Point2D> locations = read(aContainer);

        // Collect the vertices accepted by the toolbox filter
        final Collection<DependencyVertex> reachable = new HashSet<DependencyVertex>();
        final DependencyGraph graph = aContainer.getDependencyGraph();

        // Every vertex in the graph is checked, and the ones ToolboxFilter accepts become the set
        // that saved locations must cover.
        for (DependencyVertex vertex : graph.getAllVertices()) {
            if (ToolboxFilter.accept(vertex)) {
                reachable.add(vertex);
            }
        }

        // Example: accepted vertices A, B and C with saved locations for A and B gives a filter
        // showing only A and B; locations for A, B and C (plus any vertices not accepted), or no
        // locations at all, clears the filter.
        if (!locations.isEmpty() && !locations.keySet().containsAll(reachable)) {
            fFilterContainer.setFilter(new LocationFilter(locations.keySet()));
        }
        else {
            // Clearing also removes a location filter left by an earlier call.
            fFilterContainer.setFilter(null);
        }

        // Runs after the filter choice, and an empty map is passed too.
        fGraphManager.setLocations(locations);
    }

    private Factory<DataTransformer<?>> createLocationData(final String id,
                                                           final Transformer<Point2D, Double> retriever) {
        return new Factory<DataTransformer<?>>() {
            @Override
            public DataTransformer<DependencyVertex> create() {
                // Each create() call fetches the manager's locations once, and that map serves
                // every vertex this transformer encodes.
                final Map<DependencyVertex, Point2D> data = fGraphManager.getLocations();

                return new DelegatingData<DependencyVertex>(id,
                                                            DependencyVertex.class,
                                                            new Transformer<DependencyVertex, String>() {
                                                                @Override
                                                                public String transform(final DependencyVertex aVertex) {
                                                                    if (data.containsKey(aVertex)) {
                                                                        final Point2D location = data.get(aVertex);
                                                                        final double value = retriever.transform(location);
                                                                        // Locale.ROOT keeps a dot as the decimal separator
                                                                        // so Double.parseDouble in read accepts the text;
                                                                        // for example, an X of 12.3456 is saved as "12.35",
                                                                        // so positions come back rounded to hundredths.
                                                                        return String.format(Locale.ROOT, FORMAT, value);
                                                                    }

                                                                    // A vertex with no location gives null here, and
                                                                    // read then drops it because one coordinate is
                                                                    // missing.
                                                                    return null;
                                                                }
                                                            });
            }
        };
    }

    private static Map<DependencyVertex, Point2D> read(GraphContainer aContainer) {
        // If either key is absent, no location is read for any vertex.
        DataTransformer x = aContainer.getData(DataConstants.LOCATION_X);
        DataTransformer y = aContainer.getData(DataConstants.LOCATION_Y);
        Map<DependencyVertex, Point2D> data = new HashMap<DependencyVertex, Point2D>();
        DependencyGraph g = aContainer.getDependencyGraph();

        if (x != null && y != null) {
            for (DependencyVertex vertex : g.getAllVertices()) {
                String sx = (String) x.transform(vertex);
                String sy = (String) y.transform(vertex);

                if (sx != null && sy != null) {
                    try {
                        // If either coordinate fails to parse, the whole vertex is dropped, so no
                        // point is ever built from a single coordinate.
                        double dx = Double.parseDouble(sx);
                        double dy = Double.parseDouble(sy);
                        data.put(vertex, new Point2D.Double(dx, dy));
                    } catch (NumberFormatException x2) {
                    }
                }
            }
        }

        return data;
    }

    /**
     * Accepts only the vertices that had saved locations; its description comes from the
     * "filter.previous" resource.
     */
    private static class LocationFilter implements Filter<DependencyVertex, ProjectManager, ProjectException> {
        private final Collection<DependencyVertex> fVertices;

        private LocationFilter(final Collection<DependencyVertex> vertices) {
            // Copies the vertices into its own set, so later changes to the collection passed in
            // do not change what this filter accepts.
            fVertices = new HashSet<DependencyVertex>(vertices);
        }

        @Override
        public boolean isApplicable(DependencyVertex aVertex,
                                    ProjectManager aProjectManager) throws ProjectException {
            // Membership alone decides; the project manager argument is not used.
            return fVertices.contains(aVertex);
        }

        @Override
        public String getDescription() {
            return DependencyResources.getString("filter.previous");
        }

        /**
         * Overload that ignores its argument and returns the same text as getDescription().
         */
        public String getDescription(Filter<DependencyVertex, ProjectManager, ProjectException> filteringPanel) {
            return getDescription();
        }
    }
}
