/*
 * Base for custom comparisons over two-source differences: comparison IDs come from
 * TwoSourceDifferenceUtils, and the left and right files come from the highlight parameters.
 * Subclasses still decide whether and how to compare.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.custom;

import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.two.ImmutableTwoSrcCollection;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.LightweightParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.HighlightParameterLeftFile;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.HighlightParameterRightFile;

import java.io.File;
import java.util.UUID;

public abstract class TwoSourceCustomComparisonExecutor extends CustomComparisonExecutor<TwoSourceDifference<LightweightNode>> {
    @Override
    protected UUID generateIDForComparison(TwoSourceDifference<LightweightNode> difference) {
        return TwoSourceDifferenceUtils.getIDForComparison(difference);
    }

    @Override
    protected UUID generateIDForComparison(LightweightParameterDiff diff) {
        UUID uuid = TwoSourceDifferenceUtils.getIDForComparison(diff.getParent());
        // A parameter diff gets an ID built from its parent's ID hash as the high 64 bits and the
        // parameter name's hash as the low bits, each int sign-extended to a long; two parameters
        // of one parent differ only by name hash.
        return new UUID(uuid.hashCode(), diff.getParameterName().hashCode());
    }

    protected ComparisonCollection<File> getFiles(ComparisonParameterSet parameters) {
        if (parameters.hasParameter(HighlightParameterLeftFile.getInstance()) &&
            parameters.hasParameter(HighlightParameterRightFile.getInstance())) {
            final File leftFile = (File) parameters.getValue(HighlightParameterLeftFile.getInstance());
            final File rightFile = (File) parameters.getValue(HighlightParameterRightFile.getInstance());

            return new ImmutableTwoSrcCollection<File>(leftFile, rightFile);
        }
        // Both highlight parameters are needed; with either missing, the empty collection is
        // returned instead of a half-filled pair.
        return ImmutableTwoSrcCollection.empty();
    }

    protected boolean areFilesValid(ComparisonCollection<File> files) {
        // True only when both sides hold a file; a pair built from parameters whose values are
        // null fails here too.
        return files.get(Side.LEFT) != null && files.get(Side.RIGHT) != null;
    }
}
