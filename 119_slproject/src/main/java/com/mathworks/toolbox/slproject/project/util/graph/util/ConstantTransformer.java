/*
 * Transformer that ignores its input and returns the single value given at construction.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

import org.apache.commons.collections15.Transformer;

public class ConstantTransformer<I, O> implements Transformer<I, O> {

    private final O fOutput;

    public ConstantTransformer(final O output) {
        this.fOutput = output;
    }

    @Override
    public O transform(final I v) {
        return this.fOutput;
    }
}
