/*
 * Stand-in for the host comparison tool's set of package parts that a comparison handles
 * (com.mathworks.comparisons.opc.PartDiffSet).
 */
package com.mathworks.comparisons.opc;

public interface PartDiffSet {
    boolean isHandledRoot(PartComparisonSource partComparisonSource);

    boolean isHandledChild(PartComparisonSource partComparisonSource);
}
