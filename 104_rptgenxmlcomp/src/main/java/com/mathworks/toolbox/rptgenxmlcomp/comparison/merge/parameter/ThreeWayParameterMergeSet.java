/*
 * Bundles the collaborators used to merge three-way parameter differences. The merge controller,
 * conflict detector and auto-resolve predicate are supplied by the caller, while an
 * unmergeable-parameter detector and an automatic merge detector are built in the constructor.
 * Nothing is reassigned after construction, and each getter returns the same instance every time,
 * so all callers share one set of collaborators.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter;

import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.merge.AutoResolvePredicate;
import com.mathworks.comparisons.merge.AutomaticMergeDetector;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.Resolvable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.UnMergeableParameterDetector;

public class ThreeWayParameterMergeSet<T extends ThreeWayMergeDifference<LightweightParameter>> implements MergeSet<LightweightParameter, T>
{
    private final ConflictDetector<LightweightParameter, T>   fParameterConflictDetector;
    private final MergeController<LightweightParameter, T>    fParameterMergeController;
    private final UnMergeableParameterDetector<T>             fUnMergeableParameterDetector;
    private final AutomaticMergeDetector<LightweightParameter, T> fAutomaticMergeDetector;
    private final AutoResolvePredicate<T>                     fAutoResolvePredicate;

    public ThreeWayParameterMergeSet( MergeController<LightweightParameter, T> parameterMergeController,
                                      ConflictDetector<LightweightParameter, T> parameterConflictDetector,
                                      AutoResolvePredicate<T> autoResolvePredicate )
    {
        fParameterConflictDetector = parameterConflictDetector;
        fParameterMergeController = parameterMergeController;
        // Built on the same merge controller this set exposes, together with the three-choice side
        // set, so unmergeable detection reflects that controller rather than a separate one.
        fUnMergeableParameterDetector = new UnMergeableParameterDetector<>( fParameterMergeController,
                SideUtil.THREE_CHOICE_SIDES );
        // Needs no configuration, so a fresh instance is created for each set.
        fAutomaticMergeDetector = new AutomaticMergeDetector<>();
        fAutoResolvePredicate = autoResolvePredicate;
    }

    @Override
    public MergeController<LightweightParameter, T> getMergeController()
    {
        return fParameterMergeController;
    }

    @Override
    public Resolvable<T> getConflictDetector()
    {
        // Returns the constructor's conflict detector, exposed through its Resolvable view.
        return fParameterConflictDetector;
    }

    @Override
    public Resolvable<T> getUnMergeableDetector()
    {
        return fUnMergeableParameterDetector;
    }

    @Override
    public Resolvable<T> getAutomaticMergeDetector()
    {
        return fAutomaticMergeDetector;
    }

    @Override
    public AutoResolvePredicate<T> getAutoResolvePredicate()
    {
        // Returned exactly as supplied; the set neither wraps nor checks it.
        return fAutoResolvePredicate;
    }
}
