/*
 * Builds parameter-level comparison results for a node difference, in two-way and three-way form.
 * Each public entry point wraps a factory that turns a parameter name into a parameter difference.
 * It hands that factory and the node difference to a ParameterDifferenceGenerator, then passes the
 * generator to runComparison. runComparison assembles the difference set, a flat side graph model,
 * per-difference comparator results and a score into an immutable result. The remaining helpers
 * find a named parameter in a node, collect it from every side of a node difference into an
 * enum-keyed map, and decide whether a parameter present on both sides was edited.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.google.common.collect.ImmutableMap;
import com.mathworks.comparisons.compare.ChangesPredicateFactory;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.DifferenceChangesPredicate;
import com.mathworks.comparisons.compare.ImmutableDiffResult;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.difference.DifferenceGenerator;
import com.mathworks.comparisons.difference.DifferenceGraphModelGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.SnippetTreeModel;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.IncludeFilter;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.FalseDifferenceComparator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.LightweightParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ParameterDifferenceGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeSourceParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class NodeComparisonUtils
{
	private NodeComparisonUtils() { };

	/**
	 * Shared by both entry points. Parameters have no children, so the snippet model is flat, and
	 * every parameter passes the filter. The graph model is built over the given sides. Only
	 * differences the comparator accepts under an empty parameter set get an entry in the
	 * comparison map, so the map can hold fewer entries than the difference set.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <U extends Difference<LightweightParameter>> DiffResult<LightweightParameter, U> runComparison(
			DifferenceGenerator<LightweightParameter, U> gen,
			Iterable<? extends ComparisonSide> sides,
			DifferenceComparator<U> comparator,
			ChangesPredicateFactory<U> changesFactory
			)
					throws ComparisonException
	{
		// Run the comparison...
		final DifferenceSet differences = gen.generateDifferences();

		// Generate the model..
		final SnippetTreeModel<LightweightParameter> model = new SnippetTreeModel<LightweightParameter>() {
			@Override
			public Iterable<LightweightParameter> getChildren(final LightweightParameter element) {
				return Collections.emptyList();
			}
		};

		final IncludeFilter<LightweightParameter> includeFilter = new IncludeFilter<LightweightParameter>() {
			@Override
			public boolean include(final LightweightParameter element) {
				return true;
			}
		};

		final DifferenceGraphModelGenerator<LightweightParameter> graphModelGen =
				new DifferenceGraphModelGenerator<LightweightParameter>(differences, model, includeFilter, sides);


		final ImmutableMap.Builder mapBuilder =
				new ImmutableMap.Builder();

		final ComparisonParameterSetImpl emptyParams =
				new ComparisonParameterSetImpl();

		// The difference set is raw, so each element is cast unchecked to the generator's
		// difference type, and canCompare gates each compare call.
		for (Object element : differences) {
			final U difference = (U) element;
			if (comparator.canCompare(difference, emptyParams)) {
				mapBuilder.put(difference, comparator.compare(difference, emptyParams));
			}
		}
		
		final HierarchicalSideGraphModel<LightweightParameter> graphModel =
				graphModelGen.generateModel();

		final ImmutableMap comparisons =
				mapBuilder.build();
		// The score combines the difference set, the comparator results and a changes predicate
		// built from the finished graph model, so the model must be generated before this step.
		final Score score = Score.hasDifferences(differences, comparisons, changesFactory.create(graphModel));

		// Store the result.
		return new ImmutableDiffResult<LightweightParameter, U>(
				differences,
				graphModel,
				comparisons,
				score);
	}

	/**
	 * Each parameter difference carries the node difference and a source for each side, which is
	 * null where the node has no snippet on that side. It also carries the parameter found on each
	 * side (null when absent) and whether both sides hold it with an edit. Generation iterates all
	 * Side values, while the graph model is built over the two-choice sides.
	 */
	public static DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>>
	runTwoWay(final TwoSourceDifference<LightweightNode> nodeDiff,
			final DifferenceComparator<TwoSourceDifference<LightweightParameter>> comparator)
					throws ComparisonException {
		ChangesPredicateFactory<TwoSourceDifference<LightweightParameter>> changesFactory =
				DifferenceChangesPredicate.getTwoFactory();
		ParameterDifferenceGenerator.ParameterDifferenceFactory<TwoSourceDifference<LightweightParameter>> parDiffFactory =
				new ParameterDifferenceGenerator.ParameterDifferenceFactory<TwoSourceDifference<LightweightParameter>>() {
			@Override
			public TwoSourceDifference<LightweightParameter> createDifference(final String parName) {

				final Map<Side, LightweightParameter> paramMap =
						getTwoSideParameterMap(nodeDiff, parName);

				return new LightweightParameterDiff(nodeDiff,
						getParamDiffSource(nodeDiff, Side.LEFT),
						getParamDiffSource(nodeDiff, Side.RIGHT),
						paramMap,
						hasIntrinsicChanges(paramMap.get(Side.LEFT), paramMap.get(Side.RIGHT)));
			}
		};
		ParameterDifferenceGenerator<TwoSourceDifference<LightweightParameter>,
		TwoSourceDifference<LightweightNode>>
		parDiffGen = new ParameterDifferenceGenerator<TwoSourceDifference<LightweightParameter>,
		TwoSourceDifference<LightweightNode>>(
				nodeDiff, SideUtil.allOf(Side.class), parDiffFactory);
		return runComparison(parDiffGen, SideUtil.TWO_CHOICE_SIDES, comparator, changesFactory);
	}

	/**
	 * Returns null instead of the source when the difference has no snippet on that side; a node
	 * present only on the right, for example, gives a null left source.
	 */
	private static ComparisonSource getParamDiffSource(final Difference<?> diff,
			final ComparisonSide side)
	{
		return diff.getSnippet(side) == null ? null : diff.getSource(side);
	}

	/**
	 * Wraps each difference from the caller's factory in a merge difference tied to the node
	 * difference. It copies the node's target snippet choice onto it, together with the same-named
	 * parameter from the node's target snippet. That parameter is null when the snippet is null or
	 * lacks it. The comparison runs over all three-way source choices with a
	 * FalseDifferenceComparator.
	 */
	public static DiffResult<LightweightParameter, ThreeWayMergeParameterDifference>
	runThreeWay(final ThreeWayMergeDifference<LightweightNode> nodeDiff,
			final ParameterDifferenceGenerator.ParameterDifferenceFactory<ThreeSourceParameterDifference> parDiffFactory)
					throws ComparisonException {
		ChangesPredicateFactory<ThreeWayMergeParameterDifference> changesFactory =
				DifferenceChangesPredicate.getThreeFactory();

		ParameterDifferenceGenerator.ParameterDifferenceFactory<ThreeWayMergeParameterDifference> mergeFactory =
				new ParameterDifferenceGenerator.ParameterDifferenceFactory<ThreeWayMergeParameterDifference>() {
			@Override
			public ThreeWayMergeParameterDifference createDifference(final String parName) {
				ThreeSourceParameterDifference parDiff = parDiffFactory.createDifference(parName);
				ThreeWayMergeParameterDifference returnDiff =
						new ThreeWayMergeParameterDifference(parDiff, nodeDiff);

				// Set the target snippet choice to be the same as the node difference's
				LightweightNode nodeTargetSnippet = nodeDiff.getTargetSnippet();
				LightweightParameter par = getParameter(nodeTargetSnippet, parName);
				returnDiff.setTargetSnippetChoice(nodeDiff.getTargetSnippetChoice(), par);
				return returnDiff;
			}
		};
		ParameterDifferenceGenerator<ThreeWayMergeParameterDifference, ThreeWayMergeDifference<LightweightNode>>
		parDiffGen = new ParameterDifferenceGenerator<ThreeWayMergeParameterDifference, ThreeWayMergeDifference<LightweightNode>>(
				nodeDiff, SideUtil.allOf(ThreeWaySourceChoice.class), mergeFactory);
		return runComparison(parDiffGen, SideUtil.allOf(ThreeWaySourceChoice.class),
				new FalseDifferenceComparator<LightweightParameter, ThreeWayMergeParameterDifference>(),
				changesFactory);
	}


	/**
	 * Not a comparison-framework helper function.
	 * Find the parameter within the node specified.
	 * @param node
	 * @param parName
	 * @return the parameter snippet if found, else null
	 */
	public static LightweightParameter getParameter(final LightweightNode node,
			final String parName)
	{
		if (node == null)
		{
			return null;
		}

		// Linear scan that returns the first name match. parName must not be null once the node
		// has any parameter, since equals is called on it.
		for (LightweightParameter param : node.getAllParameters())
		{
			if (parName.equals(param.getName()))
			{
				return param;
			}
		}
		return null;
	}

	public static Map<ThreeWaySourceChoice, LightweightParameter>
	getThreeSideParameterMap(final Difference<LightweightNode> nodeDiff,
			final String parameterName)
	{
		return getSideParameterMap(nodeDiff, parameterName, ThreeWaySourceChoice.class);
	}

	public static Map<Side, LightweightParameter>
	getTwoSideParameterMap(final Difference<LightweightNode> nodeDiff,
			final String parameterName)
	{
		return getSideParameterMap(nodeDiff, parameterName, Side.class);
	}

	private static <E extends Enum<E> & ComparisonSide> Map<E, LightweightParameter>
	getSideParameterMap(final Difference<LightweightNode> nodeDiff,
			final String parameterName, final Class<E> sideChoice)
	{
		// The map gets an entry for every constant of the enum, with null where the node
		// difference has no snippet on that side or the snippet lacks the parameter. For example,
		// a parameter found only on the left yields LEFT mapped to it and RIGHT mapped to null.
		final Map<E, LightweightParameter> paramMap =
				new EnumMap<E, LightweightParameter>(sideChoice);
		for (E side : EnumSet.allOf(sideChoice)) {
			final LightweightNode node = nodeDiff.getSnippet(side);
			paramMap.put(side, NodeComparisonUtils.getParameter(node, parameterName));
		}
		return paramMap;
	}

	/**
	 * Determine whether a parameter present on both sides has been edited on either side.
	 * @param left
	 * @param right
	 * @return true if both parameters exist and at least one of them is edited.
	 */
	public static boolean hasIntrinsicChanges(final LightweightParameter left,
			final LightweightParameter right)
	{
		boolean hasChanges = false;

		// A parameter missing on either side never counts, even if the other copy is edited: left
		// edited with right null returns false.
		if (left != null && right != null)
		{
			hasChanges = left.isEdited() || right.isEdited();
		}
		return hasChanges;
	}
}
