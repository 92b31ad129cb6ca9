package com.mathworks.toolbox.cmlinkutils.filtering.filterbuilding;

/**
 * Empty context type for filters that need no context.
 */
public class NullFilterContext {
}
