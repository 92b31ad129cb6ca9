/*
 * Holds one two-way comparison of the parameters of a pair of nodes: the constructor runs
 * NodeComparisonUtils.runTwoWay on the given difference and comparator straight away, on the
 * calling thread, and stores the finished future as the result. The service set, customization
 * handler and comparison type are only kept and handed back through getters, and dispose has
 * nothing to release.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.NodeComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.concurrent.Callable;

public class TwoNodeComparison implements Comparison<DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>>> {

    private final ComparisonServiceSet fComparisonServiceSet;
    /**
     * Raw type: the constructor takes a handler typed for two-source node differences, but it is
     * stored and returned without its type argument.
     */
    private final CustomizationHandler fCustomizationHandler;
    private final ListenableFuture<DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>>> fResult;
    private final ComparisonType fComparisonType;

    public TwoNodeComparison(
            final TwoSourceDifference<LightweightNode> target,
            ComparisonServiceSet pComparisonServiceSet,
            CustomizationHandler<TwoSourceDifference<LightweightNode>> pCustomizationHandler,
            final DifferenceComparator<TwoSourceDifference<LightweightParameter>> comparator,
            ComparisonType pComparisonType) {
        fComparisonServiceSet = pComparisonServiceSet; 
        fCustomizationHandler = pCustomizationHandler;
        fComparisonType = pComparisonType;
        
        // Wrapping the work in a ListenableFutureTask lets getResult return the future the
        // Comparison interface asks for; an exception from runTwoWay is caught by the task and
        // raised from get() on that future as an ExecutionException, not from the constructor.
        ListenableFutureTask<DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>>> task = ListenableFutureTask.create(new Callable<DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>>>() {
            @Override
            public DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>> call() throws Exception {
                return NodeComparisonUtils.runTwoWay(target, comparator);
            }
        });
        // run() blocks until the comparison finishes, so the future is already done when the
        // constructor returns and listeners added to it later run at once.
        task.run();
        fResult = task;
    }
    
    public ComparisonServiceSet getComparisonServiceSet(){
        return fComparisonServiceSet;
    }
    
    public CustomizationHandler getCustomizationHandler(){
        return fCustomizationHandler;
    }
    
    @Override
    public void dispose() {
        // No resources to dispose of.
        
    }

    @Override
    public ListenableFuture<DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>>> getResult() {
        return fResult;
    }

    @Override
    public ComparisonType getType() {
        return fComparisonType;
    }

}
