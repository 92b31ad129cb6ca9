package com.mathworks.toolbox.coder.target;

import com.mathworks.util.Holder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree of nodes addressed by period-separated keys. Leaf values live in CtDataStorage under the
 * node's qualified key, or in the node's transient holder while transient mode is on. Tree changes
 * and value access go through fMutex.
 */
public final class CtDataMap {

    private final NodeImpl fRoot;
    private final CtDataStorage fDataStorage;
    private final Object fMutex;
    private final boolean fAllowClobber;
    /**
     * Volatile so that a mode change made on any thread is seen by the others without taking
     * fMutex.
     */
    private volatile boolean fTransientMode;

    public interface Node {

        /** @return The name of this key-node. The root node will return null. */
        @Nullable String getKey();

        /** Reset this node by removing this node's value and child nodes */
        void reset();

        /**
         * To allow for live data-binding scenarios such as updating live settings, this method
         * called to set the value for this node.
         *
         * Setting the value to null for container nodes will always succeed, as will setting the
         * value on leaf-nodes. Attempting to set the value on container-types, however, may result
         * in an exception being thrown.
         */
        void setValue(Object value);

        /**
         * @return True if the node has given key, false otherwise
         */
        boolean hasChild(String key);

        /**
         * Find a node relative to this node.
         *
         * @param key Period-serparated keys relative to this node or an underlying storage key, never null.
         * @return Child storage-node or {@code null} if no child by given key.
         */
        @Nullable Node resolve(String key);

        /**
         * Implementation to resolve a child-node given by a single, non-qualified by, key.
         *
         * @param key The non-qualified child-node-key to find or create, never null.
         * @param createIfMissing Flag to actually create the child node.
         * @return Child storage-node or {@code null} if no child by given key. Never returns null if {@code createIfMissing} is true.
         */
        @Nullable Node get(String key, boolean createIfMissing);

        /** @return True if this node has no children. */
        boolean isLeaf();

        /** @return Set containing the names of the direct children of this node. Never null. */
        Set<String> keys();

        /**
         * @return The value for this node for leaf-node-types, or {@code null} if not set,
         * or if this node is a container type.
         */
        @Nullable Object getValue();

        /** @return True if values and child nodes may replace each other. */
        boolean isAllowsClobbering();

    }
    /**
     * Constructor
     *
     * @param dataStorage Storage mechanism for this map
     */
    public CtDataMap(CtDataStorage dataStorage) {
        // With no parameters, clobbering is off, so mixing values and children on one node throws
        // IllegalStateException.
        this(dataStorage, Collections.<CtParameter>emptyList());
    }

    /**
     * Persistent-storage constructor
     *
     * @param dataStorage Storage mechanism for this map
     * @param parameters  Parameters to create nodes from
     */
    public CtDataMap(CtDataStorage dataStorage, @Nullable final Collection<CtParameter> parameters) {
        // Clobbering is enabled only when the map is built from a non-empty parameter list.
        this(dataStorage, parameters, parameters != null && !parameters.isEmpty());
    }

    private CtDataMap(CtDataStorage dataStorage, @Nullable final Collection<CtParameter> parameters, boolean clobber) {
        fDataStorage = dataStorage;
        fAllowClobber = clobber;
        fMutex = new Object();
        fRoot = new NodeImpl(null, null);

        // Ensure that the data-structure is initialized before other threads interact with it.
        setTransientMode(false);

        if (parameters != null) {
            for (CtParameter parameter : parameters) {
                String pathKey = parameter.getStorageKey();
                // Clobbering is on here. So if one parameter key is a prefix of another, for
                // example "a" and "a.b", node "a" silently becomes a container.
                doGetNode(pathKey, fRoot, true); // Actually create the node.
            }
        }
    }

    /** @return The root node of this map, never null. */
    public @NotNull Node getRootNode() {
        return fRoot;
    }

    /**
     * Find or create a node by storage-key, relative to the root node.
     * @param key Period separated string, never null.
     * @return Node, never null.
     */
    public @NotNull Node getNode(String key) {
        // Creates any missing intermediate nodes. Without clobbering, it throws
        // IllegalStateException when the path passes through a node that holds a value.
        return doGetNode(key, fRoot, true);
    }

