/*
 * Stand-in for the host review view's JSON of a name-value sub-comparison
 * (com.mathworks.comparisons.review.json.NameValueJsonSubViewFactory): how a snippet shows and its
 * ID; nothing here asks it for JSON.
 */
package com.mathworks.comparisons.review.json;

import com.mathworks.comparisons.gui.hierarchical.param.NameValuePair;

import java.util.function.Function;

public class NameValueJsonSubViewFactory<S> {
    public NameValueJsonSubViewFactory(Function<S, NameValuePair> displayValue, Function<S, String> toID) {
    }
}
