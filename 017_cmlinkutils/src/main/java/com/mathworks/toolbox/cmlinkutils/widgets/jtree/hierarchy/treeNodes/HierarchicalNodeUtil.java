/*
 * Static helper that pulls the contents out of the nodes whose declared type is exactly the
 * requested class.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;

public class HierarchicalNodeUtil {
    private HierarchicalNodeUtil(){}

    public static <T extends Unique,E extends Exception> 
        Collection<T> extractData(final Collection<HierarchicalNode<?,E>> nodes, final Class<T> type) {

        final Collection<T> contents = new ArrayList<T>();

        for(HierarchicalNode<?,E> node : nodes){
            // Exact class match: a node whose getType is a subclass of type is skipped, e.g.
            // asking for Unique.class ignores nodes typed as UniqueContainer.
            if(node.getType().equals(type)){
                contents.add((T) node.getContents());
            }
        }
        return contents;
    }

}
