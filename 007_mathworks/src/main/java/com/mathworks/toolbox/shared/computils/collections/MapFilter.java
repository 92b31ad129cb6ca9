/*
 * Adapts an entry test into a transformer: accepted entries pass through unchanged, rejected ones
 * become null.
 */
package com.mathworks.toolbox.shared.computils.collections;

import java.util.Map;

public abstract class MapFilter<S, T, E extends Exception> implements Transformer<Map.Entry<S, T>, Map.Entry<S, T>, E>
{
    public abstract boolean accept(Map.Entry<S, T> data);

    @Override
    public Map.Entry<S, T> transform(Map.Entry<S, T> item) throws E {
        // MapTransformer skips null results, so rejected entries are left out of its output map.
        return accept(item) ? item : null;
    }
}
