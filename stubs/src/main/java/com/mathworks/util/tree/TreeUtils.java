package com.mathworks.util.tree;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host's tree helpers: a subtree view and a depth-first search. Called members
 * only.
 */
public final class TreeUtils {
    private TreeUtils() {
    }

    /** A predicate that accepts every node. */
    public static <T> com.mathworks.util.Predicate<T> yes() {
        return new com.mathworks.util.Predicate<T>() {
            public boolean accept(T value) {
                return true;
            }
        };
    }

    /** A predicate that accepts the nodes that are instances of the type. */
    public static <T> com.mathworks.util.Predicate<T> instanceOf(final Class<?> type) {
        return new com.mathworks.util.Predicate<T>() {
            public boolean accept(T value) {
                return type.isInstance(value);
            }
        };
    }

    /** A predicate that accepts the nodes that both predicates accept. */
    public static <T> com.mathworks.util.Predicate<T> and(final com.mathworks.util.Predicate<T> first,
                                                          final com.mathworks.util.Predicate<T> second) {
        return new com.mathworks.util.Predicate<T>() {
            public boolean accept(T value) {
                return first.accept(value) && second.accept(value);
            }
        };
    }

    public static <T> Tree<T> subtree(final Tree<T> tree, final T root) {
        return new Tree<T>() {
            public T getRoot() {
                return root;
            }

            public List<T> getChildren(T node) {
                return tree.getChildren(node);
            }
        };
    }

    /** A view of the tree from the given node down, for a tree that does not know its own root. */
    public static <T> Tree<T> createWithUnknownRoot(final T root, final Tree<T> tree) {
        return subtree(tree, root);
    }

    /** Hands every node of the tree, depth first with each node before its children, to the visitor. */
    public static <T> void visit(Tree<T> tree, Visitor<T> visitor) {
        visit(tree, tree.getRoot(), visitor);
    }

    /** Hands the nodes that the strategy collects to the visitor, depth first, descending where the strategy says. */
    public static <T> void visit(Tree<T> tree, VisitStrategy<T> strategy, Visitor<T> visitor) {
        List<T> found = new java.util.ArrayList<T>();
        visit(tree, tree.getRoot(), strategy, found);
        for (T node : found) {
            visitor.visit(node);
        }
    }

    private static <T> void visit(Tree<T> tree, T node, Visitor<T> visitor) {
        visitor.visit(node);
        for (T child : tree.getChildren(node)) {
            visit(tree, child, visitor);
        }
    }

    /**
     * Walks the tree depth first and adds every node that the strategy collects to found, whose
     * element type may be narrower than the tree's where the strategy collects only that type.
     */
    public static <T, R, C extends Collection<R>> C find(Tree<T> tree, VisitStrategy<T> strategy, C found) {
        visit(tree, tree.getRoot(), strategy, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T, R> void visit(Tree<T> tree, T node, VisitStrategy<T> strategy, Collection<R> found) {
        if (strategy.collect(node)) {
            found.add((R) node);
        }
        if (strategy.descendInto(node)) {
            for (T child : tree.getChildren(node)) {
                visit(tree, child, strategy, found);
            }
        }
    }

    /** The nearest enclosing component of the given type, or null. */
    public static <C> C findAncestorComponent(java.awt.Component component, Class<C> type) {
        for (java.awt.Container parent = component.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }

    /** Every component of the given type in the container's component tree, the container included. */
    public static <C> List<C> findComponents(java.awt.Component root, Class<C> type) {
        List<C> found = new java.util.ArrayList<C>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) root).getComponents()) {
                found.addAll(findComponents(child, type));
            }
        }
        return found;
    }

    /**
     * Every component below the root in its component tree; the search descends into a component
     * only when the predicate accepts it (into all when the predicate is null).
     */
    public static List<java.awt.Component> findComponents(java.awt.Component root, com.mathworks.util.Predicate<java.awt.Component> descend) {
        List<java.awt.Component> found = new java.util.ArrayList<java.awt.Component>();
        if (root instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) root).getComponents()) {
                found.add(child);
                if (descend == null || descend.accept(child)) {
                    found.addAll(findComponents(child, descend));
                }
            }
        }
        return found;
    }

    /** The first component of the given type in the container's component tree, or null. */
    public static <C> C findComponent(java.awt.Component root, Class<C> type) {
        List<C> found = findComponents(root, type);
        return found.isEmpty() ? null : found.get(0);
    }
}
