package com.jidesoft.filter;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.filter.AbstractFilter, which no registry serves
 * (jide-oss on Maven Central lacks the filter package). Called members only, written from the project
 * tool's file selection tree: a filter answers whether a value is hidden.
 */
public abstract class AbstractFilter {

    /** True when the value is filtered out (hidden). */
    public abstract boolean isValueFiltered(Object value);
}
