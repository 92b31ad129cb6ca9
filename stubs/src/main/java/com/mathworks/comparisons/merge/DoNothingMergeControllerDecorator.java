/*
 * Stand-in for the host comparison tool's hook that leaves a merge controller as it is
 * (com.mathworks.comparisons.merge.DoNothingMergeControllerDecorator).
 */
package com.mathworks.comparisons.merge;

public class DoNothingMergeControllerDecorator implements MergeControllerDecorator {
    @Override
    public <S, D> MergeController<S, D> decorate(MergeController<S, D> controller) {
        return controller;
    }
}
