/*
 * Stand-in for the host review view's writer of a diff as JSON
 * (com.mathworks.comparisons.review.json.JsonTreeWalker). It walks the difference hierarchy from
 * its roots; each difference is an object with the names of its left and right snippets, the IDs
 * of the view filters that hide it, its state (SAME, INSERTED, DELETED, MODIFIED) and its children.
 */
package com.mathworks.comparisons.review.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.review.util.JsonInformation;

import java.util.Map;

public final class JsonTreeWalker {
    private JsonTreeWalker() {
    }

    public static <S> String generateJson(JsonInformation information, DiffResult<S, TwoSourceDifference<S>> result,
            Map<FilterDefinition, DiffComparisonFilter<TwoSourceDifference<S>, Comparison<?>>> filters) {
        HierarchicalSideGraphModel<TwoSourceDifference<S>> model = result.getDifferenceGraphModel();
        JsonArray roots = new JsonArray();
        for (TwoSourceDifference<S> root : model.getRoots()) {
            roots.add(walk(information, model, root, filters));
        }
        JsonObject json = new JsonObject();
        json.addProperty("identical", roots.size() == 0);
        json.add("differences", roots);
        return json.toString();
    }

    private static <S> JsonObject walk(JsonInformation information, HierarchicalSideGraphModel<TwoSourceDifference<S>> model,
            TwoSourceDifference<S> difference,
            Map<FilterDefinition, DiffComparisonFilter<TwoSourceDifference<S>, Comparison<?>>> filters) {
        JsonObject json = new JsonObject();
        addName(json, "left", information, difference.getLeftSnippet());
        addName(json, "right", information, difference.getRightSnippet());
        JsonArray hiddenBy = new JsonArray();
        for (Map.Entry<FilterDefinition, DiffComparisonFilter<TwoSourceDifference<S>, Comparison<?>>> filter : filters.entrySet()) {
            if (!filter.getValue().include(difference)) {
                hiddenBy.add(filter.getKey().getID());
            }
        }
        json.add("hiddenBy", hiddenBy);
        json.addProperty("state", TwoSourceDifferenceState.fromDifference(difference).name());
        JsonArray children = new JsonArray();
        for (TwoSourceDifference<S> child : model.getChildren(difference)) {
            children.add(walk(information, model, child, filters));
        }
        json.add("children", children);
        return json;
    }

    private static void addName(JsonObject json, String side, JsonInformation information, Object snippet) {
        if (snippet != null) {
            json.addProperty(side, information.getName(snippet));
        }
    }
}
