/*
 * Stand-in for the host comparison tool's part set of one root part
 * (com.mathworks.comparisons.opc.RequiresRootHandling).
 */
package com.mathworks.comparisons.opc;

public class RequiresRootHandling implements PartDiffSet {
    private final String fPath;

    public RequiresRootHandling(String path) {
        fPath = path;
    }

    @Override
    public boolean isHandledRoot(PartComparisonSource partComparisonSource) {
        return partComparisonSource != null && PartUtils.pathEquals(partComparisonSource.getPart().getPath(), fPath);
    }

    @Override
    public boolean isHandledChild(PartComparisonSource partComparisonSource) {
        return false;
    }
}
