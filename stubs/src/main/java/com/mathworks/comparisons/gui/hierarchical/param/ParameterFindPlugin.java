/*
 * Stand-in for the host comparison tool's find within a parameter sub-comparison
 * (com.mathworks.comparisons.gui.hierarchical.param.ParameterFindPlugin): the differences whose
 * parameter name or value on a side holds the text looked for, each a place of one segment.
 */
package com.mathworks.comparisons.gui.hierarchical.param;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyNavigable;
import com.mathworks.comparisons.gui.hierarchical.find.FindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.FindPlugin;
import com.mathworks.comparisons.gui.hierarchical.find.ImmutableLocation;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.find.Navigable;
import com.mathworks.comparisons.gui.hierarchical.find.NavigableListAdapter;
import com.mathworks.comparisons.gui.hierarchical.find.StringFindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.StringFindUtils;
import com.mathworks.comparisons.util.ChangeNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ParameterFindPlugin<S> implements FindPlugin<Comparison<? extends DiffResult<S, ? extends Difference<S>>>> {
    private final Function<S, NameValuePair> fDisplayValue;

    public ParameterFindPlugin(Function<S, NameValuePair> displayValue) {
        fDisplayValue = displayValue;
    }

    @Override
    public Navigable<LocationPath> create(Comparison<? extends DiffResult<S, ? extends Difference<S>>> comparison,
            ChangeNotifier<FindCriteria> criteria) {
        if (!(criteria.get() instanceof StringFindCriteria)) {
            return new EmptyNavigable<>();
        }
        StringFindCriteria text = (StringFindCriteria) criteria.get();
        List<LocationPath> places = new ArrayList<>();
        for (Difference<S> difference : ComparisonUtils.getResultOrEmpty(comparison).getDifferences()) {
            for (S parameter : difference.getSnippets()) {
                NameValuePair shown = parameter == null ? null : fDisplayValue.apply(parameter);
                if (shown != null && (StringFindUtils.isMatchFoundInString(shown.getName(), text)
                        || StringFindUtils.isMatchFoundInString(shown.getValue(), text))) {
                    places.add(new ImmutableLocation(difference));
                    break;
                }
            }
        }
        return NavigableListAdapter.fromByListIndex(places);
    }
}
