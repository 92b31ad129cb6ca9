/*
 * Builds a tree of blocks keyed by BlockId and turns it into a live, mutable BlockHierarchy. The
 * builder records each node in fNodeMap and files it under its parent's id in fNodes, so parents
 * must be added before their children; build then copies both maps into a BlockHierarchyImpl. That
 * object answers tree queries, accepts add, remove, remap and rename calls, and raises each change
 * through a proxy dispatcher. MessageBroadcaster observers, one per attached MessageBus, forward
 * those events to the bus's block-hierarchy topic.
 */
package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.messages.BlockHierarchyOp;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable hierarchy of blocks which enables hierarchical code view.
 */
public final class BlockHierarchyBuilder {

    /**
     * Lookup from every added block id to its node, used for the duplicate and parent checks.
     */
    private final Map<BlockId, Node> fNodeMap;
    /**
     * Child lists keyed by parent id; blocks added with a null parent are filed under the null
     * key, which HashMap allows.
     */
    private final Map<BlockId, List<Node>> fNodes;
    /**
     * First block added without a parent; stays null if no parentless block was ever added.
     */
    private Node fRoot;

    public BlockHierarchyBuilder() {
        fNodes = new HashMap<BlockId, List<Node>>();
        fNodeMap = new HashMap<BlockId, Node>();
    }

    /**
     * Adds one block and returns this for chaining. Example: addBlock(null, m, ...) then
     * addBlock(m, s, ...) makes m the root and s its only child, and a later addBlock(s, m, ...)
     * throws because m already exists.
     */
    @NotNull
    public BlockHierarchyBuilder addBlock(@Nullable BlockId parentId,
                                          @NotNull BlockId blockId,
                                          @NotNull String name,
                                          @NotNull BlockType blockType) {
        if (fNodeMap.containsKey(blockId)) {
            throw new IllegalArgumentException(String.format("Node '%s' already exists", blockId));
        }
        // A non-null parent must already be present, which forces top-down insertion order; a null
        // parent means a top-level block.
        if (parentId != null && !fNodeMap.containsKey(parentId)) {
            throw new IllegalArgumentException("Unrecognized parent: " + parentId);
        }

        Node node = new Node(blockId, name, blockType, fNodeMap.get(parentId));
        // Only the first parentless block becomes the root; later parentless blocks are still kept
        // in the null-keyed child list, but getRoot never reports them.
        if (parentId == null && fRoot == null) {
            fRoot = node;
        }

        // Child lists are created lazily, so a block gets an entry in fNodes only once it has a
        // child; isHierarchyNode relies on that.
        List<Node> children = fNodes.get(parentId);
        if (children == null) {
            children = new LinkedList<Node>();
            fNodes.put(parentId, children);
        }

        children.add(node);
        fNodeMap.put(blockId, node);
        return this;
    }

    /**
     * Each call creates a new hierarchy from the current state; the maps and child lists are
     * copied, while the Node objects themselves are shared with the builder.
     */
    @NotNull
    public BlockHierarchy build() {
        return new BlockHierarchyImpl(fNodeMap, fNodes, fRoot);
    }

    /**
     * Internal node representation (used during hierarchy building).
     */
    private static class Node {
        private final BlockId fBlockId;
        /**
         * Not final because remap reassigns it directly.
         */
        private Node fParent;
        private final BlockType fBlockType;
        /**
         * Starts false; isConversionSubsystem reports this flag.
         */
        private boolean fVariantSubsystem;
        private String fName;

        Node(BlockId blockId, String name, BlockType type, Node parent) {
            fBlockId = blockId;
            fBlockType = type;
            fName = name;
            fParent = parent;
        }

        String getName() {
            return fName;
        }

        void setName(String name) {
            fName = name;
        }

        boolean isVariantSubsystem() {
            return fVariantSubsystem;
        }

        void setVariantSubsystem(boolean variantSubsystem) {
            fVariantSubsystem = variantSubsystem;
        }

        @NotNull
        BlockType getBlockType() {
            return fBlockType;
        }

        @NotNull
        BlockId getBlockId() {
            return fBlockId;
        }

        @Nullable
        Node getParent() {
            return fParent;
        }
    }

    /**
     * Hierarchy returned by build. Its queries and mutators are synchronized on the instance,
     * apart from getRoot, which reads a final field, and each mutator reports its change to
     * fDispatcher after updating both maps.
     */
    public static final class BlockHierarchyImpl implements BlockHierarchy {

        private final Map<BlockId, Node> fNodeMap;
        private final Map<BlockId, List<Node>> fNodes;
        private final Node fRoot;

        /**
         * Mutators call event methods on this dispatcher's proxy; messagingAttach registers a
         * MessageBroadcaster with it as an observer.
         */
        private final ProxyEventDispatcher<BlockHierarchyOp> fDispatcher;
        /**
         * One broadcaster per bus; keys are held weakly, so an entry can disappear once the bus is
         * no longer referenced elsewhere.
         */
        private final Map<MessageBus, MessageBroadcaster> fMessageBuses;

