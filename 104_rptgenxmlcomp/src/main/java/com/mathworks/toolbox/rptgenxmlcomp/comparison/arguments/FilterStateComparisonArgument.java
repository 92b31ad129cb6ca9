/*
 * Carries a map from names to enabled flags as the FILTER_STATE argument.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FilterStateComparisonArgument implements ComparisonArgument<HashMap<String, Boolean>>
{
    private final Map<String, Boolean> fEnabledStateMap;

    /**
     * The map is copied into a ConcurrentHashMap, so later changes to the caller's map are not
     * seen; a null key or value makes that copy throw NullPointerException.
     */
    public FilterStateComparisonArgument(final Map<String, Boolean> enabledStates)
    {
        fEnabledStateMap = new ConcurrentHashMap<>(enabledStates);
    }

    @Override
    public ComparisonArgumentType getType()
    {
        return ComparisonArgumentType.FILTER_STATE;
    }

    @Override
    public HashMap<String, Boolean> getValue()
    {
        return new HashMap<>(fEnabledStateMap);
    }
}
