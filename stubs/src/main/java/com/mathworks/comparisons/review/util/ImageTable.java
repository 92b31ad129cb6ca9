/*
 * Stand-in for the host review view's images of a diff's snippets
 * (com.mathworks.comparisons.review.util.ImageTable): they are freed once the JSON is written.
 */
package com.mathworks.comparisons.review.util;

import com.mathworks.util.Disposable;

public interface ImageTable<S> extends Disposable {
}
