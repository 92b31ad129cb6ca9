/*
 * Stand-in for the host review view's maker of a diff's images
 * (com.mathworks.comparisons.review.util.ImageMapper).
 */
package com.mathworks.comparisons.review.util;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;

public interface ImageMapper<S> {
    ImageTable<S> getImages(DiffResult<S, TwoSourceDifference<S>> result);
}
