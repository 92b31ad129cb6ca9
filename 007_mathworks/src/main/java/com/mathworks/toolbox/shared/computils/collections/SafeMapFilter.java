package com.mathworks.toolbox.shared.computils.collections;

import java.util.Map;

//Filter for map entries; entries that are not accepted are transformed to null
public abstract class SafeMapFilter<S, T> implements SafeTransformer<Map.Entry<S, T>, Map.Entry<S, T>>
{
    public abstract boolean accept(Map.Entry<S, T> data);

    @Override
    public Map.Entry<S, T> transform(Map.Entry<S, T> item) {
        // Returning null is what makes MapTransformer omit the entry. Accepted entries are passed
        // through unchanged.
        return accept(item) ? item : null;
    }
}
