/*
 * Supplies the four resolvable detectors a parameter merge needs, tied to one merge controller
 * passed at construction. The conflict detector applies the two-way conflict predicate, and the
 * unmergeable detector checks the two-choice sides. The automatic-merge detector wraps an
 * always-resolved delegate, so a difference counts only when the controller can merge it from some
 * side. Each getter returns the same instance on every call.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.mathworks.comparisons.compare.two.TwoWayConflictPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.merge.AlwaysResolved;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.Resolvable;
import com.mathworks.comparisons.util.ChangeListener;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.TwoWayMergeParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Collection;

/**
 * Class to encapsulate the merge controller, the object which is responsible
 * for preventing two families of overlapping changes from being merged
 * for parameter comparison.
 *
 */
public class TwoWayParameterMergeSet implements MergeSet<LightweightParameter, TwoWayMergeParameterDiff>
{
	/** The merge controller for the parameter merge */
	private final MergeController<LightweightParameter, TwoWayMergeParameterDiff> fParameterMergeController;
	/**
	 * Built at field initialisation from a fresh two-way conflict predicate; unlike the other
	 * detectors it does not use the merge controller.
	 */
	private final ConflictDetector<LightweightParameter, TwoWayMergeParameterDiff> fParameterConflictDetector = 
			new ConflictDetector<LightweightParameter, TwoWayMergeParameterDiff>(new TwoWayConflictPredicate<LightweightParameter, TwoWayMergeParameterDiff>());

	private final UnMergeableParameterDetector<TwoWayMergeParameterDiff> fUnMergeableParameterDetector;

	private final Resolvable<TwoWayMergeParameterDiff> fAutomaticMergeDetector;
	
	/**
	 * Construct the parameter merge with a merge controller.
	 * @param parameterMergeController
	 */
	public TwoWayParameterMergeSet(final MergeController<LightweightParameter, TwoWayMergeParameterDiff> parameterMergeController)
	{
		// The controller is assigned first because both detectors built below read
		// fParameterMergeController.
		this.fParameterMergeController = parameterMergeController;

		// Initialise the non-mergeable detector
		this.fUnMergeableParameterDetector = new UnMergeableParameterDetector<TwoWayMergeParameterDiff>(fParameterMergeController, SideUtil.TWO_CHOICE_SIDES);

		// Initialise the automatic merge status.
		this.fAutomaticMergeDetector = new MergeableSubComparisonsNotResolved(this.fParameterMergeController, new AlwaysResolved<TwoWayMergeParameterDiff>()); 
	}

	/**
	 * @return the parameter merge controller
	 */
	@Override
	public MergeController<LightweightParameter, TwoWayMergeParameterDiff> getMergeController()
	{
		return fParameterMergeController;
	}

	@Override
	public Resolvable<TwoWayMergeParameterDiff> getConflictDetector()
	{
		return fParameterConflictDetector;
	}

	@Override
	public Resolvable<TwoWayMergeParameterDiff> getUnMergeableDetector()
	{
		return fUnMergeableParameterDetector;
	}

	@Override
	public Resolvable<TwoWayMergeParameterDiff> getAutomaticMergeDetector()
	{
		return fAutomaticMergeDetector;
	}

	/**
	 * Treats a difference as resolved only if it can be merged from at least one side
	 * and the delegate also considers it resolved.
	 */
	private static class MergeableSubComparisonsNotResolved implements Resolvable<TwoWayMergeParameterDiff>
	{
		private final MergeController<LightweightParameter, TwoWayMergeParameterDiff> fMergeController;
		/**
		 * Listener registration, setResolved, unsetResolved and getResolved are forwarded
		 * unchanged. Only isResolved adds the merge check, so getResolved can list differences
		 * that isResolved rejects.
		 */
		private final Resolvable<TwoWayMergeParameterDiff> fDelegate;

		MergeableSubComparisonsNotResolved(final MergeController<LightweightParameter, TwoWayMergeParameterDiff> mergeController,
				final Resolvable<TwoWayMergeParameterDiff> delegate)
		{
			this.fMergeController = mergeController;
			this.fDelegate = delegate;
		}

		@Override
		public void addListener(final ChangeListener<TwoWayMergeParameterDiff> listener)
		{
			fDelegate.addListener(listener);
		}

		@Override
		public void setResolved(final TwoWayMergeParameterDiff subComparison)
		{
			fDelegate.setResolved(subComparison);
		}
		@Override
		public void unsetResolved(final TwoWayMergeParameterDiff subComparison)
		{
			fDelegate.unsetResolved(subComparison);
		}

		/**
		 * Every Side constant is asked, with no early exit because |= does not short-circuit. If
		 * the controller can merge from none of them, the result is false and the delegate is not
		 * consulted. Otherwise the delegate's answer decides.
		 */
		@Override
		public boolean isResolved(final TwoWayMergeParameterDiff subComparison)
		{
			boolean canMerge = false;
			for (ComparisonSide side : SideUtil.allOf(Side.class))
			{
				canMerge |= fMergeController.canMerge(subComparison, side);
			}
			return canMerge && fDelegate.isResolved(subComparison);
		}

		@Override
		public Collection<TwoWayMergeParameterDiff> getResolved()
		{
			return fDelegate.getResolved();
		}

		@Override
		public void removeListener(final ChangeListener<TwoWayMergeParameterDiff> listener)
		{
			fDelegate.removeListener(listener);
		}
	}
}
