/*
 * Picks one of three TreeTraversalImpl subclasses for a TreeTraversalType, giving each the same
 * document traversal, root, whatToShow mask and node filter. The returned traversal already points
 * at its first node, so callers read getCurrentNode, then call goToNextNode, until getCurrentNode
 * returns null.
 */
package com.mathworks.toolbox.rptgenxmlcomp.dom.traversal;

import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl.TreeTraversalBreadthFirst;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl.TreeTraversalImpl;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl.TreeTraversalPostOrderIterative;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl.TreeTraversalPreOrderIterative;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A register of {@link TreeTraversal} implementations.
 */
public class TreeTraversalRegister {

    /**
     * A null typeArg makes the switch throw NullPointerException; a null document traversal or
     * root is rejected by the TreeTraversalImpl constructor.
     */
    public static TreeTraversal getInstance(TreeTraversalType typeArg, final DocumentTraversal documentTraversalArg, 
                                            final Node rootArg, final int whatToShowArg, final NodeFilter nodeFilterArg) {
        // Typed as the shared base class so every branch can assign to it and one return serves
        // all.
        TreeTraversalImpl treeTraversal;

        switch (typeArg) {
            case PREORDER :
                treeTraversal = new TreeTraversalPreOrderIterative(documentTraversalArg, rootArg, whatToShowArg, nodeFilterArg);
                break;
            case POSTORDER :
                treeTraversal =  new TreeTraversalPostOrderIterative(documentTraversalArg, rootArg, whatToShowArg, nodeFilterArg);
                break;
            case BREADTHFIRST : 
                treeTraversal =  new TreeTraversalBreadthFirst(documentTraversalArg, rootArg, whatToShowArg, nodeFilterArg);
                break;
            // All three current enum constants are handled above, so this is reached only if a
            // constant is added without a branch here.
            default :
                // Not implemented - throw an unsupported operation exception
                throw new UnsupportedOperationException();
        }

        return treeTraversal;
    }
    
    /**
     * Private so the class is used only through its static factory method.
     */
    private TreeTraversalRegister() {
        // Unused.
    }
}
