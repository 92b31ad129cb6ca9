package com.mathworks.toolbox.coder.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A class that represents a simple tree structure for storing metadata.  Each tree has a
 * root node with zero or more child nodes.  Each child node has a non-null function
 * (one of the functions being codegened), and zero or more child nodes.  If a function node has
 * child nodes, each node represents something about one of that function's subrecords (e.g. a
 * specific variable).
 *
 * @see MetadataTreeUtils
 */
public class MetadataTree<V> {
    /**
     * The tree is always two levels deep. Root children are one node per function, and each
     * function node's children are key nodes.
     */
    private final Node fRoot;

    public MetadataTree() {
        // The cast selects the Function constructor. The root has a null function and no key, so
        // it is never reached by a key lookup.
        fRoot = new Node((Function) null);
    }

    /**
     * Removes all Nodes associated with this Tree
     */
    public final void reset() {
        fRoot.removeAllChildren();
    }

    public final void put(FunctionScopedKey<?> key, V value) {
        // Creates the function node and the key node when missing, so a later get with an equal
        // key returns this value.
        getNode(key, true).setValue(value);
    }

    public final void remove(FunctionScopedKey<?> key) {
        // Never creates a function node. The function node stays in the tree even when its last
        // key is removed.
        Node functionNode = getFunctionNode(key.getFunction(), false);

        if (functionNode != null) {
            functionNode.removeChild(key.getKey());
        }
    }

    public final V get(FunctionScopedKey<?> key) {
        Node node = getNode(key, false);
        return node == null ? null : node.getValue();
    }

    /**
     * Two-step lookup: a linear scan of root children finds the function, then a hash lookup on
     * the key's inner key finds the node. Without addIfNotPresent, a miss at either level returns
     * null.
     */
    private Node getNode(FunctionScopedKey<?> key, boolean addIfNotPresent) {
        Node node;
        Node functionNode = getFunctionNode(key.getFunction(), addIfNotPresent);
        if (functionNode == null) {
            // Not present
            node = null;
        } else {
            node = functionNode.getChild(key.getKey());
            if (node == null && addIfNotPresent) {
                // The function was present, but the key wasn't.  Add it.
                node = new Node(key);
                functionNode.addChild(node);
            }
        }

        return node;
    }

    /**
     * Every root child must hold a non-null function, because each scan calls equals on it. So a
     * null function must never be added here.
     */
    private Node getFunctionNode(Function function, boolean addIfNotPresent) {
        for (Node child : fRoot.getChildren()) {
            if (child.getFunction().equals(function)) {
                return child;
            }
        }

        if (addIfNotPresent) {
            Node node = new Node(function);
            fRoot.addChild(node);
            return node;
        }

        return null;
    }

    /**
     * @return a list of all Functions at this Level.
     */
    public final List<Function> getFunctions() {
        List<Function> functions = new ArrayList<Function>();
        for (Node child : fRoot.getChildren()) {
            functions.add(child.getFunction());
        }
        return functions;
    }

    public List<FunctionScopedKey<?>> getKeys(Function function) {
        List<FunctionScopedKey<?>> keys = new ArrayList<FunctionScopedKey<?>>();
        Node functionNode = getFunctionNode(function, false);
        if (functionNode != null) {
            for (Node child : functionNode.getChildren()) {
                keys.add(child.getScopedKey());
            }
        }
        return keys;
    }

    /**
     * Like {@link #getKeys(com.mathworks.toolbox.coder.model.Function)}, but type safe.
     *
     * @param function function
     * @param keyType requested key class
     * @return keys stored as children of the function
     */
    @NotNull
    public <K> List<K> getKeys(Function function, Class<K> keyType) {
        List<K> keysOfType = new ArrayList<K>();
        List<FunctionScopedKey<?>> keys = getKeys(function);
        for (FunctionScopedKey<?> key : keys) {
            // Only instances of keyType pass this filter, so the unchecked cast below cannot fail
            // at run time.
            if (keyType.isInstance(key)) {
                keysOfType.add((K)key);
            }
        }
        return keysOfType;
    }

    /**
     * @return true if any descendant Node has a non-null value.
     */
    public final boolean hasAnyValues() {
        // A key stored with a null value counts as having no value.
        for (Function function : getFunctions()) {
            for (FunctionScopedKey<?> key : getKeys(function)) {
                if (get(key) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public class Node {
        private final Function fFunction;
        private final FunctionScopedKey<?> fScopedKey;
        private final List<Node> fChildren;
        /**
         * Indexes the same key nodes as fChildren by their inner key, for lookup. fChildren keeps
         * insertion order for getChildren.
         */
        private final Map<Object, Node> fChildrenByKey;
        private V fValue;

        Node(Function function) {
            this(function, null);
        }
        Node(FunctionScopedKey<?> scopedKey) {
            this(scopedKey.getFunction(), scopedKey);
        }
        private Node(Function function, FunctionScopedKey<?> scopedKey) {
            fFunction = function;
            fScopedKey = scopedKey;
            fChildren = new LinkedList<Node>();
            fChildrenByKey = new LinkedHashMap<Object, Node>();
        }
        public Function getFunction() {
            return fFunction;
        }
        public FunctionScopedKey<?> getKey() {
            return fScopedKey;
        }
        public void setValue(V value) {
            fValue = value;
        }
        public V getValue() {
            return fValue;
        }
        public FunctionScopedKey<?> getScopedKey(){
            return fScopedKey;
        }
        public void addChild(Node child) {
            fChildren.add(child);
            // Function nodes have no scoped key, so they go only into the list. They are found
            // through getFunctionNode, never through getChild.
            if (child.getKey() != null) {
                fChildrenByKey.put(child.getKey().getKey(), child);
            }
        }
        public void removeChild(Object key) {
            Node node = fChildrenByKey.remove(key);
            if (node != null) {
                fChildren.remove(node);
            }
        }
        public List<Node> getChildren() {
            // Returns a copy, so callers may add or remove children while iterating.
            return new ArrayList<Node>(fChildren);
        }
        public void removeAllChildren() {
            fChildren.clear();
        }
        public Node getChild(Object key) {
            return fChildrenByKey.get(key);
        }
    }
}
