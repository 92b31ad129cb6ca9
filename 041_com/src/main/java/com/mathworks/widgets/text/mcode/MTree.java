package com.mathworks.widgets.text.mcode;

import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.Cache;
import com.mathworks.util.Log;
import com.mathworks.util.tree.DefaultMutableTree;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;

/**
 * Class for storing an 'M' parse tree.
 * 
 */
public final class MTree implements Iterable<MTree.Node> {
    // An MTree has a flat list of MTree.Nodes. Each Node here contains indices into the flat list
    // representing its logical parent, left child, and right child.

    private FileType fType;

    /**
     * Nodes in parse order. Every Node added keeps a reference to this same list, and its left,
     * right, next and parent indices resolve against it.
     */
    private final List<Node> fNodes;
    private final boolean fValid;

    public boolean isEmpty() { return size() == 0; }
    
    public Iterator<MTree.Node> iterator() {
        return new NodeIterator();
    }
            
    private class NodeIterator implements Iterator<MTree.Node> {
        private int iIndex = 0;

        public boolean hasNext()  {
            return !isEmpty() && iIndex < size();
        }

        public Node next() {
            if (iIndex >= size()) { throw new NoSuchElementException(); }
            return getNode(iIndex++);
        }

        public void remove() { throw new NotImplementedException(); }
    }

    /**
     * @return the nth node in this MTree.
     * @throws IndexOutOfBoundsException if n &lt; 0 or &gt;= {@link #size()}
     */
    public Node getNode(int n) {
        return fNodes.get(n);
    }

    /**
     * @return the size (i.e. number of nodes) of this tree.
     */
    public int size() {
        return fNodes.size();
    }

    public static enum FileType {
        ScriptFile,
        FunctionFile,
        ClassDefinitionFile,
        Unknown
    }

    private void setFileType(FileType type) { 
        fType = type;
    }

    public FileType getFileType() { return fType;  }

    // Create a new tree with the given initial capacity
    MTree(final int initialCapacity, final boolean valid) {
        // A new tree starts as FileType.Unknown and changes only through setFileType.
        fNodes = new ArrayList<Node>(initialCapacity);
        fValid = valid;
        fType = FileType.Unknown;
    }

    // Append a node to the tree.
    private void add(final Node node) {
        Validate.notNull(node);
        // Binding the list lets the node resolve its indices in this tree. setList asserts it is
        // bound once, so one Node cannot serve two trees.
        node.setList(fNodes);
        fNodes.add(node);
    }

    /**
     * Returns the root node in the parse tree -- which is <b>NOT</b> the root of the
     * actual syntax tree.
     */
    public Node getRoot() {
        // An empty tree, such as the one parse builds after running out of memory, yields
        // NULL_NODE instead of throwing.
        return fNodes.isEmpty() ? NULL_NODE : fNodes.get(0);
    }
    
    public boolean isValid() { return fValid; }

