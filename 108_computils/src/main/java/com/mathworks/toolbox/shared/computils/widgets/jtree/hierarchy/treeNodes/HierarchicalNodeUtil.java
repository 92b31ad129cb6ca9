/*
 * Collects the contents of nodes whose getType is exactly a given class, keeping input order.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;

public class HierarchicalNodeUtil {
    private HierarchicalNodeUtil(){

    }

    public static <T extends Unique,E extends Exception> Collection<T> extractData(final Collection<HierarchicalNode<?,E>> nodes, final Class<T> type) {
        final Collection<T> tickets = new ArrayList<T>();
        for(final HierarchicalNode<?,E> node : nodes){
            // Exact class equality, so nodes typed as a subclass of type are skipped; the cast
            // relies on a node's getType matching its contents type.
            if(node.getType().equals(type)){
                tickets.add((T) node.getContents());
            }
        }
        return tickets;
    }
}
