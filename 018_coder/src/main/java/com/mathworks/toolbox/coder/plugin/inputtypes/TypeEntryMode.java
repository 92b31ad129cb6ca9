/*
 * Lists the ways an argument's type can be entered, each carrying two flags: whether the mode is
 * constant and whether it supports an initial value.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

enum TypeEntryMode {
    TYPE, EXAMPLE,
    CONSTANT(true, false), INITIAL_VALUE(false, true), GLOBAL_CONSTANT(true, true),
    UNKNOWN;

    private final boolean fConstant;
    private final boolean fSupportsInitialValue;

    TypeEntryMode(final boolean isConstant, final boolean supportsInitialValue) {
        fConstant = isConstant;
        fSupportsInitialValue = supportsInitialValue;
    }
    /**
     * TYPE, EXAMPLE and UNKNOWN use this constructor, so both of their flags are false.
     */
    TypeEntryMode() { this(false, false); }

    final boolean isConstant() { return fConstant; }
    final boolean isSupportsInitialValue() { return fSupportsInitialValue; }
}