    public static enum NodeType {
        /**
         * The Node constructor turns these codes into types through valueOf. Each code must stay
         * unique, and changing one changes which type an incoming code maps to.
         */
        ERROR(1),
        IF(2),
        ELSE(3),
        ELSEIF(4),
        SWITCH(5),
        WHILE(6),
        BREAK(7),
        RETURN(8),
        GLOBAL(9),
        PERSISTENT(10),
        TRY(11),
        CATCH(12),
        CONTINUE(13),
        FUNCTION(14),
        FOR(15),
        PARFOR(16),
        LEFT_PAREN(17),
        RIGHT_PAREN(18),
        LEFT_BRACKET(19),
        RIGHT_BRACKET(20),
        LEFT_CURLY_BRACE(21),
        RIGHT_CURLY_BRACE(22),
        AT_SIGN(23),
        DOT_LEFT_PAREN(24),
        PLUS(25),
        MINUS(26),
        MULTIPLY(27),
        DIVIDE(28),
        LEFT_DIVIDE(29),
        EXPONENTIATION(30),
        COLON(31),
        DOT(32),
        DOT_MULTIPLY(33),
        DOT_DIVIDE(34),
        DOT_LEFT_DIVIDE(35),
        DOT_EXPONENTIATION(36),
        AND(37),
        OR(38),
        ANDAND(39),
        OROR(40),
        LT(41),
        GT(42),
        LE(43),
        GE(44),
        EQ(45),
        NE(46),
        CASE(47),
        OTHERWISE(48),
        DUAL(49),
        TRANS(50),
        DOTTRANS(51),
        NOT(52),
        ID(53),
        INT(54),
        DOUBLE(55),
        CHARVECTOR(56),
        SEMI(57),
        COMMA(58),
        EOL(59),
        BANG(60),
        END(61),
        EQUALS(62),
        CLASSDEF(63),
        PROPERTIES(64),
        METHODS(65),
        EVENTS(66),
        QUEST(67),
        ENUMERATION(68),
        ERR(69),
        CELL(70),
        SUBSCR(71),
        CALL(72),
        EXPR(73),
        PRINT_EXPR(74),
        ANON(75),
        ANONID(76),
        DCALL(77),
        JOIN(78),
        LIST(79),
        EVENT(80),
        FIELD(81),
        UMINUS(82),
        UPLUS(83),
        ATBASE(84),
        CEXPR(85),
        ROW(86),
        ATTR(87),
        ETC(88),
        DISTFOR(89),
        CELL_TITLE(90),
        COMMENT(91),
        BLOCK_COMMENT(92),
        BLOCK_COMMENT_END(93),
        OLDFUN(94),
        PARENS(95),
        IFHEAD(96),
        PROTO(97),
        ATTRIBUTES(98),
        SPMD(99),
        PROPTYPEDECL(100),
        STRING(101),
        HEX(102),
        BINARY(103),
        ARGUMENTS(104),
        ARGUMENT(105),
        NAMEVALUE(106),
        /**
         * A negative code cannot clash with the positive ones. NULL_NODE is built with it.
         */
        JAVA_NULL_NODE(-100);

        // The following say whether the node type can belong to a group. These groups are:
        //  - binary operators (op nodes with left and right children)
        //  - unary operators (op nodes that either just have a left child, or children are not in
        // left or right 'slots'
        private boolean isBinaryOperation() {
            return EnumSet.of(NodeType.DOT_LEFT_PAREN,
                    NodeType.PLUS, NodeType.MINUS, NodeType.MULTIPLY,
                    NodeType.DIVIDE, NodeType.LEFT_DIVIDE,
                    NodeType.EXPONENTIATION, NodeType.COLON, NodeType.DOT, NodeType.DOT_MULTIPLY,
                    NodeType.DOT_DIVIDE, NodeType.DOT_LEFT_DIVIDE,
                    NodeType.DOT_EXPONENTIATION, NodeType.AND, NodeType.OR, NodeType.ANDAND,
                    NodeType.OROR, NodeType.LT, NodeType.GT, NodeType.LE, NodeType.GE, NodeType.EQ,
                    NodeType.NE, NodeType.CELL, NodeType.SUBSCR, NodeType.ANON,
                    NodeType.ATBASE, NodeType.ATTR).contains(this);        
        }

        private boolean isUnaryOperation() {
            return EnumSet.of(NodeType.DOTTRANS, NodeType.TRANS, NodeType.NOT,
                    NodeType.QUEST, NodeType.UMINUS, NodeType.UPLUS,
                    NodeType.ROW, NodeType.AT_SIGN,
                    NodeType.LEFT_CURLY_BRACE, NodeType.LEFT_BRACKET).contains(this);
        }

        private boolean isStatement() {
            return EnumSet.of(NodeType.EXPR, NodeType.PRINT_EXPR, 
                    NodeType.GLOBAL, NodeType.PERSISTENT, 
                    NodeType.BREAK, NodeType.RETURN, NodeType.CONTINUE,  
                    NodeType.WHILE, NodeType.SWITCH, NodeType.CASE, 
                    NodeType.IF, NodeType.TRY,  NodeType.FOR, 
                    NodeType.PARFOR, NodeType.OTHERWISE, NodeType.DISTFOR,
                    NodeType.CELL_TITLE, NodeType.COMMENT, NodeType.BLOCK_COMMENT,
                    NodeType.SPMD, NodeType.PROPTYPEDECL).contains(this); 
        }