        /**
         * The first parameter is the id-to-node map and the second the parent-to-children map,
         * matching how build passes fNodeMap and fNodes.
         */
        private BlockHierarchyImpl(Map<BlockId, Node> nodes,
                                   Map<BlockId, List<Node>> nodeMap,
                                   Node root) {
            fNodeMap = new HashMap<BlockId, Node>(nodes);
            // Sized so the copied entries fit under HashMap's default 0.75 load factor without a
            // resize; for 6 parent entries, ceil(6 / 0.75) gives a capacity of 8.
            fNodes = new HashMap<BlockId, List<Node>>((int) Math.ceil(nodeMap.size() / 0.75));

            fDispatcher = new ProxyEventDispatcher<BlockHierarchyOp>(BlockHierarchyOp.class);
            fMessageBuses = new WeakHashMap<MessageBus, MessageBroadcaster>();

            fRoot = root;
            // Each child list is copied into a fresh LinkedList, so later edits here leave the
            // builder's lists unchanged.
            for (Map.Entry<BlockId, List<Node>> entry : nodeMap.entrySet()) {
                fNodes.put(entry.getKey(), new LinkedList<Node>(entry.getValue()));
            }
        }

        @Override
        public synchronized boolean contains(@NotNull BlockId key) {
            return fNodeMap.containsKey(key);
        }

        @Override
        @NotNull
        public BlockId getRoot() {
            return fRoot.getBlockId();
        }

        @Override
        @NotNull
        public synchronized List<BlockId> getChildren(@NotNull BlockId key) {
            assertValidKey(key);

            // A known block with no child entry is a leaf and gets an immutable empty list;
            // otherwise the caller gets a new list of ids in insertion order.
            List<Node> childList = fNodes.get(key);
            if (childList == null) {
                return Collections.emptyList();
            }

            List<BlockId> list = new ArrayList<BlockId>(childList.size());
            for (Node child : childList) {
                list.add(child.getBlockId());
            }
            return list;
        }

        /**
         * True when the key has a child-list entry, which exists once a child has been added under
         * it, even if later removals or remaps leave that list empty.
         */
        @Override
        public synchronized boolean isHierarchyNode(@NotNull BlockId key) {
            return fNodes.containsKey(key);
        }

        @Override
        @NotNull
        public synchronized List<BlockId> getPathFromRoot(@NotNull BlockId key) {
            assertValidKey(key);

            // Walks parent links upward, pushing each id to the front, so the result runs from the
            // topmost ancestor down to key. Example: root m, subsystem s, block f under s;
            // getPathFromRoot(f) pushes f, then s, then m, giving [m, s, f].
            Node node = fNodeMap.get(key);
            LinkedList<BlockId> path = new LinkedList<BlockId>();
            do {
                path.push(node.getBlockId());
                node = node.getParent();
            } while (node != null);

            return path;
        }

        @Override
        @NotNull
        public synchronized String getBlockName(@NotNull BlockId key) {
            assertValidKey(key);

            return fNodeMap.get(key).getName();
        }

        @Override
        @NotNull
        public synchronized BlockType getBlockType(@NotNull BlockId key) {
            assertValidKey(key);

            return fNodeMap.get(key).getBlockType();
        }

        @Override
        public synchronized boolean isConversionSubsystem(@NotNull BlockId key) {
            assertValidKey(key);

            return fNodeMap.get(key).isVariantSubsystem();
        }

        /**
         * A duplicate key throws, but the parent key is not looked up first: an unknown parentKey
         * leaves the new node with a null parent while it is still filed under that key.
         */
        public synchronized void add(@NotNull BlockId parentKey,
                                     @NotNull BlockId key,
                                     @NotNull String name,
                                     @NotNull BlockType type) {
            if (fNodeMap.containsKey(key)) {
                throw new IllegalArgumentException(String.format("Block %s already exists", key));
            }

            Node node = new Node(key, name, type, fNodeMap.get(parentKey));
            fNodeMap.put(key, node);

            List<Node> nodeList = fNodes.get(parentKey);
            if (nodeList == null) {
                nodeList = new LinkedList<Node>();
                fNodes.put(parentKey, nodeList);
            }

            nodeList.add(node);

            // Observers get blockAdded followed by hierarchyChanged, after both maps already hold
            // the new node.
            fDispatcher.getProxyDispatcher().blockAdded(parentKey, node.getBlockId());
            fDispatcher.getProxyDispatcher().hierarchyChanged();
        }

