/*
 * Static helpers over MTree nodes, which link through left, right and next pointers and end every
 * list at the shared NULL_NODE. They walk trees in preorder, step through if/elseif/else chains,
 * and gather the names visible at one level. Nodes carry 1-based line and column values that
 * getPosition, getMinimumPosition and getMaximumPosition turn into document offsets.
 * positionInsideNode compares an offset against those spans, and getPathToPosition and
 * getNodeAtPosition use it to descend from the root to the nodes around that offset. Other helpers
 * match ID nodes by symbol table index, filter by type, and print a tree for debugging.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class MTreeUtils
{
    private MTreeUtils()
    {
    }

    /**
     * Call the given visitor on each node of the tree, in preorder.
     */
    public static void visit(final MTree tree, final Visitor<Node> visitor)
    {
        Validate.notNull(tree, "'tree' cannot be null");
        Validate.notNull(visitor, "'visitor' cannot be null");
        // Starting from the root's chain, not the root alone, visits every top-level statement and
        // its descendants.
        doVisit(tree.getRoot(), visitor);
    }

    /**
     * Call the given visitor on each node of the tree, in preorder.
     */
    public static void visit(final Node node, final Visitor<Node> visitor)
    {
        Validate.notNull(node, "'node' cannot be null");
        Validate.notNull(visitor, "'visitor' cannot be null");
        visitor.visit(node);
        // The order is the node, then all of its left list, then all of its right list. Recursion
        // depth grows with nesting.
        doVisit(node.getLeft(), visitor);
        doVisit(node.getRight(), visitor);
    }

    private static void doVisit(final Node headNode, final Visitor<Node> visitor)
    {
        Node loop = headNode;
        // NULL_NODE is a shared sentinel compared by identity, so an empty child list visits
        // nothing.
        while (loop != MTree.NULL_NODE) {
            visit(loop, visitor);
            loop = loop.getNext();
        }
    }

    // Returns the node representing the condition of this if block.
    public static Node getIfConditionNode(final Node node)
    {
        return getIfheadNode(node).getLeft();
    }

    // Returns the node representing the body of this if block.
    public static Node getIfBodyNode(final Node node)
    {
        return getIfheadNode(node).getRight();
    }

    // Returns the next else node after this if node
    public static Node getElseNodeFromIf(final Node node)
    {
        return getNextElse(getIfheadNode(node));
    }

    // Returns the next else node after this else node
    public static Node getElseNodeFromElse(final Node node)
    {
        // Any other type, including IF, is rejected with IllegalArgumentException, the same
        // exception Validate.isTrue throws in getIfheadNode.
        if (!node.getType().equals(NodeType.ELSE) && !node.getType().equals(NodeType.ELSEIF)) {
            throw new IllegalArgumentException("Node '" + node + "' is not of type ELSE or ELSEIF.");
        }
        return getNextElse(node);
    }

    // Returns the next else node after this node
    private static Node getNextElse(final Node node)
    {
        final Node next = node.getNext();

        // This is checked only when assertions are on; otherwise the next node is returned
        // whatever its type.
        assert next == MTree.NULL_NODE || next.getType().equals(NodeType.ELSE)
               || next.getType().equals(NodeType.ELSEIF) : "The next node from an if should be null, else, or elseif";

        return next;
    }

    // Returns the node representing the IFHEAD.
    public static Node getIfheadNode(final Node node)
    {
        Validate.isTrue(isType(node, NodeType.IF), "Node '" + node + "' is not of type IF.");

        // An IF keeps its first branch in an IFHEAD left child, whose left is the condition and
        // whose right is the body. Later branches follow the IFHEAD through getNext.
        final Node ifhead = node.getLeft();
        assert isType(ifhead, NodeType.IFHEAD) : "Left child of IF should be IFHEAD";
        return ifhead;
    }

    // Returns true if both nodes have the same innermost enclosing function.
    private static boolean inFunctionOfInnermost(final Node node, final Node ancestor)
    {
        // The comparison is by identity, so two nodes outside any function both resolve to
        // NULL_NODE and count as sharing one.
        return getFunctionForNode(node) == getFunctionForNode(ancestor);
    }

    // Returns the innermost function containing the node (found via getTrueParent),
    // or MTree.NULL_NODE if there is none.
    private static Node getFunctionForNode(final Node node)
    {
        Node current = node;

        // A FUNCTION node passed in is its own result. Climbing stops at the sentinel above the
        // top level.
        while (current != MTree.NULL_NODE && !isType(current, NodeType.FUNCTION)) {
            current = current.getTrueParent();
        }

        return current;
    }

    private static void addInsAndOuts(final List<Node> list, final Node function)
    {
        // Inputs are listed before outputs, each in the order the node returns them.
        for (final Node x : function.getInputArguments()) {
            list.add(x);
        }

        for (final Node x : function.getOutputArguments()) {
            list.add(x);
        }

    }

    /**
     * Collects the name and variable nodes visible from thisFunction across the given sibling
     * nodes into list. position and doc are read only when runningBackwards is set.
     */
    private static void addFunctionsAndVarsAtThisLevel(final int position, final List<Node> list, final List<Node> nodes, final boolean runningBackwards, final Node thisFunction, final BaseDocument doc)
    {
        for (final Node node : nodes) {
            // A classdef contributes only its name; nothing inside it is scanned.
            if (isType(node, NodeType.CLASSDEF)) {
                final Node className = getClassNameNode(node);
                if (className != null) {
                    list.add(className);
                }
                continue;
            }

            List<Node> nodesNeccessaryForScope = node.getSubtree();

            if (isType(node, NodeType.FUNCTION)) {
                // For a function other than the current one, only the node itself is scanned. Its
                // variables therefore stay out, and only its name is added below.
                if (node != thisFunction) {
                    nodesNeccessaryForScope = Arrays.asList(node);
                }
                final Node functionBody = node.getBody();

                addFunctionNameNode(list, node);
                // Functions nested in this body have their subtrees removed from the scan, so
                // their variables are excluded. Only inside the current function are the nested
                // function names added as well.
                final List<Node> functions = find(functionBody.getListOfNextNodes(), NodeType.FUNCTION);
                for (final Node f : functions) {
                    if (f != node) {
                        nodesNeccessaryForScope.removeAll(f.getSubtree());
                    }
                    if (node == thisFunction) {
                        addFunctionNameNode(list, f);
                    }
                }
            }

            for (final Node subtreeNode : nodesNeccessaryForScope) {
                // When running backwards, only variables starting before position count. With
                // position 40, a variable at offset 38 is kept and one at 40 is not.
                if (isVarOrGlobal(subtreeNode) && (!runningBackwards || isBefore(subtreeNode, position, doc))) {
                    list.add(subtreeNode);
                }
            }

        }
    }

    private static void addFunctionNameNode(final List<Node> list, final Node function)
    {
        if (function.getFunctionName().getAttribute() != MTree.Attribute.METHOD) {
            list.add(function.getFunctionName());
        }
    }

    private static boolean isBefore(final Node node, final int position, final BaseDocument document)
    {
        final int nodePosition = getPosition(node, document);
        return nodePosition < position;
    }

    public static int getPosition(final Node node, final BaseDocument doc)
    {
        return convertBytePositionToStringPosition(doc, node.getStartLine() - 1, node.getStartColumn() - 1);
    }

    public static int getMinimumPosition(Node node, final BaseDocument doc)
    {
        // Walks down left children while each one starts no later than its parent, so the span
        // begins at the earliest left operand. For example, with positions 7, then 5, then a left
        // child at 9, the walk stops at the node at 5.
        while (!node.getLeft().equals(MTree.NULL_NODE) && node.getLeft().getPosition() <= node.getPosition()) {
            node = node.getLeft();
        }
        return getPosition(node, doc);
    }

    public static int getMaximumPosition(final Node node, final BaseDocument doc)
    {
        final Node rightmost = node.getRightmostNode();
        // This is the distance from the rightmost node's start to the subtree's maximum, plus one.
        // A rightmost node at 10 and a maximum of 14 give 5, so a rightmost node at row start 20,
        // column 3 ends at offset 20 + 2 + 5 = 27.
        final int amountToAdd = node.getMaximumPosition() - rightmost.getPosition() + 1;
        if (amountToAdd < 0) {
            // A negative distance means the tree is inconsistent.
            return -1;
        }
        assert (amountToAdd > 0) : "Distance to end of subtree should be non-zero";
        return convertBytePositionPlusAdditionalBytesToStringPosition(doc, rightmost.getStartLine() - 1, rightmost.getStartColumn() - 1, amountToAdd);
    }

    public static int convertBytePositionToStringPosition(final BaseDocument doc, final int line, final int column)
    {
        return convertBytePositionPlusAdditionalBytesToStringPosition(doc, line, column, 0);
    }

    /**
     * Converts an MTree line and column into a document offset, starting from
     * Utilities#getRowStartFromLineOffset. The column is used as it is.
     * The additionalBytes parameter is provided for getMaximumPosition.
     */
    private static int convertBytePositionPlusAdditionalBytesToStringPosition(final BaseDocument doc, final int line, final int column, final int additionalBytes)
    {
        final int rowStart = Utilities.getRowStartFromLineOffset(doc, line);
        int convertedColumn = column;
        try {
            // size and the row bounds feed only convertFromByteToChar, which hands back its first
            // argument, so the result reduces to rowStart + column + additionalBytes.
            final int size = Math.min(Utilities.getRowEnd(doc, rowStart) - rowStart + additionalBytes, doc.getLength() - rowStart);
            convertedColumn = convertFromByteToChar(column + additionalBytes, doc, rowStart, size);
        }
        catch (final BadLocationException e) {
            // On failure the error is logged and the offset falls back to rowStart + column,
            // dropping additionalBytes.
            Log.logException(e);
        }
        return rowStart + convertedColumn;
    }

    private static int convertFromByteToChar(final int startPositionInBytes, final BaseDocument doc, final int rowStart, final int rowLength)
            throws BadLocationException
    {
        return startPositionInBytes;
    }

    // Returns the nodes in the list of the given type; the list is empty if
    // none exist.
    private static List<Node> find(final List<Node> subtree, final NodeType type)
    {
        // Matching nodes keep their input order.
        final List<Node> children = new ArrayList<Node>();
        for (final Node node : subtree) {
            if (isType(node, type)) {
                children.add(node);
            }
        }

        return children;
    }

    private static boolean isVarOrGlobal(final Node node)
    {
        return node.getAttribute() == MTree.Attribute.VARIABLE;
    }

    private static List<Node> getListAtSameLevel(final MTree tree, final Node startNode)
    {
        final List<Node> nodeList;
        // Root-level nodes share the root's next chain. The siblings of any other node are the
        // body list of its true parent.
        if (isRootLevelNode(tree, startNode)) {
            nodeList = tree.getRoot().getListOfNextNodes();
        } else {
            nodeList = startNode.getTrueParent().getBody().getListOfNextNodes();
        }
        return nodeList;
    }

    public static boolean isType(final Node node, final NodeType... types)
    {
        Validate.notNull(node, "input node cannot be null");
        Validate.notNull(types, "types cannot be null");
        // True when the node's type equals any of the given types; an empty types array always
        // gives false.
        return ArrayUtils.contains(types, node.getType());
    }

    private static boolean isRootLevelNode(final MTree tree, final Node node)
    {
        return tree.getRoot().getListOfNextNodes().contains(node);
    }

    /**
     * Returns the NodeType.ID node representing the name of this classdef node.
     */
    public static Node getClassNameNode(final Node classdef)
    {
        Validate.notNull(classdef);
        Validate.isTrue(isType(classdef, NodeType.CLASSDEF));

        Node name = MTree.NULL_NODE;
        // Only the first CEXPR in the subtree is examined. When its right child is neither ID nor
        // LT, the result stays NULL_NODE.
        for (final Node outerCexpr : classdef.getSubtree()) {
            if (!isType(outerCexpr, NodeType.CEXPR)) {
                continue;
            }

            final Node right = outerCexpr.getRight();
            if (isType(right, NodeType.ID)) { //classdef foo
                name = right;
            }
            else if (isType(right, NodeType.LT)) { //classdef foo < bar
                name = right.getLeft();
            }
            break;
        }

        return name;
    }

    /**
     * Gets the constructor node of the first classdef at the root level of the file,
     * or null if none is found or a function comes before any classdef.
     * @param tree to query for the constructor node
     * @return the constructor node.
     */
    public static Node getClassConstructorNode(final MTree tree)
    {
        Validate.notNull(tree);
        // Root-level nodes are scanned in order, so a function that appears before any classdef
        // yields null even if a class follows.
        for (final Node node : tree.getRoot().getListOfNextNodes()) {
            if (node.getType().isFunction()) {
                return null;
            }
            else if (node.getType().isClass()) {
                return getClassConstructorNode(node);
            }
        }
        return null;
    }

    public static Node getClassConstructorNode(final Node classNode)
    {
        Validate.notNull(classNode);
        Validate.isTrue(classNode.getType().isClass(), "must provide a classdef node");
        for (final Node node : classNode.getBody().getListOfNextNodes()) {
            if (isType(node, NodeType.METHODS)) {
                for (final Node method : node.getBody().getListOfNextNodes()) {
                    // The first function in any METHODS block whose name text equals the class
                    // name is taken as the constructor.
                    if (method.getType().isFunction() && getClassNameNode(classNode).getText().equals(method.getFunctionName().getText())) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    public static List<Node> getPathToPosition(final MTree tree, final int position, final BaseDocument doc)
    {
        Validate.notNull(tree);
        Validate.notNull(doc);
        // Validate.isTrue rejects an empty tree with IllegalArgumentException before any descent.
        Validate.isTrue(!tree.isEmpty());
        final List<Node> nodeList = getPathToPosition(tree.getRoot(), position, doc);
        // A position inside no top-level node yields a one-element path holding just the root.
        if (nodeList.isEmpty()) {
            nodeList.add(tree.getRoot());
        }
        return nodeList;
    }

    private static List<Node> getPathToPosition(final Node node, final int position, final BaseDocument doc)
    {
        final List<Node> nodeList = new Vector<Node>();
        for (final Node child : node.getListOfNextNodes()) {
            // Each child whose span holds the position, end inclusive, is added together with its
            // body's path. At a boundary where one node's maximum equals the next node's minimum,
            // both siblings and their paths are added.
            if (positionInsideNode(position, child, doc, true)) {
                nodeList.add(child);
                nodeList.addAll(getPathToPosition(child.getBody(), position, doc));
            }
        }
        return nodeList;
    }
    
    /**
     * @param tree to look in
     * @param position to look for
     * @param doc to use to calculate the real string position within the tree.
     */
    public static Node getNodeAtPosition(final MTree tree, final int position, final BaseDocument doc, final boolean includeEndPosition)
    {
        Validate.notNull(tree);
        Validate.notNull(doc);
        return getNodeAtPositionUnderNode(position, tree.getRoot(), doc, includeEndPosition);
    }

    private static Node getNodeAtPositionUnderNode(final int position, final Node node, final BaseDocument doc, final boolean includeEndPosition)
    {
        for (final Node child : node.getListOfNextNodes()) {
            // Takes the first sibling whose span holds the position. It then descends into the
            // left list if the position falls between that list's first start and last end, or
            // else into the right list. The deepest match wins, with the sibling itself as the
            // fallback.
            if (positionInsideNode(position, child, doc, includeEndPosition)) {
                Node result = null;
                if (positionInsideNodeList(position, child.getLeft(), doc)) { 
                    result = getNodeAtPositionUnderNode(position, child.getLeft(), doc, includeEndPosition);
                }
                else if (positionInsideNodeList(position, child.getRight(), doc)) {
                    result = getNodeAtPositionUnderNode(position, child.getRight(), doc, includeEndPosition);
                    
                }
                return result == null ? child : result;
            }
        }
        // When no sibling contains the position, callers get null rather than NULL_NODE.
        return null;
    }

    private static boolean positionInsideNode(final int position, final Node node, final BaseDocument doc, final boolean includeEnd)
    {
        // includeEnd decides whether an offset equal to the maximum counts as inside.
        return getMinimumPosition(node, doc) <= position && (includeEnd ? getMaximumPosition(node, doc) >= position : getMaximumPosition(node, doc) > position);
    }

    private static boolean positionInsideNodeList(final int position, final Node node, final BaseDocument doc)
    {
        final List<Node> nodeList = node.getListOfNextNodes();
        // The span runs from the first node's minimum to the last node's maximum, both inclusive.
        // An empty list never matches.
        return !nodeList.isEmpty() && getMinimumPosition(nodeList.get(0), doc) <= position && getMaximumPosition(nodeList.get(nodeList.size() - 1), doc) >= position;
    }


    /**
     * Symbol Table indices of 0 are invalid and therefore cannot be matched.
     * @param tree to search for other nodes that have matching symbol table index.
     * @param node that we want to match.
     * @return a map from position to each ID node that matches the symbol table index.
     */
    public static Map<Integer, Node> getOtherNodesAndPositionsWithSameSymbolIndex(final MTree tree, final Node node)
    {
        Validate.notNull(tree);
        Validate.notNull(node);
        final Map<Integer, Node> idNodes = new TreeMap<Integer, Node>();
        // An index of 0 or below matches nothing, so the map stays empty. Otherwise the queried
        // node is included too whenever findAsList returns it.
        if (node.getSymbolTableIndex() > 0) {
            final List<Node> nodes = tree.findAsList(NodeType.ID);
            for (final Node other : nodes) {
                if (other.getSymbolTableIndex() == node.getSymbolTableIndex()) {
                    // Keys are the position minus one in a TreeMap, so iteration runs in ascending
                    // order. Of two nodes with equal positions, only the later one is kept.
                    idNodes.put(other.getPosition() - 1, other);
                }
            }
        }
        return idNodes;
    }

    /**
     * @param tree to search for nodes with different index.
     * @param node that we want to be different.
     * @return a list of other ID nodes whose index is not <code>node.getSymbolTableIndex</code>
     */
    public static List<Node> getOtherIDNodesWithDifferentSymbolIndex(final MTree tree, final Node node)
    {
        Validate.notNull(tree);
        Validate.notNull(node);
        final List<Node> nodes = new ArrayList<Node>();
        final List<Node> idNodes = tree.findAsList(NodeType.ID);
        for (final Node other : idNodes) {
            // Unlike the matching method, index 0 gets no special case here.
            if (other.getSymbolTableIndex() != node.getSymbolTableIndex()) {
                nodes.add(other);
            }
        }
        return nodes;
    }


    public static Collection<Node> getNodesOfTypeMatchingCondition(final MTree tree, final NodeType type, final Predicate<Node> filter)
    {
        Validate.notNull(tree);
        Validate.notNull(type);
        Validate.notNull(filter);

        List<Node> matches = new ArrayList<Node>();
        // Matches keep the order findAsList returns.
        for (final Node node : tree.findAsList(type)) {
            if (filter.accept(node)) {
                matches.add(node);
            }
        }
        return matches;
    }

    public static void dumpTree(final MTree tree)
    {
        final Iterator i = tree.iterator();
        int count = 0;

        while (i.hasNext()) {
            final Node n = (Node) i.next();
            // Find the depth of this node, to allow appropriate indent
            String indent = "  ";
            Node current = n;
            // Each step up through getTrueParent before reaching the root or NULL_NODE adds two
            // spaces to the base indent of two.
            while (current != tree.getRoot() && current != MTree.NULL_NODE) {
                indent = indent.concat("  ");
                current = current.getTrueParent();
            }

            // Display the node details
            assert n != null;
            // Prints to standard output the running count, indent, type, line/column, [min,max]
            // span, quoted text when supported, and then the symbol index and attribute.
            System.out.println(count++ + "=== " + indent
                               + " * " + n.getType()
                               + ": " + n.getStartLine() + "/" + n.getStartColumn()
                               + " [" + n.getMinimumPosition() + "," + n.getMaximumPosition() + "]"
                               + (n.isTextSupported() ? " (\"" + n.getText() + "\")" : "")
                               + " (" + n.getSymbolTableIndex() + ": " + n.getAttribute() + ")");
        }
    }

}