    /**
     * Find or create a node by storage-key, relative to the root node, and set the value.
     *
     * @param key Period separated string, never null.
     */
    public void setValue(String key, Object value) {
        getNode(key).setValue(value);
    }

    /**
     * Enabling transient-changes to keep changes in the nodes instead of passing them to the underlying
     * data-storage, or disabling transient-changes to have each setValue call write to the underlying storage.
     *
     * @param transientMode true to enable
     */
    public void setTransientMode(boolean transientMode) {
        fTransientMode = transientMode;
    }

    /**
     * @return True if transient mode is enabled.
     */
    public boolean isTransientMode() {
        return fTransientMode;
    }

    /**
     * Commit all pending changes to the underlying data-storage.
     */
    public void commit() {
        synchronized (fMutex) {
            // Only what the storage already holds is committed; values kept in transient holders
            // are not written by this call.
            fDataStorage.commit();
        }
    }

    /**
     * Resolve a node by qualified key, relative to a root-node.
     *
     * @param key Qualified, period-separated key.  Never null.
     * @param root Node to resolve key aganst, never null.
     * @param createIfMissing Flag to create the node.
     * @return The resolved node if found, otherwise null, unless createIfMissing is true in which case this method will return a non-null value.
     */
    private @Nullable Node doGetNode(String key, NodeImpl root, boolean createIfMissing) {
        synchronized (fMutex) {
            NodeImpl node = root;
            NodeImpl resolved = null;

            // For example, "board.port" resolves child "board", then its child "port". A part that
            // is missing, when not creating, stops the walk and the result is null.
            String[] parts = key.split("\\.");
            for (int i = 0; i < parts.length; ++i) {
                final String part = parts[i];
                final NodeImpl childNode = node.get(part, createIfMissing);
                if (childNode == null) {
                    break;
                }

                // Only the node for the last part is returned; earlier parts are only walked
                // through.
                if (i + 1 == parts.length) {
                    resolved = childNode;
                }
                else {
                    node = childNode;
                }
            }
            return resolved;
        }
    }

    /**
     * Implementation node-type.
     */
    private class NodeImpl implements Node {

        private final NodeImpl fParent;
        private final String fKey;
        private final String fQualifiedKey;
        /**
         * Leaves share an immutable empty map. The first child replaces it with a LinkedHashMap,
         * so keys() keeps insertion order.
         */
        private Map<String, NodeImpl> fNodeMap;
        /**
         * Set only by writes made in transient mode. While it is present, it overrides the storage
         * value for reads. The next non-transient write clears it.
         */
        private Holder<Object> fTransientHolder;

        NodeImpl(@Nullable NodeImpl parent, @Nullable String key) {
            assert (key != null || parent == null) : "only the root node can have null key";
            fParent = parent;
            fKey = key;
            // Computed once at construction; parent and key are final, so it stays valid.
            fQualifiedKey = getQualifiedKey(this);
            fNodeMap = Collections.emptyMap();
        }

        @Override
        public @Nullable String getKey() {
            return fKey;
        }

        @Nullable NodeImpl getParent() {
            return fParent;
        }

        @Override
        public void reset() {
            synchronized (fMutex) {
                setValue(null);
                // Children are reset first, which clears their values, and are then detached from
                // the tree.
                for (NodeImpl child : fNodeMap.values()) {
                    child.reset();
                }
                fNodeMap = Collections.emptyMap();
            }
        }

