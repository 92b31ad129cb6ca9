/*
 * A SafeTransformer from any type into a Jsonifable value.
 */
package com.mathworks.toolbox.cmlinkutils.web.json;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

public interface JsonifableTransformer<T> extends SafeTransformer<T, Jsonifable> { }
