package com.mathworks.wizard.ui;

/**
 * A component that says itself whether keyboard focus passes over it.
 */
public interface OverridesFocusTraversalRules {

    boolean alwaysSkipFocusTraversal();
}
