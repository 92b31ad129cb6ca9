/*
 * Stand-in for the host review view's plug-in that writes a comparison as JSON
 * (com.mathworks.comparisons.review.json.JsonViewPlugin).
 */
package com.mathworks.comparisons.review.json;

import com.mathworks.comparisons.compare.ComparisonData;

public interface JsonViewPlugin {
    /** The JSON of the comparison of the data's items. */
    String createJson(ComparisonData comparisonData);
}
