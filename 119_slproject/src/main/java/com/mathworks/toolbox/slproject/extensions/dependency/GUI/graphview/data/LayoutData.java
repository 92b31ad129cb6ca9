package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.DelegatingData;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactories;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactory;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManager;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;

/**
 * Data manager that saves and retrieves the current layout on the {@link GraphManager}.
 */
public class LayoutData implements DataManager {
    private final GraphManager<?,?> fGraphManager;

    /**
     * Constructor for data manager to write and read the current layout.
     *
     * @param graphManager Graph view in question (on which the layout
     *                     is being modified)
     */
    public LayoutData(final GraphManager<?,?> graphManager) {
        fGraphManager = graphManager;
    }

    @Override
    public Collection<Factory<DataTransformer<?>>> createData() {
        return Arrays.asList(new Factory<DataTransformer<?>>() {
            @Override
            public DataTransformer<?> create() {
                return createDataTransformer();
            }
        });
    }

    @Override
    public void readData(final GraphContainer aContainer) {
        LayoutFactory f = readLayoutFactory(aContainer);

        // When no saved layout matches, the manager keeps its current layout.
        if (f != null) {
            fGraphManager.setLayout(f);
        }
    }

    /**
     * Return a transformer that writes the UUID of the current layout
     * of the {@link GraphManager} on the {@link DependencyGraph}.
     *
     * @return Transformer for writing the layout UUID to a String
     */
    private DataTransformer<DependencyGraph> createDataTransformer() {
        // The graph-level value is keyed by LAYOUTS, which readLayoutFactory reads back against
        // the same graph.
        return new DelegatingData<DependencyGraph>(DataConstants.LAYOUTS,
                                                   DependencyGraph.class,
                                                   new Transformer<DependencyGraph, String>() {
                                                       @Override
                                                       public String transform(DependencyGraph aDependencyGraph) {
                                                           // The UUID of the layout current at write time is
                                                           // stored once per graph, not per vertex.
                                                           return fGraphManager.getLayout().getUUID();
                                                       }
                                                   });
    }

    /**
     * Read the layout factory from the {@link GraphContainer}.
     *
     * @param aContainer Container to retrieve from
     * @return Matching layout factory, or null if none is found
     */
    private static LayoutFactory readLayoutFactory(GraphContainer aContainer) {
        DataTransformer t = aContainer.getData(DataConstants.LAYOUTS);

        if (t != null) {
            String target = (String) t.transform(aContainer.getDependencyGraph());

            // The saved UUID is matched only against the built-in LayoutFactories values. An
            // unknown or null UUID matches nothing and gives null.
            for (LayoutFactories factory : LayoutFactories.values()) {
                if (factory.getUUID().equals(target)) {
                    return factory;
                }
            }
        }

        return null;
    }
}
