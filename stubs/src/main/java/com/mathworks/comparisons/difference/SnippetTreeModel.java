/*
 * Stand-in for the host comparison tool's tree of snippets (com.mathworks.comparisons.difference.SnippetTreeModel).
 */
package com.mathworks.comparisons.difference;

public interface SnippetTreeModel<S> {
    Iterable<S> getChildren(S snippet);
}