        private boolean hasLeftAndBody() {
            return EnumSet.of(NodeType.WHILE, NodeType.SWITCH, NodeType.CASE, 
                    NodeType.CATCH, NodeType.SPMD, 
                    NodeType.IFHEAD, NodeType.ELSEIF).contains(this); 
        }

        // All the special node types, broken into various groups.
        public boolean isFunction() { return EnumSet.of(NodeType.FUNCTION, NodeType.PROTO).contains(this);  }
        public boolean isFor() { return EnumSet.of(NodeType.FOR, NodeType.PARFOR, NodeType.DISTFOR).contains(this); }
        public boolean isClass() { return this == CLASSDEF; }
        private boolean isClassSection() {
            return EnumSet.of(NodeType.PROPERTIES,
                    NodeType.METHODS, NodeType.EVENTS, NodeType.ENUMERATION).contains(this);
        }
        public boolean isComment() { return COMMENT_TYPES.contains(this); }
        private boolean canHaveBody() {
            return hasLeftAndBody() || isFunction()  ||  isFor() ||  isClass() || isClassSection();
        }
    
        // Nodes which can contain nodes representing input arguments to a function.
        private boolean canHaveInputArguments() { return isFunction(); }
        // Nodes which can contain nodes representing output arguments to a function.
        private boolean canHaveOutputArguments() { return isFunction(); }

        private static final Map<Integer, NodeType> MAP = new HashMap<Integer, NodeType>();
        private static final Collection<NodeType> COMMENT_TYPES =
                EnumSet.of(COMMENT, BLOCK_COMMENT, CELL_TITLE);
        private final int fValue;

        NodeType(final int value) { fValue = value; }
        private int getValue() { return fValue; }
        public static NodeType valueOf(final int value) {
            // Lazy initialize.
            if (MAP.isEmpty()) {
                for (NodeType type : NodeType.values()) {
                    assert MAP.get(type.getValue()) == null; // might be duplicate values.
                    MAP.put(type.getValue(), type);
                }
            }

            // With assertions off, an unknown code returns null, and the Node constructor then
            // stores null as its type.
            assert MAP.get(value) != null : "No NodeType with value: " + value;
            return MAP.get(value);
        }
    }
    
    // Stores whether the parsed Node type is a Symbol identifier (i.e. ID,ANONID, or ANON)
    // For Class Names, Field Names, Package Names, etc, default to NONE.
    public static enum Attribute {
        NONE,
        VARIABLE,
        CLASS,
        FUNCTION,
        METHOD
    };

    /**
     * Node represents a single node in the parse tree, and contains indices into 'mother' list of
     * all nodes in the tree, representing its 'left' and 'right' child. The root Node of the tree
     * does not represent an actual AST entry, but rather contains the entire list of nodes.
     * 
     */
    // Note: This is a flyweight object. It requires unique 'flat-list' structure in the parent 
    // MTree object to be instantiated. Do NOT attempt to copy Node objects, or to manually instantiate them.
    // If you need to store a list of nodes somewhere else, store indices, and use MTree.getNode(index) to retrieve.
    public static class Node {
        private final NodeType fType;
        private final String fText;

        private final int fLeftIndex;
        private final int fRightIndex;
        private final int fNextIndex;
        private final int fStartLine;
        private final int fStartColumn;
        private final int fEndLine;
        private final int fEndColumn;
        private final boolean fClosed;
        private final boolean fUpLevel;
        private final boolean fGlobal;
        private final boolean fPersistent;
        /**
         * The only non-final field. It stays null until add binds it, and it is never set for
         * NULL_NODE or the placeholder root built by the search cache.
         */
        private List<Node> fNodes;
        private final int fParentIndex;
        private final int fSize;
        private final int fPosition;
        private final int fTrueParentIndex;
        private final int fLeftTreePosition;
        private final int fRightTreePosition;
        private final int fRightTreeIndex;
        private final int fSymbolTableIndex;
        private final Attribute fAttribute;
        private final boolean fIsTextSupported;

