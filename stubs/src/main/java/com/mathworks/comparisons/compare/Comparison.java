/*
 * Stand-in for the host comparison tool's running or finished comparison
 * (com.mathworks.comparisons.compare.Comparison).
 */
package com.mathworks.comparisons.compare;

import com.google.common.util.concurrent.ListenableFuture;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.util.Disposable;

public interface Comparison<R> extends Disposable {
    ListenableFuture<R> getResult();

    ComparisonType getType();

    @Override
    void dispose();
}
