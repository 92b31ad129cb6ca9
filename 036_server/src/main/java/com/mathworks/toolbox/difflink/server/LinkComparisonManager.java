/*
 * Contract for starting diffs and three-way merges from request arguments, each identified by a
 * returned ComparisonID, and for asking whether the comparison with a given ID is still running.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.DiffArguments;
import com.mathworks.toolbox.difflink.util.messages.MutableMergeArguments;

public interface LinkComparisonManager {
    ComparisonID startDiff(DiffArguments diffArguments) throws ComparisonException;
    ComparisonID startMerge(MutableMergeArguments mergeArguments) throws ComparisonException;
    boolean isRunning(ComparisonID comparisonID);
}