        private Node(final int type,
                     final int leftIndex,
                     final int rightIndex,
                     final int nextIndex,
                     final int parentIndex,
                     final int startLine,
                     final int startColumn,
                     final int endLine,
                     final int endColumn,
                     final String text,
                     final boolean closed,
                     final boolean upLevel,
                     final boolean global,
                     final boolean persistent,
                     final int position,
                     final int size,
                     final int trueParentIndex,
                     final int leftTreePosition,
                     final int rightTreePosition,
                     final int rightTreeIndex,
                     final int symbolTableIndex,
                     final int attributeIndex,
                     final boolean isTextSupported) {
            fIsTextSupported = isTextSupported;
            fType = NodeType.valueOf(type);
            // Text is kept only when supported, so toString shows it only then.
            fText = isTextSupported() ? text : null;
            fLeftIndex = leftIndex;
            fRightIndex = rightIndex;
            fNextIndex = nextIndex;
            fStartLine = startLine;
            fStartColumn = startColumn;
            fEndLine = endLine;
            fEndColumn = endColumn;
            fClosed = closed;
            fUpLevel = upLevel;
            fGlobal = global;
            fPersistent = persistent;
            fParentIndex = parentIndex;
            fPosition = position;
            fSize = size;
            fTrueParentIndex = trueParentIndex;
            fLeftTreePosition = leftTreePosition;
            fRightTreePosition = rightTreePosition;
            fRightTreeIndex = rightTreeIndex;
            fSymbolTableIndex = symbolTableIndex;
            // attributeIndex is an ordinal of Attribute, so reordering or inserting constants
            // there changes how existing values decode. An out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            fAttribute = Attribute.values()[attributeIndex];
        }

        /**
         * @return the index of this node in the tree containing it; or -1 if it is not in a tree
         */
        public int getIndex() {
            // Node does not override equals, so this is a linear identity search over the whole
            // list.
            return fNodes.indexOf(this);
        }
        
        public NodeType getType() { return fType; }

        /**
         * Get the text associated with this Node. For example, a {@link NodeType#STRING} would
         * contain the actual text of the string.
         */
        public String getText() {
            // With assertions off, an unsupported node returns an empty string, not null.
            if (!isTextSupported()) {
                assert (false) : "getText() should not be called unless isTextSupported() is true";
                return "";
            }
            return fText;
        }

        /**
         * @return true if it is safe to call getText()
         */
        public boolean isTextSupported() {
            return fIsTextSupported;
        }

        /**
         * @return the first line of input corresponding to this Node.
         */
        public int getStartLine() {
            // Zero means "same as parent", resolved recursively up to the nearest non-zero
            // ancestor. NULL_NODE holds -1, so the climb ends there and fails the positivity
            // assertion.
            return fStartLine == 0 ? assertNonZero("startLine", getParent().getStartLine()) : fStartLine;
        }
        
        /**
         * @return the first column of input corresponding to this Node.
         */
        public int getStartColumn() {
            return fStartColumn == 0 ? assertNonZero("startColumn", getParent().getStartColumn()) : fStartColumn;
        }
        
        /**
         * @return the last line of input corresponding to this Node.
         */
        public int getEndLine() {
            // End line and column are returned as stored, with no inheritance from the parent.
            return fEndLine;
        }

        /**
         * @return the last column of input corresponding to this Node.
         */
        public int getEndColumn() {
            return fEndColumn;
        }

        // Get the next logical node.
        public Node getNext() { return safelyGet(fNextIndex); }

        /**
         * Get the left logical child.
         */
        public Node getLeft() { return safelyGet(fLeftIndex); }

        /**
         * Get the right logical child.
         */
        public Node getRight() { return safelyGet(fRightIndex); }
        
        public String toString() {
            return getType().toString() +
                    (fText != null ? " (" + fText + ")" : "") + 
                    " [" + getStartLine() + ", " + getStartColumn() + "]" +
                    " to [" + getEndLine() + ", " + getEndColumn() + "]";
        }

