package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.mcode.MTree.Attribute;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

/**
 * Static checks on MTree nodes: whether an identifier is being assigned, and whether a variable is
 * global, persistent or used across functions.
 */
public class VariableUtils {

    public static boolean isAssignment(Node varNode) {
        var isVariable = isNodeOfTypeID(varNode);
        // The ID test runs first because the helpers assert ID-like input and walk parents. The
        // remaining forms are tried in order, and the first match decides.
        var isAssignment = isVariable && (isEqualsAssignment(varNode)
                || isEqualsSubscriptAssignment(varNode) ||
                isFunctionOrInputOutputVariable(varNode) ||
                isForAssignment(varNode) ||
                isCatchAssignment(varNode)
        );

        return isAssignment;
    }

    private static boolean isNodeOfTypeID(Node varNode) {
        return varNode.getType() == NodeType.ID;
    }

    private static boolean isEqualsAssignment(Node varNode) {
        // if the parent of the ID node (possibly several levels up) is "equals", then the left child must be
        // "varNode". If a node type other than the ones walked through below is encountered before an
        // "equals" node type, we infer it is not an assignment.
        Node current = varNode;
        // A SUBSCR start is allowed because isEqualsSubscriptAssignment calls this method with the
        // subscript node.
        assert current.getType() == NodeType.ID || current.getType() == NodeType.SUBSCR;
        while (true) {
            assert current.getType() == NodeType.ID ||
                    current.getType() == NodeType.LEFT_BRACKET ||
                    current.getType() == NodeType.SUBSCR ||
                    current.getType() == NodeType.CELL ||
                    current.getType() == NodeType.DOT ||
                    current.getType() == NodeType.DOT_LEFT_PAREN ||
                    current.getType() == NodeType.NOT;
            Node parent = current.getParent();
            assert parent != null;

            if (parent.getType() == NodeType.EQUALS) {
                // Only the left side of "=" counts. An ID reached from the right-hand side is a
                // read, so this returns false.
                return current == parent.getLeft();
            } else if (parent.getType() == NodeType.ID ||
                    parent.getType() == NodeType.LEFT_BRACKET ||
                    parent.getType() == NodeType.CELL ||
                    parent.getType() == NodeType.DOT ||
                    parent.getType() == NodeType.DOT_LEFT_PAREN ||
                    parent.getType() == NodeType.NOT) {
                current = parent;
            } else {
                return false;
            }
        }
    }

    private static boolean isEqualsSubscriptAssignment(Node varNode) {
        // test subscript assignment:  x(10)=10;
        // subscript assignment being a special case.
        Node parent = varNode.getParent();
        assert parent != null;
        boolean isSubscript = parent.getType() == NodeType.SUBSCR;
        // Only the ID numbered directly after its SUBSCR parent qualifies. The subscript's other
        // children are not treated as assigned.
        boolean isNextIndex = varNode.getIndex() == parent.getIndex() + 1;
        boolean ret = isSubscript && isNextIndex && isEqualsAssignment(parent);
        return ret;
    }

    private static boolean isFunctionOrInputOutputVariable(Node varNode) {
        // walk up through "etc", "id" and "not" nodes; if a function node is reached, the variable
        // is the name of the function or an input/output variable.
        // varNode is assumed to be of "id" type
        Node next = varNode;
        while (true) {
            Node parent = next.getParent();
            assert parent != null;
            if (parent.getType() == NodeType.ETC ||
                    parent.getType() == NodeType.ID ||
                    parent.getType() == NodeType.NOT) {
                next = parent;
            } else if (parent.getType() == NodeType.FUNCTION) {
                break;
            } else
                return false;
        }
        return true;
    }

    private static boolean isForAssignment(Node varNode) {
        // varNode is assumed to be of "ID" or "etc" type
        // this is what we are looking for -- A node of ID or etc type, directly or indirectly
        // (through "etc" nodes) children of the FOR node.

        Node next = varNode;
        while (true) {
            // An ETC start is accepted because the walk climbs through ETC nodes.
            assert next.getType() == NodeType.ETC || next.getType() == NodeType.ID;
            Node parent = next.getParent();
            assert parent != null;
            // The FOR must be reached directly or through ETC nodes only. Any other parent type
            // ends the walk with false.
            if (parent.getType() == NodeType.FOR) {
                return true;
            } else if (parent.getType() == NodeType.ETC) {
                next = parent;
                continue;
            } else {
                return false;
            }
        }
    }

    private static boolean isCatchAssignment(Node varNode) {
        // varNode is assumed to be of "ID" type
        Node parent = varNode.getParent();
        assert parent != null;
        // Only a direct CATCH parent counts. An ID nested deeper under catch returns false.
        boolean isCatchParent = parent.getType() == NodeType.CATCH;
        return isCatchParent;
    }

    /**
     * Nodes without the VARIABLE attribute always give false, whatever their flags hold. The same
     * rule applies to the three methods below.
     */
    public static boolean isNonlocal(Node node) {
        if (node.getAttribute() != Attribute.VARIABLE)
            return false;
        return node.isUsedCrossFunctions() || node.isPersistent() || node.isGlobal();
    }

    public static boolean isGlobal(Node node) {
        if (node.getAttribute() != Attribute.VARIABLE)
            return false;
        return node.isGlobal();
    }

    public static boolean isPersistent(Node node) {
        if (node.getAttribute() != Attribute.VARIABLE)
            return false;
        return node.isPersistent();
    }

    public static boolean isUsedAcrossFunctions(Node node) {
        if (node.getAttribute() != Attribute.VARIABLE)
            return false;
        return node.isUsedCrossFunctions();
    }
}
