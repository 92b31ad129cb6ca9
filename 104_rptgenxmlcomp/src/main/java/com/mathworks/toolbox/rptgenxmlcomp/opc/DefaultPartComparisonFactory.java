/*
 * Picks the kind of comparison for a pair of matched parts, either of which may be missing. Parts
 * that neither part set handles at any level fall back to a binary comparison. When both sides are
 * present and both are handled roots, the comparison type chosen by ComparisonTool picks an XML or
 * MAT comparison. A single present part gets a binary comparison only if it is a handled root.
 * Every other case returns null, so callers must allow for no comparison.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.main.ComparisonTool;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.opc.PartDiffSet;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeFeature;
import com.mathworks.comparisons.register.type.ComparisonTypeMatData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.ComparisonNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;

import java.util.EnumSet;
import java.util.Set;

public class DefaultPartComparisonFactory implements PartComparisonFactory {

	private final PartDiffSet fLeftPartsToCompare;
	private final PartDiffSet fRightPartsToCompare;
	private final ComparisonNodeFactory<PartComparisonSource> fNodeFactory;

	public DefaultPartComparisonFactory(PartDiffSet leftPartSet, PartDiffSet rightPartSet,
			ComparisonNodeFactory<PartComparisonSource> nodeFactory) {
		fLeftPartsToCompare = leftPartSet;
		fRightPartsToCompare = rightPartSet;
		fNodeFactory = nodeFactory;
	}

	@Override
	public PartComparison createPartComparison(PartComparisonSource leftPart, PartComparisonSource rightPart) {
		// At least one of the parts must be present
		if (leftPart == null && rightPart == null) {
			// A pair with no parts on either side cannot be compared, and is treated as a caller
			// error.
			throw new IllegalStateException();
		}

		// Parts without a known handler, at any level, are compared as binary
		if (!hasKnownPartDiffHandler(leftPart, rightPart)) {
			// Example: a left part that is neither a handled root nor a handled child of the left
			// set lands here even if the right part is handled.
			return new DefaultBinaryPartComparison(leftPart, rightPart, fNodeFactory);
		}

		//If both left and right part not null
		if (leftPart != null && rightPart != null) {
			// Only parts that are handled roots on both sides get a typed comparison
			if (requiresRootHandling(leftPart, rightPart)) {
				// Both parts are known to be non-null here, which getMostSuitableComparisonType
				// needs since it reads both sources.
				final ComparisonType type = getMostSuitableComparisonType(leftPart, rightPart);
				if (type instanceof ComparisonTypeXML) {
					return new XMLPartComparison(leftPart, rightPart, type, fNodeFactory);
				} else if (type instanceof ComparisonTypeMatData) {
					return new MATPartComparison(leftPart, rightPart, fNodeFactory);
				} else  {
					// A comparison type other than XML or MAT yields no part comparison.
					return null;
				}
			}
		} else {
			// Only one part exists here, so it is tested against its own side's set. A part
			// handled only as a child falls through to null.
			if ((leftPart == null && fRightPartsToCompare.isHandledRoot(rightPart))
					|| (rightPart == null && fLeftPartsToCompare.isHandledRoot(leftPart))) {
				return new DefaultBinaryPartComparison(leftPart, rightPart, fNodeFactory);
			}
		}
		// Reached when both parts are present but not handled roots on both sides, or when a lone
		// part is handled only as a child.
		return null;
	}

	private boolean requiresRootHandling(PartComparisonSource leftPart, PartComparisonSource rightPart) {
		return fLeftPartsToCompare.isHandledRoot(leftPart) && fRightPartsToCompare.isHandledRoot(rightPart);
	}

	private boolean hasKnownPartDiffHandler(PartComparisonSource leftPart, PartComparisonSource rightPart) {
		if (leftPart == null) {
			return isHandledAnywhere(fRightPartsToCompare, rightPart);
		} else if (rightPart == null) {
			return isHandledAnywhere(fLeftPartsToCompare, leftPart);
		}
		// When both parts exist, both must be handled somewhere; one handled side alone is not
		// enough.
		return isHandledAnywhere(fLeftPartsToCompare, leftPart) && isHandledAnywhere(fRightPartsToCompare, rightPart);
	}

	private boolean isHandledAnywhere(PartDiffSet partSet, PartComparisonSource partSource) {
		return partSet.isHandledRoot(partSource) || partSet.isHandledChild(partSource);
	}

	private static ComparisonType getMostSuitableComparisonType(PartComparisonSource leftPart,
			PartComparisonSource rightPart) {
		// No extra comparison type features are required, so the choice rests only on the two
		// sources.
		final Set<ComparisonTypeFeature> emptyFeatures = EnumSet.noneOf(ComparisonTypeFeature.class);
		return ComparisonTool.getInstance().getMostSuitableComparisonType(leftPart.getSource(),
				rightPart.getSource(), emptyFeatures);
	}
}