        /**
         * Removes the block and its whole subtree; an unknown key is ignored without any event.
         */
        public synchronized void remove(@NotNull BlockId key) {
            Node node = fNodeMap.get(key);
            if (node == null) {
                return;
            }

            // Breadth-first walk: each polled id is dropped from fNodeMap and its child list
            // removed from fNodes, with those children queued in turn, so no descendant stays
            // reachable.
            Queue<BlockId> descendantKeys = new LinkedList<BlockId>();
            descendantKeys.add(key);

            while (!descendantKeys.isEmpty()) {
                BlockId blockId = descendantKeys.poll();
                fNodeMap.remove(blockId);
                if (fNodes.containsKey(blockId)) {
                    List<Node> children = fNodes.remove(blockId);
                    for (Node descendant : children) {
                        descendantKeys.offer(descendant.getBlockId());
                    }
                }
            }

            // The removed node still holds its parent link, so it can be unlinked from the
            // parent's child list; a parentless node is looked up under the null key.
            List<Node> siblings = fNodes.get(node.getParent() != null ? node.getParent().getBlockId() : null);
            if (siblings != null) {
                siblings.remove(node);
            }

            assert (node.getParent() != null) ? node.getParent().getBlockId() != null : true;
            // Only the top block of the removed subtree is reported, not its descendants, followed
            // by hierarchyChanged.
            fDispatcher.getProxyDispatcher().blockRemoved(
                    node.getParent() != null ? node.getParent().getBlockId() : null,
                    node.getBlockId());
            fDispatcher.getProxyDispatcher().hierarchyChanged();
        }

        /**
         * Moves a block under another known block; both keys must exist or
         * IllegalArgumentException is thrown.
         */
        public synchronized void remap(@NotNull BlockId childKey,
                                       @NotNull BlockId newParentKey) {
            assertValidKey(childKey);
            assertValidKey(newParentKey);

            Node node = fNodeMap.get(childKey);
            // Null for a parentless block, and passed as null to blockRemapped.
            BlockId oldParentKey = node.getParent() != null ? node.getParent().getBlockId() : null;
            if (oldParentKey != null) {
                assert fNodes.containsKey(oldParentKey);
                fNodes.get(oldParentKey).remove(node);
            }

            List<Node> children = fNodes.get(newParentKey);
            if (children == null) {
                children = new LinkedList<Node>();
                fNodes.put(newParentKey, children);
            }

            children.add(node);
            // The parent link is updated after the list move so getPathFromRoot and later remaps
            // see the new parent; unlike add and remove, no hierarchyChanged event follows.
            node.fParent = fNodeMap.get(newParentKey);
            fDispatcher.getProxyDispatcher().blockRemapped(node.getBlockId(), oldParentKey, newParentKey);
        }

        public synchronized void setBlockName(@NotNull BlockId key, @NotNull String name) {
            assertValidKey(key);

            Node node = fNodeMap.get(key);
            String oldName = node.getName();
            node.setName(name);

            // Setting the same name raises no event; Objects.equals also copes with a null old
            // name.
            if (!Objects.equals(oldName, name)) {
                fDispatcher.getProxyDispatcher().blockRenamed(node.getBlockId(), oldName, name);
            }
        }

        /**
         * Attaching the same bus twice does nothing, so each bus gets at most one broadcaster and
         * no duplicate messages.
         */
        @Override
        public synchronized void messagingAttach(@NotNull MessageBus bus) {
            if (!fMessageBuses.containsKey(bus)) {
                MessageBroadcaster broadcaster = new MessageBroadcaster(bus);
                fMessageBuses.put(bus, broadcaster);
                fDispatcher.addObserver(broadcaster);
            }
        }

        /**
         * Detaching a bus that was never attached does nothing.
         */
        @Override
        public synchronized void messagingDetach(@NotNull MessageBus bus) {
            MessageBroadcaster broadcaster = fMessageBuses.remove(bus);
            if (broadcaster != null) {
                fDispatcher.removeObserver(broadcaster);
            }
        }

        /**
         * Throws IllegalArgumentException whether or not Java assertions are enabled; it backs
         * every query and mutator that needs an existing key.
         */
        private synchronized void assertValidKey(@NotNull BlockId key) {
            if (!contains(key)) {
                throw new IllegalArgumentException("Node not contained in this hierarchy: " + key);
            }
        }
    }

    /**
     * Observer that republishes every hierarchy event unchanged on one MessageBus.
     */
    private static class MessageBroadcaster implements BlockHierarchyOp {
        private final BlockHierarchyOp fPublisher;

        MessageBroadcaster(@NotNull MessageBus bus) {
            // The publisher for FunctionBlockConstants.BLOCK_HIERARCHY_OP_TOPIC is fetched once,
            // when the bus is attached.
            fPublisher = bus.publisher(FunctionBlockConstants.BLOCK_HIERARCHY_OP_TOPIC);
        }

        @Override
        public void blockRenamed(@NotNull BlockId blockId,
                                 @NotNull String oldName,
                                 @NotNull String newName) {
            fPublisher.blockRenamed(blockId, oldName, newName);
        }

        @Override
        public void blockAdded(@NotNull BlockId parentId,
                               @NotNull BlockId blockId) {
            fPublisher.blockAdded(parentId, blockId);
        }

        @Override
        public void blockRemoved(@NotNull BlockId parentId,
                                 @NotNull BlockId blockId) {
            fPublisher.blockRemoved(parentId, blockId);
        }

        @Override
        public void blockRemapped(@NotNull BlockId blockId,
                                  @Nullable BlockId oldParentId,
                                  @NotNull BlockId newParentId) {
            fPublisher.blockRemapped(blockId, oldParentId, newParentId);
        }

        @Override
        public void hierarchyChanged() {
            fPublisher.hierarchyChanged();
        }
    }
}
