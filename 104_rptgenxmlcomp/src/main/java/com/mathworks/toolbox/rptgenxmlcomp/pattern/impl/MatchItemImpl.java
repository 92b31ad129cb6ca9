/*
 * Base for weighted scoring items: it holds a fixed weight and a compare function that subclasses
 * use when scoring, and clearCache and dispose forward to that function.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.MatchItem;

/**
 * base class for an item to match against and score
 */
public abstract class MatchItemImpl<T> implements MatchItem
{
    private final double fWeight;
    /**
     * Stays null until setCompareFunction is called, so clearCache, dispose and subclass scoring
     * all need it set first.
     */
    private CompareFunction<T> fCompareFunction = null;

    protected MatchItemImpl(final double weight) {
        fWeight = weight;
    }

    public void clearCache() {
        getCompareFunction().clearCache();
    }


    public void dispose() {
        getCompareFunction().dispose();
    }

    public void setCompareFunction(final CompareFunction<T> compareFunction) {
        fCompareFunction = compareFunction;
    }

    protected CompareFunction<T> getCompareFunction() {
        return fCompareFunction;
    }

    protected double getWeight() {
        return fWeight;
    }
}
