/*
 * Finds the identifier nodes of a parsed M-code tree that name variables with shared scope,
 * meaning nested-function, persistent or global variables. One overload takes the document and
 * looks up its tree, then calls the other, which filters the tree's ID nodes.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.util.Predicate;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Attribute;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.util.Collection;

import org.netbeans.editor.BaseDocument;

public class NonlocalVariableUtils {

    private NonlocalVariableUtils() {}

    /**
     * Find any variables that have shared scope through nesting or persistence or
     * globalness.
     */
    public static Collection<Node> findNonLocalVariables(BaseDocument doc) {
        // The document's current tree is used, so the result reflects the last parse.
        MTree mTree = MDocumentUtils.getMTree(doc);
        return findNonLocalVariables(mTree);
    }

    public static Collection<Node> findNonLocalVariables(MTree mTree) {
        return MTreeUtils.getNodesOfTypeMatchingCondition(mTree, NodeType.ID, new Predicate<Node>() {
            public boolean accept(Node node) {
                // An ID node qualifies only if its attribute is VARIABLE and at least one of the
                // three shared-scope flags is set.
                return node.getAttribute() == Attribute.VARIABLE &&
                        (node.isUsedCrossFunctions() || node.isPersistent() || node.isGlobal());
            }
        });
    }

}
