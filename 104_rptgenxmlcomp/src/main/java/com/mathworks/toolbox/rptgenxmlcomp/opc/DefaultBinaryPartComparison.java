/*
 * Decides whether two parts are equal by comparing their raw contents through the comparisons
 * library. It is the fallback for parts with no specific handler.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.ComparisonNodeFactory;

import java.io.IOException;

public class DefaultBinaryPartComparison extends BinaryPartComparison {

    public DefaultBinaryPartComparison(PartComparisonSource leftPartSource, PartComparisonSource rightPartSource,
            ComparisonNodeFactory<PartComparisonSource> nodeFactory){
        super(leftPartSource, rightPartSource, nodeFactory);
    }

    @Override
    protected boolean calculateBinaryEqual() throws ComparisonException {
        try {
            // Read and compare errors arrive as IOException and are rethrown as
            // ComparisonException, the only checked type performComparison declares.
            return BinaryComparison.compareContents(getLeftPartSource().getSource(), getRightPartSource().getSource());
        } catch (IOException e) {
            throw new ComparisonException(e);
        }
    }
}
