/*
 * Collects parameter groups as they are added. Each group is stored under its tag in insertion
 * order, and its parameters are appended to one flat list, so getAllParameters follows group
 * order.
 */
package com.mathworks.toolbox.coder.target;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class CtParameterInfoImpl implements CtParameterInfo {
    private final Map<String, List<CtParameter>> fGroups = new LinkedHashMap<String, List<CtParameter>>();
    private final List<CtParameter> fParameters = new LinkedList<CtParameter>();

    public @NotNull List<String> getParameterGroupKeys() {
        // Returns a fresh copy of the keys, so callers may change it without touching the groups.
        return new LinkedList<String>(fGroups.keySet());
    }

    public @NotNull List<CtParameter> getParameters(String groupKey) {
        return fGroups.get(groupKey);
    }

    public @NotNull Map<String, List<CtParameter>> getAllParameterGroups() {
        return Collections.unmodifiableMap(fGroups);
    }

    public @NotNull List<CtParameter> getAllParameters() {
        return Collections.unmodifiableList(fParameters);
    }

    public void addParameterGroup(String tag, List<CtParameter> params) {
        // Re-adding an existing tag replaces its map entry, while the flat list keeps the
        // parameters from both calls.
        fGroups.put(tag, Collections.unmodifiableList(params));
        fParameters.addAll(params);
    }
}
