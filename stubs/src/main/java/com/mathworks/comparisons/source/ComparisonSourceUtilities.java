/*
 * Stand-in for the host comparison tool's helpers for compared items
 * (com.mathworks.comparisons.source.ComparisonSourceUtilities).
 */
package com.mathworks.comparisons.source;

import com.mathworks.comparisons.main.ComparisonServiceSet;

import java.util.ArrayList;
import java.util.Collection;

public final class ComparisonSourceUtilities {
    private ComparisonSourceUtilities() {
    }

    /** On the comparison's executor, has each item check again whether it has unsaved changes. */
    public static void postRefreshDirtyStatusTask(Collection<? extends ComparisonSource> sources, ComparisonServiceSet services) {
        final Collection<ComparisonSource> copy = new ArrayList<ComparisonSource>(sources);
        services.getExecutorService().submit(() -> {
            for (ComparisonSource source : copy) {
                source.refreshDirtyStatus();
            }
        });
    }
}