        private void setList (final List<Node> nodes) {
            assert this.fNodes == null : "setList called more than once";
            fNodes = nodes;
        }
        
        private Node safelyGet(final int index) {
            // -1 marks an absent link. NULL_NODE's own links are all -1, so navigating from it
            // always gives NULL_NODE without touching its unset list. This lets chains such as
            // getLeft().getRight() run without null checks.
            return index != -1 ?  fNodes.get(index) : NULL_NODE;
        }

        public boolean hasEnd() { 
            // Each of these type-specific flags throws IllegalStateException on any other type
            // instead of returning false.
            if (getType() != NodeType.FUNCTION) {
                throw new IllegalStateException("hasEnd() is only valid on nodes of type FUNCTION");
            }
            return fClosed;
        }

        public boolean isUsedCrossFunctions() { 
            if (getType() != NodeType.ID) {
                throw new IllegalStateException("isUsedCrossFunctions() is only valid on nodes of type ID");
            }
            return fUpLevel;
        }

        public boolean isPersistent() { 
            if (getType() != NodeType.ID) {
                throw new IllegalStateException("isPersistent() is only valid on nodes of type ID");
            }
            return fPersistent;
        }

        public boolean isGlobal() { 
            if (getType() != NodeType.ID) {
                throw new IllegalStateException("isGlobal() is only valid on nodes of type ID");
            }
            return fGlobal;
        }
        
        public Node getParent() {
            return safelyGet(fParentIndex);
        }

        public Node getPrevious() {
            final Node parent = getParent();
            // Only a node reached through its parent's next link has a previous node. A left or
            // right child yields NULL_NODE.
            return parent.getNext() == this ? parent : NULL_NODE;
        }

        /**
         * Get a list of this node and all the nodes that <i>follow</i> it.
         * 
         * @return list of {@link Node}
         * @see #getNext()
         */
        public List<Node> getListOfNextNodes() {
            final List<Node> nodeList = new ArrayList<Node>();
            // Called on NULL_NODE this returns an empty list, which the argument getters rely on
            // when a slot is absent.
            for (Node node = this; node != NULL_NODE; node = node.getNext()) {
                nodeList.add(node);
            }
            return nodeList;
        }

        /**
         * A convenience method to easily obtain min line and column
         */
        int getMinimumPosition() {
            // Same zero-means-inherit rule as getStartLine, also for the maximum and getPosition.
            return fLeftTreePosition == 0 ? assertNonZero("minimumPosition", getParent().getMinimumPosition()) : fLeftTreePosition;
        }

        /**
         * A convenience method to easily obtain max line and column
         */
        int getMaximumPosition() {
            return fRightTreePosition == 0 ? assertNonZero("maximumPosition", getParent().getMaximumPosition()) : fRightTreePosition;
        }

        /**
         * A convenience method to easily obtain the position
         */

        public int getPosition() {
            return fPosition == 0 ? assertNonZero("position", getParent().getPosition()) : fPosition;
        }

        private int assertNonZero(final String property, final int value) {
            assert value > 0 : "Node " + this + " has a value of zero for property '" + property +"'." +
                   " Its parent node, " + getParent() + ", should have a positive value for this property." +
                   " Instead, the value was: " + value + ".";
            return value;
        }


        @SuppressWarnings("unused")
        public int getSize() { return fSize;  }
        
        /**
         * Get the body for statement types which have a notion of 'body' -- such as
         * control-flow statements, or class sections.
         * <p>
         * For example,
         * some if-statement,  such as
         * <pre>
         * if (bool)
         *      statement
         * end
         * </pre>
         * is represented by: <code>(IF left body)</code>. For these types, this method will return
         * the subtree corresponding to 'body'. 
         * 
         * @return the body node, or {@link MTree#NULL_NODE} if this type does not support body nodes.
         */
        public Node getBody() {
            // For body-capable types the body is the right child, as in (IF left body).
            return getType().canHaveBody() ? this.getRight() : NULL_NODE;
        }

