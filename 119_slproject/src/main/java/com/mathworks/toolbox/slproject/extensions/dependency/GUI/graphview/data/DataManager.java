package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;

import java.util.Collection;

import org.apache.commons.collections15.Factory;

/**
 * Interface for collections of {@link DataTransformer}s that are related
 * to a graph view and provides the ability to read data off of a
 * {@link GraphContainer}.
 */
public interface DataManager {
    /**
     * @return Collection of {@link DataTransformer}s (on factories for same)
     * that are responsible for interpreting, generating or validating the
     * data associated with this graph view object.
     */
    Collection<Factory<DataTransformer<?>>> createData();
    
    /**
     * Retrieve the necessary data from the {@link GraphContainer}. This
     * method should only be invoked once; after which, {@link #createData}
     * should be used to retrieve further {@link DataTransformer}s for
     * saving this graph view object.
     * 
     * @param aContainer {@link GraphContainer} to retrieve from
     */
    void readData(GraphContainer aContainer);
}
