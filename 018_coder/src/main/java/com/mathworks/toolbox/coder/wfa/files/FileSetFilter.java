package com.mathworks.toolbox.coder.wfa.files;

/**
 * Filter for {@link FileScopedNode} instances which, unlike a plain predicate, also receives
 * a <em>context</em> describing which nodes are being tested.
 */
public interface FileSetFilter {

    /**
     * Marker interface.
     */
    interface FilterContext {
    }

    /**
     * @param node    the node to test
     * @param context description of the filtering being performed
     * @return true if the node is accepted by this filter
     */
    boolean acceptNode(final FileScopedNode node, final FilterContext context);
}
