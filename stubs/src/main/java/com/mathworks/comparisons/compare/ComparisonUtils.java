/*
 * Stand-in for the host comparison tool's helpers on comparison results
 * (com.mathworks.comparisons.compare.ComparisonUtils).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.exception.ComparisonException;

import java.util.concurrent.ExecutionException;

public final class ComparisonUtils {
    private ComparisonUtils() {
    }

    /** Waits for the result; a failed comparison is thrown as a ComparisonException. */
    @SuppressWarnings("unchecked")
    public static <R> R getResultOrThrow(Comparison<?> comparison) throws ComparisonException {
        try {
            return (R) comparison.getResult().get();
        } catch (ExecutionException e) {
            throw new ComparisonException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ComparisonException(e);
        }
    }

    /** The result, or an empty result where the comparison failed or was interrupted. */
    @SuppressWarnings("unchecked")
    public static <R> R getResultOrEmpty(Comparison<R> comparison) {
        try {
            return comparison.getResult().get();
        } catch (ExecutionException e) {
            return (R) new EmptyDiffResult<>();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return (R) new EmptyDiffResult<>();
        }
    }
}
