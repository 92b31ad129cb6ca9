package com.mathworks.toolbox.coder.target;

/**
 * Types of function callbacks supported by a CoderTarget node.
 */
public enum CallbackType
{
    /** Callback executed when the parameter value changes (user-invoked). */
    CHANGE,

    /** Callback to initialize the value of the parameter (auto-invoked). */
    INITIAL_VALUE,

    /** Auxiliary callback for parameter properties. */
    AUXILIARY
}
