/*
 * Turns a node hierarchy into a flat JSON array with one object per non-root node, holding its id,
 * its label and, below the first level, its parent's id. jsonify walks the tree with
 * HierarchicalNodeChildLocator, gathers an entry for each parent and child pair, then writes them
 * all through JsonArray.
 */
package com.mathworks.toolbox.cmlinkutils.web.hierarchy;

import com.mathworks.toolbox.cmlinkutils.web.json.JsonArray;
import com.mathworks.toolbox.cmlinkutils.web.json.Jsonifable;
import com.mathworks.toolbox.cmlinkutils.web.json.MapBackedJsonifable;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.TreeTraversalWithParent;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;

public class HierarchicalNodeTreeJsonifable<E extends Exception> implements Jsonifable {
    private final HierarchicalNode<?, E> fRootNode;
    private final ExceptionHandler fExceptionHandler;

    public HierarchicalNodeTreeJsonifable(HierarchicalNode<?, E> node, ExceptionHandler exceptionHandler) {
        fRootNode = node;
        fExceptionHandler = exceptionHandler;
    }

    @Override
    public String jsonify() {
        final Collection<Jsonifable> jsonifables = new ArrayList<>();
        try {
            // Any exception from the walk goes to the handler, and the entries gathered so far are
            // still written, so a failure yields a partial array rather than an error.
            TreeTraversalWithParent.traverse(fRootNode, new HierarchicalNodeChildLocator<E>(),
                    new TreeTraversalWithParent.ParentalVisitor <HierarchicalNode<?, E>, E>() {
                @Override
                public void visit(HierarchicalNode<?, E> parent, HierarchicalNode<?, E> current) throws E {
                    // The root arrives with no parent and gets no entry of its own.
                    if (parent != null) {
                        jsonifables.add(new HierarchicalNodeJsonifable(parent, current));
                    }
                }
            });
        } catch (Exception e) {
            fExceptionHandler.handle(e);
        }
        return new JsonArray(jsonifables).jsonify();
    }

    /**
     * Ids come from the UUID of the node's contents, the same value the server passes for the
     * root.
     */
    private String getUUID(HierarchicalNode<?, E> node) {
        return node.getContents().getUUID();
    }

    private class HierarchicalNodeJsonifable extends MapBackedJsonifable {
        private HierarchicalNodeJsonifable(HierarchicalNode<?, E> parent, HierarchicalNode<?, E> current) {
            addProperty("id", getUUID(current));
            addProperty("label", current.getName());
            // Don't include the parent if it is the root
            if (parent != fRootNode) {
                addProperty("parent", getUUID(parent));
            }
        }
    }
}
