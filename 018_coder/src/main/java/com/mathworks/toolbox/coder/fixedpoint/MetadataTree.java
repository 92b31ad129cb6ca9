/*
 * Stores values in a two-level tree: the root's children are one node per Function, and each of
 * those has one child per key of a FunctionScopedKey in that function. put creates missing
 * function and key nodes as needed, while get, remove and getKeys only look them up. Function
 * nodes are found by an equals scan over the root's children and key nodes through a map keyed on
 * getKey(), and both levels keep insertion order.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a tree structure of metadata.
 */
public class MetadataTree<V> {

    /**
     * Root node with no function and no key; only its children carry data.
     */
    private final Node fRoot;
    
    public MetadataTree() {
        fRoot = new Node((Function) null);
    }

    // clear tree to initial state
    public final void reset() {
        fRoot.removeAllChildren();
    }

    // add data for key
    public final void put(FunctionScopedKey<?> k, V v) {
        // autoCreate true guarantees a node, so a put for a new key adds both levels; a null v is
        // stored as given, and the key is still listed by getKeys.
        Node node = getNode(k, true);
        node.setValue(v);
    }

    // remove data for key
    public final void remove(FunctionScopedKey<?> k) {
        // Removes only the key node; the function node stays even with no keys left, so
        // getFunctions still lists it.
        Node functionNode = getFunctionNode(k.getFunction(), false);
        if (functionNode != null) {
            functionNode.removeChild(k.getKey());
        }
    }

    // get data for key
    public final V get(FunctionScopedKey<?> k) {
        Node node = getNode(k, false);
        if (node == null) {
            return null;
        }
        return node.getValue();
    }

    /**
     * Returns null if either level is missing and autoCreate is false; a second put with an equal
     * key reuses the node and replaces its value.
     */
    private final Node getNode(FunctionScopedKey<?> k, boolean autoCreate) {
        Node functionNode = getFunctionNode(k.getFunction(), autoCreate);
        if (functionNode == null) {
            return null;
        }

        Object ks = k.getKey();
        Node node = functionNode.getChild(ks);
        if (node == null && autoCreate) {
            node = new Node(k);
            functionNode.addChild(node);
        }

        return node;
    }

    /**
     * Matches using the stored function's equals, scanning children in insertion order and
     * returning the first match.
     */
    private final Node getFunctionNode(Function function, boolean autoCreate) {
        for (Node child : fRoot.getChildren()) {
            if (child.getFunction().equals(function)) {
                return child;
            }
        }
        if (!autoCreate) {
            return null;
        }

        Node childNode = new Node(function);
        fRoot.addChild(childNode);
        return childNode;
    }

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
            for (Node key : functionNode.getChildren()) {
                keys.add(key.getScopedKey());
            }
        }
        return keys;
    }

    /**
     * Filters getKeys(function) by runtime class, for example to list keys of one
     * FunctionScopedKey subtype; isInstance backs the unchecked cast.
     */
    public <K> List<K> getKeys(Function function, Class<K> clazz) {
        List<K> keys = new ArrayList<K>();
        for (FunctionScopedKey<?> k : getKeys(function)) {
            if (clazz.isInstance(k)) {
                keys.add((K) k);
            }
        }
        return keys;
    }

    /**
     * A key whose value is null does not count, so a tree whose keys all hold null reports false.
     */
    public final boolean hasAnyValues() {
        for (Function f : getFunctions()) {
            for (FunctionScopedKey<?> k : getKeys(f)) {
                if (get(k) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This class represents nodes of the tree.
     */
    public class Node {

        private final Function fFunction;
        private final FunctionScopedKey<?> fScopedKey;
        /**
         * fChildren gives ordered iteration, and fChildrenByKey indexes the same children by their
         * key's getKey() for lookup; function nodes have a null scoped key, so addChild puts them
         * only in the list.
         */
        private final List<Node> fChildren;
        private final Map<Object, Node> fChildrenByKey;

        private V fValue;

        Node(Function function) {
            fFunction = function;
            fScopedKey = null;
            fChildren = new LinkedList<Node>();
            fChildrenByKey = new LinkedHashMap<Object, Node>();
        }

        Node(FunctionScopedKey<?> key) {
            fFunction = key.getFunction();
            fScopedKey = key;
            fChildren = new LinkedList<Node>();
            fChildrenByKey = new LinkedHashMap<Object, Node>();
        }

        public Function getFunction() {
            return fFunction;
        }

        public FunctionScopedKey<?> getKey() {
            return fScopedKey;
        }

        public void setValue(V v) {
            fValue = v;
        }

        public V getValue() {
            return fValue;
        }

        public FunctionScopedKey<?> getScopedKey() {
            return fScopedKey;
        }

        /**
         * getNode adds a key node only after getChild finds none, so each key appears once per
         * function node.
         */
        public void addChild(Node child) {
            fChildren.add(child);
            if (child.getKey() != null) {
                fChildrenByKey.put(child.getKey().getKey(), child);
            }
        }

        /**
         * Keys with no child are ignored.
         */
        public void removeChild(Object key) {
            Node child = fChildrenByKey.remove(key);
            if (child != null) {
                fChildren.remove(child);
            }
        }

        public List<Node> getChildren() {
            // Returns a copy so callers can modify the tree while iterating
            return new ArrayList<Node>(fChildren);
        }

        public void removeAllChildren() {
            fChildren.clear();
        }

        public Node getChild(Object k) {
            return fChildrenByKey.get(k);
        }

    }}
