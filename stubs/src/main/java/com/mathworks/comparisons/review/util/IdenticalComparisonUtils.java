/*
 * Stand-in for the host review view's check for identical items
 * (com.mathworks.comparisons.review.util.IdenticalComparisonUtils): byte for byte, and the JSON of a
 * diff without differences.
 */
package com.mathworks.comparisons.review.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.source.ComparisonSource;

import java.io.IOException;
import java.util.List;

public final class IdenticalComparisonUtils {
    private IdenticalComparisonUtils() {
    }

    public static boolean areFilesIdentical(List<ComparisonSource> sources) throws ComparisonException {
        try {
            return BinaryComparison.compare(sources);
        } catch (IOException e) {
            throw new ComparisonException(e);
        }
    }

    public static String getIdenticalResultReport() {
        JsonObject json = new JsonObject();
        json.addProperty("identical", true);
        json.add("differences", new JsonArray());
        return json.toString();
    }
}
