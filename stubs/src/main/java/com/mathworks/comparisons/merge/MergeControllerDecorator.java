/*
 * Stand-in for the host comparison tool's hook that wraps each merge controller
 * (com.mathworks.comparisons.merge.MergeControllerDecorator).
 */
package com.mathworks.comparisons.merge;

public interface MergeControllerDecorator {
    <S, D> MergeController<S, D> decorate(MergeController<S, D> controller);
}
