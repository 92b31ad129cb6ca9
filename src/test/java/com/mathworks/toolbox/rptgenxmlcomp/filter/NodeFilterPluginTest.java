package com.mathworks.toolbox.rptgenxmlcomp.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.ImmutableDiffResult;
import com.mathworks.comparisons.difference.ArrayBackedDifferenceSet;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.definitions.string.UserVisibleStringFilterDefinition;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.LightweightParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightBasicParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Report filters over the parameter rows of a node: by definition, by search string, hidden rows. */
class NodeFilterPluginTest {

    private static LightweightParameterDiff diff(String name, String left, String right, boolean visible) {
        Map<Side, LightweightParameter> snippets = new EnumMap<>(Side.class);
        snippets.put(Side.LEFT, new LightweightBasicParameter(name, left, false, visible));
        snippets.put(Side.RIGHT, new LightweightBasicParameter(name, right, false, visible));
        return new LightweightParameterDiff(null, null, null, snippets, !left.equals(right));
    }

    private static boolean shown(Collection<DiffComparisonFilter<LightweightParameterDiff, Comparison<DiffResult<LightweightParameter, LightweightParameterDiff>>>> filters,
                                 LightweightParameterDiff difference) {
        for (DiffComparisonFilter<LightweightParameterDiff, ?> filter : filters) {
            if (!filter.include(difference)) {
                return false;
            }
        }
        return true;
    }

    @Test
    void hidesRowsByDefinitionSearchStringAndVisibility() {
        LightweightParameterDiff unit = diff("unit", "rpm", "rps", true);
        LightweightParameterDiff speed = diff("speed", "1200", "1500", true);
        LightweightParameterDiff internal = diff("sid", "7", "8", false);
        List<LightweightParameterDiff> differences = Arrays.asList(unit, speed, internal);
        DiffResult<LightweightParameter, LightweightParameterDiff> result = new ImmutableDiffResult<>(
                new ArrayBackedDifferenceSet<>(differences), null, Collections.emptyMap(), null);
        Comparison<DiffResult<LightweightParameter, LightweightParameterDiff>> comparison =
                new Comparison<DiffResult<LightweightParameter, LightweightParameterDiff>>() {
                    @Override
                    public ListenableFuture<DiffResult<LightweightParameter, LightweightParameterDiff>> getResult() {
                        return Futures.immediateFuture(result);
                    }

                    @Override
                    public ComparisonType getType() {
                        return null;
                    }

                    @Override
                    public void dispose() {
                    }
                };

        var plugin = DefaultNodeComparisonFilterPlugin.<LightweightParameterDiff>forTwoWayNodes();
        FilterDefinition byName = new ParameterFilterDefinition.Builder().nameEquals("unit").build();
        var filters = plugin.createFilters(comparison, Collections.singletonList(byName));
        assertEquals(1, filters.size());
        assertFalse(shown(filters, unit));
        assertTrue(shown(filters, speed));

        filters = plugin.createFilters(comparison, Collections.<FilterDefinition>singletonList(
                new UserVisibleStringFilterDefinition("search", "150")));
        assertFalse(shown(filters, speed));
        assertTrue(shown(filters, unit));

        FilterDefinition hidden = () -> "HiddenContentDef";
        filters = plugin.createFilters(comparison, Collections.singletonList(hidden));
        assertFalse(shown(filters, internal));
        assertTrue(shown(filters, unit));
    }

    private static com.mathworks.comparisons.filter.FilterDefinition filter(String id) {
        return new com.mathworks.comparisons.filter.FilterDefinition() {
            @Override
            public String getID() {
                return id;
            }

            @Override
            public String getName() {
                return id;
            }
        };
    }

    /** Filter states compare by the filters they hold, whichever side is asked, and equal states hash alike. */
    @Test
    void filterStatesEqualOnlyWithTheSameFilters() {
        com.mathworks.comparisons.filter.FilterDefinition comments = filter("Comments");
        com.mathworks.comparisons.filter.FilterDefinition lines = filter("Lines");
        XMLCompFilterState empty = new XMLCompFilterState();
        XMLCompFilterState both = new XMLCompFilterState();
        both.addElementFilter(comments);
        both.addElementFilter(lines);
        assertNotEquals(both, empty);
        assertNotEquals(empty, both);

        XMLCompFilterState reversed = new XMLCompFilterState();
        reversed.addElementFilter(lines);
        reversed.addElementFilter(comments);
        assertEquals(both, reversed);
        assertEquals(both.hashCode(), reversed.hashCode());
    }
}
