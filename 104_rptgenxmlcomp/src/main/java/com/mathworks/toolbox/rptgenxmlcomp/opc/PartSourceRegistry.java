/*
 * Keeps part comparison sources by ID in a thread-safe map. Adding an existing ID replaces the
 * earlier source, and get returns null for an ID never added.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.util.ContainerUtils;

import java.util.Map;

public class PartSourceRegistry {

    private final Map<String, PartComparisonSource> fSourceMap = ContainerUtils.createThreadSafeHashMap(16, ContainerUtils.Concurrency.LOW);

    /**
     * Returns the given ID so callers can register and use it in one expression.
     */
    public String add(final String id, final PartComparisonSource source) {
        fSourceMap.put(id, source);
        return id;
    }

    public PartComparisonSource get(final String id) {
        return fSourceMap.get(id);
    }
}