        @Override
        public void setValue(Object value) {
            synchronized (fMutex) {
                // A non-null value on a container throws unless clobbering is allowed; in that
                // case the children are discarded.
                if (value != null) {
                    if (!fAllowClobber && !fNodeMap.isEmpty()) {
                        throw new IllegalStateException("Attempting to write value to storage node with children");
                    }
                    fNodeMap = Collections.emptyMap();
                }

                // The root has no storage key, so a value set on the root is never kept.
                if (fParent != null) {
                    Object current = fDataStorage.getValue(fQualifiedKey);
                    // An unchanged value is not written, so repeated identical sets add no pending
                    // storage entries.
                    if (!Objects.equals(current, value)) {
                        if (!isTransientMode()) {
                            // Dropping the holder makes later reads come from storage again.
                            fTransientHolder = null;
                            fDataStorage.setValue(fQualifiedKey, value);
                        }
                        else {
                            if (fTransientHolder == null) {
                                fTransientHolder = new Holder<>();
                            }
                            fTransientHolder.set(value);
                        }
                    }
                    else {
                        // Storage already holds this value, so reads come from storage again.
                        fTransientHolder = null;
                    }
                }
            }
        }

        @Override
        public @Nullable Node resolve(String key) {
            return doGetNode(key, this, false);
        }

        @Override
        public @Nullable NodeImpl get(String key, boolean create) {
            // Period-separated keys must go through resolve. The assertion only enforces this when
            // assertions are enabled.
            assert !(key.contains(".")) : "Only resolve child nodes using this method";
            synchronized (fMutex) {
                return create ? getOrAdd(key) : fNodeMap.get(key);
            }
        }

        private @NotNull NodeImpl getOrAdd(String key) {
            NodeImpl child = fNodeMap.get(key);
            if (child == null) {
                // Without clobbering, a node that holds a value cannot gain children.
                if (!fAllowClobber && getValue() != null) {
                    throw new IllegalStateException("Attempting to convert value node into a container node");
                }
                if (fNodeMap.isEmpty()) {
                    fNodeMap = new LinkedHashMap<>();
                }
                setValue(null); // Clear the value for this node since adding a child will clobber it.
                child = new NodeImpl(this, key);
                fNodeMap.put(key, child);
            }
            return child;
        }

        @Override
        public boolean isLeaf() {
            return fNodeMap.isEmpty();
        }

        @Override
        public @Nullable Object getValue() {
            synchronized (fMutex) {
                if (isLeaf()) { // Exceptions are thrown on container nodes when setting values, so always return null for containers.
                    return fTransientHolder == null ? fDataStorage.getValue(fQualifiedKey) : fTransientHolder.get();
                }
                else {
                    return null;
                }
            }
        }

        @Override
        public boolean hasChild(String key) {
            assert !(key.contains(".")) : "Only query child nodes using this method";
            synchronized (fMutex) {
                return fNodeMap.containsKey(key);
            }
        }

        @Override
        public Set<String> keys() {
            // Returns a snapshot of the child keys taken at the time of the call.
            synchronized (fMutex) {
                return Collections.unmodifiableSet(new LinkedHashSet<>(fNodeMap.keySet()));
            }
        }

        @Override
        public boolean isAllowsClobbering() {
            return fAllowClobber;
        }
    }

    /**
     * For example, node "port" under "board" under the root gives "board.port". The root itself,
     * whose key is null, gives "".
     */
    private static String getQualifiedKey(NodeImpl node) {
        Stack<String> stack = new Stack<>();
        while (node != null) {
            if (node.getKey() != null) {
                stack.push(node.getKey());
            }
            node = node.getParent();
        }
        StringBuilder builder = new StringBuilder();
        while (!stack.isEmpty()) {
            final String key = stack.pop();
            builder.append(key);
            if (!stack.isEmpty()) {
                builder.append('.');
            }
        }
        return builder.toString();
    }

    /**
     * Every storage call is printed to System.out. No parameters are passed, so clobbering is off.
     */
    public static CtDataMap createDebugDataMap() {
        final Map<String,Object> fields = new LinkedHashMap<>();
        return new CtDataMap(new CtDataStorage() {
            public void setValue(String key, Object value) {
                fields.put(key, value);
                System.out.format("Setting key='%s', value'%s'\n", key, value);
            }
            public Object getValue(String key) {
                return fields.get(key);
            }
            public Object remove(String key) {
                System.out.println("Removing: " + key);
                return fields.remove(key);
            }
            public boolean isKey(String key) {
                return fields.containsKey(key);
            }
            public void commit() {
                System.out.println("Committing");
            }
        });
    }
}
