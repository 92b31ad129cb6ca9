package com.mathworks.toolbox.shared.computils.filtering.filterbuilding;

/**
 * Used as the context type argument for filters that ignore their context; it carries no state.
 */
public class NullFilterContext
{
    // A null filter context for filters that need no context.
}
