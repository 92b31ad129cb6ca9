/*
 * Compares two non-null values with their own equals method, scoring a match as 1 and a mismatch
 * as 0.
 */
package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.impl;

import com.mathworks.comparisons.algorithms.CompareFunction;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Performs a simple equals operation.
 */
public class ObjectEquals<T> implements CompareFunction<T> {

    public ObjectEquals(Object... args) {
        // intentional no-op
    }

    @Override
    public boolean equals(T left, T right) {
        Validate.notNull(left);
        Validate.notNull(right);
        return left.equals(right);
    }

    @Override
    public double score(T left, T right) {
        // Because score goes through equals, it also rejects null arguments through
        // Validate.notNull.
        return this.equals(left, right) ? 1 : 0;
    }

    /**
     * No state is cached, so the cache and dispose hooks have nothing to do.
     */
    @Override
    public void removeFromCache(List<T> invalidationClosure) {

    }

    @Override
    public void clearCache() {

    }

    @Override
    public void dispose() {

    }
}
