/*
 * Represents one Simulink load/save match within a model's search data as a tree node. It keeps
 * that model data available to callers and prefixes the displayed match location with a space.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.ModelSearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SimulinkLoadsaveMatch;

public class ModelSearchDataMatchInstanceHierarchicalNode extends AbstractSearchDataMatchInstanceHierarchicalNode {

    private final ModelSearchData fModelSearchData;

    public ModelSearchDataMatchInstanceHierarchicalNode(ModelSearchData modelSearchData, SimulinkLoadsaveMatch instance) {
        super(modelSearchData, instance);
        fModelSearchData = modelSearchData;
    }

    public ModelSearchData getModelSearchData() {
        return fModelSearchData;
    }

    @Override
    protected String formatMatchLocation(String locationForDisplay) {
        // For example, "sub/Gain" becomes " sub/Gain". A null location gives " null" rather than
        // an exception.
        return " " + locationForDisplay;
    }
}