        public Node getTrueParent() {
            return safelyGet(fTrueParentIndex);
        }

        /**
         * Get the input arguments for a function (if any). 
         * 
         * @return list of {@link Node} (empty if this is not a function node)
         */
        public List<Node> getInputArguments() {
            List<Node> list = Collections.emptyList();
            if (getType().canHaveInputArguments()) {
                // Fixed path through the function header. Any missing link yields NULL_NODE and so
                // an empty list, not an exception.
                list = getLeft().getRight().getRight().getListOfNextNodes();
            }
            return list;
        }

        /**
         * Get the output arguments for a function (if any). 
         * 
         * @return list of {@link Node} (empty if this is not a function node)
         */
        public List<Node> getOutputArguments() {
            List<Node> list = Collections.emptyList();      
            if (getType().canHaveOutputArguments()) {
                list = getLeft().getLeft().getListOfNextNodes();
            }
            return list;
        }

        public Node getFunctionName() {
            Validate.isTrue(getType().isFunction(), this + " is not a Function Node");
            // Validate.isTrue throws IllegalArgumentException for non-function nodes, unlike the
            // argument getters, which return empty.
            return getLeft().getRight().getLeft();
        }

        /**
         * Get a list of {@link Node}s consisting of this Node and all of its children. Do not modify this list,
         * as it contains references to the parent MTree of this {@link Node}.
         */
        @SuppressWarnings("unused")
        public List<Node> getSubtree() {
            // startIndex is one past the rightmost descendant and endIndex is this node's index,
            // so the range needs a node and its descendants to be contiguous. Example: a node at 4
            // with right tree index 7 gives nodes 4 to 7, four in all.
            final int startIndex = getRightTreeIndex() + 1;
            final int endIndex = fNodes.indexOf(this);
            final List<Node> items = new ArrayList<Node>(startIndex - endIndex);
            // The result is a new list, though its Node objects are the tree's own.
            for (Node node : fNodes.subList(endIndex, startIndex)) {
                items.add(node);
            }
            return items;
        }

        /**
         * An index which searches to the rightmost location of the node, bounded by the leftmost
         * location
         */
        public int getRightTreeIndex() {
            return fRightTreeIndex;
        }

        /**
         * An index which searches to the symbol that the parent function
         * has stored in the symbol table
         */
        public int getSymbolTableIndex() {
            return fSymbolTableIndex;
        }

        /**
         * The ATTRIBUTE the node represents
         */
        public Attribute getAttribute() {
            return fAttribute;
        }

        /**
         * A convenience method to easily access the rightmost node which includes itself and all of its children.
         * @return rightmost node of the node. Constrained by leftmost node.
         */

        public Node getRightmostNode() {
            return safelyGet(getRightTreeIndex());
        }
    }
    
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle(MTree.class.getPackage().getName() + ".resources.RES_mcode");

    /**
     * Every index and position is -1 and it is never added to a tree, so its list stays null.
     */
    public static final Node NULL_NODE = new Node(NodeType.JAVA_NULL_NODE.getValue(),  
                                                  -1, -1, -1, -1, -1, -1, -1, -1,
                                                  null, false, false, false, false, -1, 0, -1, -1, -1, -1, -1, Attribute.NONE.ordinal(), false);

    static {
        try {
            // A failed load is swallowed so the class still loads. The first call to nativeParse
            // then throws UnsatisfiedLinkError.
            System.loadLibrary("nativemlint");
        } catch (Throwable e) {
            // The native parser is optional at class load time.
        }
    }

    /**
     * Results are cached per tree, keyed by the set of types. findAsTree(IF, FOR) and
     * findAsTree(FOR, IF) share one entry and get the same Tree instance.
     */
    private final Cache<Set<NodeType>, Tree<Node>> fSearchResultsCache =
            new Cache<Set<NodeType>, Tree<Node>>(new Cache.Loader<Set<NodeType>, Tree<Node>>() {
                @Override
                public Tree<Node> load(final Set<NodeType> key) throws IOException {
                    // Placeholder root holding the top-level matches: type code 1, zero indices,
                    // never bound to a list. findAsList removes it.
                    final Node rootParent = new MTree.Node(1, 0, 0, 0, 0, 0, 0, 0, 0, null, false, false, false, false, 0, 0, 0, 0, 0, 0, 0, 0, false);
                    final DefaultMutableTree<Node> tree = new DefaultMutableTree<Node>(rootParent);
                    find(tree, rootParent, getRoot(), key);
                    return tree;
                }
            }, 5);

