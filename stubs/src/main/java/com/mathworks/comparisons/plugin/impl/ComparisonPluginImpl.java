/*
 * Stand-in for the host comparison tool's plug-in base (com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl):
 * the components a plug-in adds, by kind, in the order added.
 */
package com.mathworks.comparisons.plugin.impl;

import com.mathworks.comparisons.plugin.ComparisonPlugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ComparisonPluginImpl implements ComparisonPlugin {
    private final Map<Component, List<Object>> fComponents = new EnumMap<>(Component.class);

    protected void addComponentImplementation(Component component, Object implementation) {
        fComponents.computeIfAbsent(component, c -> new ArrayList<>()).add(implementation);
    }

    @Override
    public List<Object> getComponentImplementations(Component component) {
        return new ArrayList<>(fComponents.getOrDefault(component, new ArrayList<>()));
    }
}
