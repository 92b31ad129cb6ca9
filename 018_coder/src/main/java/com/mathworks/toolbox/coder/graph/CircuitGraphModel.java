/*
 * Holds networks keyed by id in insertion order. Adding an existing id replaces that network but
 * keeps its position, and getNetworks returns a new list each time.
 */
package com.mathworks.toolbox.coder.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CircuitGraphModel {
    private final Map<String, Network> fNetworks = new LinkedHashMap<String, Network>();

    public void add(Network network) {
        fNetworks.put(network.getId(), network);
    }

    public List<Network> getNetworks() {
        return new ArrayList<Network>(fNetworks.values());
    }
}