    /**
     * Return the nodes matching the specified types as a tree.
     *
     * @param nodeTypes the types of the nodes requested
     */
    public Tree<Node> findAsTree(final NodeType... nodeTypes) {
        try {
            // EnumSet.copyOf throws IllegalArgumentException when no types are given. Duplicate
            // types collapse into one key.
            final EnumSet<NodeType> key = EnumSet.copyOf(Arrays.asList(nodeTypes));
            return fSearchResultsCache.get(key);
        } catch (IOException e) {
            // The loader itself never throws IOException. With assertions off this path returns
            // null.
            assert false : e;
            return null;
        }
    }

    /**
     * Return the nodes matching the specified types as a list.
     *
     * @param nodeTypes the types of the nodes requested
     */
    public List<Node> findAsList(final NodeType... nodeTypes) {
        List<Node> list = new ArrayList<Node>();
        TreeUtils.find(findAsTree(nodeTypes), new VisitStrategy<Node>(TreeUtils.yes()), list);
        assert !list.isEmpty();
        // Drops the placeholder root heading every results tree, leaving only matching nodes.
        list.remove(0);
        return list;
    }

    /**
     * A match becomes the parent of matches beneath it. A non-matching node is skipped, but its
     * matching descendants attach to the nearest matching ancestor. Example: searching for
     * FUNCTION places a nested function under its enclosing function.
     */
    private static void find(final DefaultMutableTree<Node> results, final Node parent, final Node node, final Set<NodeType> nodeTypes) {
        // Next siblings are walked in a loop and children by recursion, so stack depth follows
        // nesting, not statement count.
        for (Node n = node; n != NULL_NODE; n = n.getNext()) {
            Node newParent = parent;
            if (nodeTypes.contains(n.getType())) {
                results.addChild(parent, n);
                newParent = n;
            }

            find(results, newParent, n.getLeft(), nodeTypes);
            find(results, newParent, n.getRight(), nodeTypes);
        }
    }

    public static MTree parse(final File file) throws IOException {
        return parse(file, false);
    }

    public static MTree parse(final File file, final boolean supplySourceText) throws IOException {
        Validate.notNull(file, "'file' cannot be null");
        final String text;
        // .mlx files are not plain text, so their code is extracted before parsing.
        if (MlxFileUtils.isMlxExtensionFile(file.getAbsolutePath())) {
            text = MlxFileUtils.getCode(file);
        } else {
            // readFileToString without an encoding uses the platform default charset.
            text = FileUtils.readFileToString(file);
        }
        return parse(text, supplySourceText);
    }

    /**
     * Simply parses the given code as passed to it ('code' is null will result in an empty tree).
     * 
     * @param code {@link String}
     */
    public static synchronized MTree parse(final String code) {
        // Static synchronized, so calls into the native parser are serialized on MTree.class.
        return parse(code, false);
    }

    /**
     * Simply parses the given code as passed to it ('code' is null will result in an empty tree).
     * 
     * @param code {@link String}
     * @param supplySourceText 
     */
    public static synchronized MTree parse(final String code, final boolean supplySourceText) {
        MTree tree;
        try {
            // A null argument is parsed as empty text.
            tree = nativeParse(code == null ? "" : code, supplySourceText);
        } catch (OutOfMemoryError exception) {
            // Running out of memory yields an empty tree with isValid false, not an error. Other
            // errors still propagate.
            Log.printLn(BUNDLE.getString("mlint.msg.insufficientMemoryTree"));
            // Create a dummy mtree.
            tree = new MTree(0, false);
        }
        return tree;
    }

    private static native MTree nativeParse(final String code, final boolean includeText);
    
}
