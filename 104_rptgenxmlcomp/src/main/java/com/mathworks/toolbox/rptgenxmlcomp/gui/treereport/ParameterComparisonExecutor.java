/*
 * Starts a separate comparison of the two sides of one parameter difference, turning each side's
 * name and value into a text source, with merging forced off. Its identifier is derived from the
 * parameter IDs of both sides, so executors built from differences with the same IDs report the
 * same identifier.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.source.impl.StringSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Collection;
import java.util.UUID;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * {@link ChildComparisonExecutor} implementation for comparisons from
 * parameters.
 */
public class ParameterComparisonExecutor implements ChildComparisonExecutor {
    
    private final UUID fComparisonID;
    private final TwoSourceDifference<LightweightParameter> fDifference;
    
    /**
     * Constructor
     *
     * @param difference
     */
    public ParameterComparisonExecutor(final TwoSourceDifference<LightweightParameter> difference) {
        // The identifier is computed once, from the difference as it stands at construction.
        fComparisonID = ComparisonIdGenerator.generateId(difference);
        fDifference = difference;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(final ComparisonParameterSet comparisonParameterSet) throws ComparisonException {
        final ComparisonSelection selection = createSelection(fDifference);
        // The caller's parameters are copied in first, so forcing merging off afterwards overrides
        // any value they carried.
        selection.addAll(comparisonParameterSet);
        selection.setValue(ComparisonParameterAllowMerging.getInstance(), false);
        ComparisonUtilities.startComparison(selection);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getComparisonId() {
        return fComparisonID;
    }
    
    /**
     * @param difference
     * @return {@link ComparisonSelection} representing the Sources associated
     *         with the input {@link TwoSourceDifference}.
     */
    private ComparisonSelection createSelection(final TwoSourceDifference<LightweightParameter> difference) {
        // A side with no parameter becomes an empty source, so a one-sided difference still
        // compares against empty text.
        final StringSource left = convertToStringSource(difference.getLeftSnippet());
        final StringSource right = convertToStringSource(difference.getRightSnippet());
        return new ComparisonSelection(left, right);
    }
    
    /**
     * @param nodeToConvert
     * @return a {@link StringSource} from the given <code>LightweightParameter</code>.
     *         If the node is <code>null</code>, an emtpy <code>StringSource</code> will be
     *         returned.
     */
    private StringSource convertToStringSource(final LightweightParameter nodeToConvert) {
        String label = "";
        String data = "";
        if (nodeToConvert != null) {
            // A null name or value falls back to the empty string, so the label and data are never
            // null.
            label = null == nodeToConvert.getName() ? label : nodeToConvert.getName();
            data = null == nodeToConvert.getValue() ? data : nodeToConvert.getValue();
        }
        return new StringSource(label, data, null);
    }
    
    private static class ComparisonIdGenerator {
        
        private static UUID generateId(final TwoSourceDifference<? extends LightweightParameter> difference) {
            // Only the IDs of the sides that are present are appended, in Side order; a one-sided
            // difference therefore hashes a single ID.
            final HashCodeBuilder builder = new HashCodeBuilder(17, 37);
            for (final ComparisonSide side : (Collection<ComparisonSide>) (Collection) SideUtil.allOf(Side.class)) {
                final LightweightParameter parameter = (LightweightParameter) difference.getSnippet(side);
                if (null != parameter) {
                    builder.append(parameter.getID());
                }
            }
            // The 32-bit hash becomes the low bits of the UUID with the high bits zero, so two
            // distinct differences can share an identifier if their hashes collide.
            return new UUID(0L, builder.toHashCode());
        }
    }
}
