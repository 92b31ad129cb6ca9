/*
 * Decides and carries out merges of the parameter differences that belong to one parent node
 * difference. Construction registers a listener on the parent that re-derives each parameter's
 * target choice when the parent node is inserted or deleted. It also builds, but does not run, a
 * one-shot task that primes the veto; initialize runs that task inline or on the service set's
 * executor. canMerge filters by sub-comparison support, no-op, node presence, the customization's
 * merge action generator and the veto, while mergeDifference executes the generated action and
 * then refreshes the target choice and the veto. dispose blocks until a started initialization has
 * finished.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.BaseMergeController;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.ParentDiffInsertDeleteListener;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.HasParent;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Pair;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Merge controller for parameter differences, whose mergeable states are determined
 * asynchronously in the background.
 *
 */
public class ParameterMergeController<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter> & HasParent<U>,
        U extends Difference<LightweightNode> & Mergeable<LightweightNode>> extends BaseMergeController<LightweightParameter, T>
{
    /**
     * Supplies the whole node-level diff result lazily; it is read only when mergeDifference
     * generates an action.
     */
    private final Retriever<DiffResult<LightweightNode, U>>   fParentDiffResult;
    private final CustomizationHandler<U>                     fCustomizationHandler;
    private final ComparisonServiceSet                        fComparisonServiceSet;
    private final DiffResult<LightweightParameter, T>         fParameterComparisonResult;
    private final ComparisonSide                              fTargetSide;
    private final ListenableFutureTask<Void>                  fDetermineMergeableStates;
    /**
     * Counted down once, in a finally block, so dispose can wait on it even if the veto update
     * throws.
     */
    private final CountDownLatch                              fInitializationComplete = new CountDownLatch( 1 );
    private final ParamDiffMergeVeto<T, U>                    fParamDiffMergeVeto;
    /**
     * Volatile because the thread running the task sets it and dispose reads it on another thread;
     * it stays false if the task never starts, so dispose then does not block.
     */
    private volatile boolean                                  fInitializationStarted  = false;

    public ParameterMergeController( final U parentDiff,
                                     DiffResult<LightweightParameter, T> parameterComparisonResult,
                                     ConflictDetector<LightweightParameter, T> parameterConflictDetector,
                                     Retriever<DiffResult<LightweightNode, U>> parentDiffResult,
                                     CustomizationHandler<U> customizationHandler,
                                     ComparisonServiceSet comparisonServiceSet,
                                     ComparisonSide targetSide, ParamDiffMergeVeto<T, U> paramDiffMergeVeto )
    {
        super( parameterConflictDetector );
        fComparisonServiceSet = comparisonServiceSet;
        fParentDiffResult = parentDiffResult;
        fCustomizationHandler = customizationHandler;
        fParameterComparisonResult = parameterComparisonResult;
        fTargetSide = targetSide;
        // Registered before the task exists, so parent insertions and deletions update target
        // choices even if initialize is never called; the lambda reads fields through this when
        // the event fires.
        updateDiffsForNodeInsertionsAndDeletions( parentDiff );
        fParamDiffMergeVeto = paramDiffMergeVeto;
        fDetermineMergeableStates = createDetermineMergeableTask( parentDiff );
    }

    private void updateDiffsForNodeInsertionsAndDeletions( U parentDiff )
    {
        // On an insert or delete of the parent node on a side, every parameter difference
        // re-derives its target choice for that side against the parent difference.
        parentDiff.addListener( new ParentDiffInsertDeleteListener( ( difference, xmlSide ) -> {
            for( Difference<LightweightParameter> parameterDifference : fParameterComparisonResult.getDifferences() )
            {
                //noinspection unchecked
                updateForInsertOrDelete( (T) parameterDifference, xmlSide, difference );
            }
        }, parentDiff ) );
    }

    private ListenableFutureTask<Void> createDetermineMergeableTask( U difference )
    {
        return ListenableFutureTask.create( new Callable<Void>()
        {
            @Override
            public Void call()
            {
                // Set before any work, so that when dispose sees true the latch is certain to be
                // counted down.
                fInitializationStarted = true;
                try
                {
                    runInitializationTasks();
                }
                finally
                {
                    fInitializationComplete.countDown();
                }
                return null;
            }

            private void runInitializationTasks()
            {
                // Primes the veto with all parameter differences, then re-primes it on every
                // change notification from the parent difference.
                fParamDiffMergeVeto.update( fParameterComparisonResult.getDifferences(), difference );
                difference.addListener( () ->
                        fParamDiffMergeVeto.update( fParameterComparisonResult.getDifferences(), difference ) );
            }
        } );
    }

    @Override
    public boolean isInitialized()
    {
        // True once the task has finished, whether normally or by throwing; false before it has
        // run.
        return fDetermineMergeableStates.isDone();
    }

    @Override
    public void initialize( boolean onCurrentThread, Runnable callback )
    {
        if( null != callback )
        {
            // The direct executor runs the callback on the thread that completes the task, or at
            // once if the task is already done.
            fDetermineMergeableStates.addListener( callback, MoreExecutors.directExecutor() );
        }
        if( onCurrentThread )
        {
            // FutureTask runs its callable at most once, so repeated initialize calls do not redo
            // the veto update or add a second parent listener.
            fDetermineMergeableStates.run();
        }
        else
        {
            fComparisonServiceSet.getExecutorService().execute( fDetermineMergeableStates );
        }
    }

    @Override
    public boolean canMerge( T difference, ComparisonSide direction )
    {
        // A parameter whose sub-comparison has a custom executor that supports merging is never
        // merged by this controller.
        if( subComparisonSupportsMerge( difference ) )
        {
            return false;
        }
        // Accepts without consulting the generator or the veto when the target already holds this
        // direction's choice.
        if( isNoActionRequired( difference, direction ) )
        {
            return true;
        }
        U parentDiff = difference.getParent();
        // The parent node must exist both on the chosen side and in the target, otherwise there is
        // no node to place the parameter in.
        if( parentDiff.getSnippet( direction ) == null || parentDiff.getTargetSnippet() == null )
        {
            return false;
        }
        LightweightParameter fromParam = difference.getSnippet( direction );
        LightweightParameter toParam = difference.getTargetSnippet();
        // One null snippet is allowed and covers an added or removed parameter; both null leaves
        // nothing to merge.
        if( toParam == null && fromParam == null )
        {
            return false;
        }
        // Short-circuits, so the veto is consulted only if the customization's merge action
        // generator accepts the from/to pair.
        boolean result = fCustomizationHandler.getMergeActionGenerator( parentDiff )
                .canMergeParameters( fromParam, toParam ) && fParamDiffMergeVeto.canMerge( difference );
        return result;
    }

    private boolean subComparisonSupportsMerge( T difference )
    {
        // Sub-comparisons are looked up by the parameter difference itself; with none recorded the
        // normal checks apply.
        Comparison subComparison = fParameterComparisonResult.getSubComparisons().get( difference );
        if( null == subComparison ) {
            return false;
        }
        U parent = difference.getParent();
        CustomComparisonExecutor comparisonExecutor = fCustomizationHandler.getCustomComparisonExecutor( parent );
        // Needs both a custom executor registered for the parent and that executor's support for
        // merge.
        return null != comparisonExecutor && comparisonExecutor.supportsMerge();
    }

    private boolean isNoActionRequired( T difference, ComparisonSide direction )
    {
        return difference.getTargetSnippetChoice().equals( direction );
    }

    @Override
    protected void mergeDifference( T difference, ComparisonSide direction ) throws ComparisonException
    {
        U parentDiff = difference.getParent();

        // An action is generated only when sources exist on both the chosen side and the current
        // target choice's side; otherwise only the bookkeeping below runs.
        if( difference.getSource( direction ) != null && difference.getSource( difference.getTargetSnippetChoice() ) != null )
        {
            //noinspection unchecked
            fCustomizationHandler.getMergeActionGenerator( parentDiff ).generateMergeParameterAction(
                    createMergeActionData( parentDiff, direction, fTargetSide ),
                    new Pair<>( difference.getSnippet( direction ), difference.getTargetSnippet() ),
                    fParentDiffResult.get(), fParameterComparisonResult ).execute();
        }
        // Runs after the action so the target choice follows the chosen side. A parameter absent
        // on that side becomes a null target, and a parameter missing from the target is looked up
        // by name in the parent's target node.
        updateForInsertOrDelete( difference, direction, parentDiff );
        // Only the merged difference is passed to the veto here, not the whole list.
        fParamDiffMergeVeto.update( Collections.singleton( difference ), parentDiff );
    }

    private void updateForInsertOrDelete( T paramDiff, ComparisonSide xmlSide, U nodeDiff )
    {
        // Three cases. If the parameter is absent on xmlSide, the target snippet becomes null. If
        // it is present there but missing in the target, it takes the same-named parameter of the
        // parent's target node, or null if that node is gone. If it is present in both, the choice
        // is left unchanged.
        if( paramDiff.getSnippet( xmlSide ) == null )
        {
            // Parameter removed
            paramDiff.setTargetSnippetChoice( xmlSide, null );
        }
        else if( paramDiff.getTargetSnippet() == null )
        {
            // Potential new parameter being added - so check the actual node target
            // Check if node snippet is removed
            LightweightNode targetNode = nodeDiff.getTargetSnippet();
            // Check if we have a node, if so try and find parameter by name
            paramDiff.setTargetSnippetChoice( xmlSide, targetNode == null ? null :
                    LightweightNodeUtils.getParameter( targetNode, getParameterNameForDifference( paramDiff ) ) );
        }
    }

    private static String getParameterNameForDifference( Difference<LightweightParameter> diff )
    {
        // Returns the first non-null name found among the snippets, so a parameter present on only
        // one side still yields its name.
        for( LightweightParameter p : diff.getSnippets() )
        {
            if( p.getName() != null )
            {
                return p.getName();
            }
        }
        return "";
    }

    /**
     * Adapts the parent node difference into the data the merge action generator takes: the source
     * comes from the chosen side and the target from the controller's target side, both read at
     * call time.
     */
    private static <V extends Difference<LightweightNode>> MergeActionData<V> createMergeActionData( final V difference, final ComparisonSide directionChosen, final ComparisonSide targetSide )
    {
        //Create the merge action data anonymously
        return new MergeActionData<V>()
        {

            @Override
            public ComparisonSide getSourceComparisonSide()
            {
                return directionChosen;
            }

            @Override
            public ComparisonSource getSourceComparisonSource()
            {
                return difference.getSource( directionChosen );
            }

            @Override
            public ComparisonSource getTargetComparisonSource()
            {
                return difference.getSource( targetSide );
            }

            @SuppressWarnings( "unchecked" )
            @Override
            public V getDifference()
            {
                return difference;
            }
        };
    }

    /**
     * Any running initialization task should be completed.
     */
    @Override
    public void dispose()
    {
        waitForAnyInProgressInitialization();
    }

    private void waitForAnyInProgressInitialization()
    {
        // A task that never started leaves nothing to wait for, so dispose returns at once.
        if( fInitializationStarted )
        {
            try
            {
                fInitializationComplete.await();
            }
            catch( InterruptedException e1 )
            {
                // Restores the interrupt flag and returns without waiting for the task to finish.
                Thread.currentThread().interrupt();
            }
        }
    }


}
