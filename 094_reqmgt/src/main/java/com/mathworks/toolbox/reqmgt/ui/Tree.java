package com.mathworks.toolbox.reqmgt.ui;

import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tree widget built on MWTList. Its nodes are supplied by a
 * TreeModelInterface and kept in a cache of TreeNode vectors indexed by the
 * id of their parent node, so collapsed branches can be shown again without
 * asking the model. This component displays the nodes but does not let the
 * user manipulate them.
 */
@SuppressWarnings("serial")
public class Tree extends MWTList {

    /**
     * Next id handed out by add(TreeNode, TreeNode). It starts at 0 and is reset only by reload(),
     * so ids are unique between reloads and the first node added gets id 0.
     */
    private int _nodeCount;
    private TreeModelInterface _treeModel;
    private PropertyChangeSupport changeSupport;
    private boolean _expandOnDoubleClick;
    private ActionListener _actionListener;

    /**
     * Maps an Integer parent id (-1 for root level) to a Vector of that parent's child TreeNodes
     * in insertion order. getNode() finds nodes only through this map.
     */
    protected Hashtable _cache;

    /**
     * Creates a new Tree.
     */
    public Tree() {
        super(true, true, 1);

        _nodeCount = 0;
        _expandOnDoubleClick = true;
        _cache = new Hashtable();

        setMultiSelection(false);
        setDrawRowLines(false);
        setCellHeight(20);

        // add a listener that on behalf of the control will treat
        // a row as if it had been single clicked
        _actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the first selected item is used; the constructor turns off multiple
                // selection.
                int id = ((Tree) e.getSource()).getFirstSelectedItem();

                // do nothing if this node cannot have children
                if (!((Tree) e.getSource()).getNode(id).getCanHaveChildren()) {
                    return;
                }

                // toggle the node: event type 2 collapses, 1 expands
                boolean isTwisted = isItemTwisted(id);
                // The twist state is flipped before the event is sent, so the event type follows
                // the state from before the toggle.
                setItemTwisted(id, !isTwisted);
                processMWTListEvent(new MWTListEvent(((Tree) e.getSource()), id, isTwisted ? 2 : 1));
            }
        };
        addActionListener(_actionListener);

        // add listener that performs necessary operations when a node is expanded
        addMWTListListener(new MWTListListener() {
            public void scrollList(MWTListEvent evt) {
                // nothing to do here
            }

            public void expandItem(MWTListEvent evt) {
                // May be null when the id has no entry under its parent in the cache; the null
                // checks below allow for that.
                TreeNode node = getNode(evt.getItemId());

                // notify the cache that this item is expanded
                if (node != null) {
                    node.setExpanded(true);
                    evt.getList().setItemTwisted(evt.getItemId(), true);
                }

                // if the cache already contains children for this node
                if (_cache.containsKey(new Integer(evt.getItemId()))) {
                    Vector localVector = (Vector) _cache.get(new Integer(evt.getItemId()));

                    for (int i = 0; i < localVector.size(); i++) {
                        TreeNode tnn = (TreeNode) localVector.elementAt(i);

                        // This is the list's own add, not add(TreeNode, TreeNode), so cached nodes
                        // keep their ids and no cache entries are duplicated.
                        add(evt.getItemId(), tnn.getId(), tnn.getText(), tnn.getImage(), tnn.getCanHaveChildren());

                        setItemKiddable(tnn.getId(), tnn.getCanHaveChildren());

                        if (tnn.isExpanded()) {

                            // call processMWTListEvent()...
                            // this will start the process over again if it is needed
                            if (tnn.getCanHaveChildren()) {
                                setItemTwisted(tnn.getId(), true);
                            }
                            // Re-expanding a child that was open re-enters expandItem, so the
                            // whole previously open subtree comes back.
                            processMWTListEvent(new MWTListEvent(evt.getList(), tnn.getId(), 1));
                        }
                    }
                    // otherwise, use _treeModel to populate the node and determine if it will need children
                } else {
                    // The model is expected to call add(TreeNode, TreeNode) on this tree, which
                    // assigns ids and fills the cache for the next expansion.
                    _treeModel.populateNode(getNode(evt.getItemId()), (Tree) evt.getList());
                    int[] des = getDescendants(evt.getItemId());

                    // If the model added nothing, the node is marked childless in both the list
                    // and the TreeNode.
                    if ((des == null) || (des.length == 0)) {
                        setItemKiddable(evt.getItemId(), false);

                        if (node != null) {
                            node.setCanHaveChildren(false);
                        }
                    }
                }
            }

            public void collapseItem(MWTListEvent evt) {
                TreeNode node = getNode(evt.getItemId());

                if (node != null) {
                    node.setExpanded(false);
                }

                // Only rows are removed; the cache is kept, so a later expansion reuses the same
                // nodes and their expanded flags.
                removeDescendants(evt.getItemId());
            }
        });
    }

    /**
     * Installs the model that described the content and structure of the tree.
     *
     * @see com.mathworks.toolbox.reqmgt.ui.TreeModelInterface
     */
    public void setTreeModel(TreeModelInterface tm) {
        TreeModelInterface lastTreeModel = _treeModel;

        _treeModel = tm;

        // notify property listeners
        this.firePropertyChange("TreeModel", lastTreeModel, _treeModel);

        // reload to get new nodes in
        reload();
    }

    public TreeModelInterface getTreeModel() {
        return _treeModel;
    }

    /**
     * Specifies whether double-clicking a node should expand it.
     */
    public void setExpandOnDoubleClick(boolean v) {
        // Returning early keeps the action listener from being added twice and avoids a change
        // event for no change.
        if (v == _expandOnDoubleClick) {
            return;
        }

        boolean lastExpandOnDoulbeClick = _expandOnDoubleClick;

        if (v) {
            addActionListener(_actionListener);
        } else {
            removeActionListener(_actionListener);
        }

        _expandOnDoubleClick = v;

        // notify property listeners
        this.firePropertyChange("ExpandOnDoubleClick", new Boolean(lastExpandOnDoulbeClick), new Boolean(v));
    }

    public boolean getExpandOnDoubleClick(boolean v) {
        return _expandOnDoubleClick;
    }

    /**
     * Adds a node to the list. The node is made the child of a node already
     * in the list.
     *
     * @param parent A node already in the list
     * @param child The node to add to the list
     */
    public void add(TreeNode parent, TreeNode child) {
        // Post-increment: with _nodeCount at 0 the child gets id 0 and the counter becomes 1.
        int childId = _nodeCount++;

        child.setId(childId);

        // -1 is the cache key and list parent for root-level nodes, the same id reload() expands.
        int parentId = -1;

        // a null parent means a root level node
        if (parent == null) {
            parentId = -1;
        } else {
            parentId = parent.getId();
        }

        // add the node to the list
        super.add(parentId, childId, child.getText(), child.getImage(), child.getCanHaveChildren());

        // add the node to the cache
        Vector vec = (Vector) _cache.get(new Integer(parentId));

        // The first child of a parent creates its Vector; later children are appended, keeping
        // insertion order.
        if (vec == null) {
            vec = new Vector(1);
            vec.addElement(child);
            _cache.put(new Integer(parentId), vec);
        } else {
            vec.addElement(child);
        }
    } // end add()

    /**
     * Reloads the contents of the tree.
     */
    public void reload() {
        // remove what is in the tree right now
        removeAll();
        // Ids restart at 0 after this, so TreeNode references held from before the reload no
        // longer match rows in the list.
        _cache.clear();
        _nodeCount = 0;

        // paint the root level nodes
        MWTListEvent evt = new MWTListEvent(this, -1, 1);
        // The cache was just cleared, so the listener takes the model branch and the model fills
        // the root level.
        processMWTListEvent(evt);
    } // end reload()

    /**
     * Reloads a portion of the tree rooted at the specified node.
     */
    public void reload(TreeNode node) {
        // Rows and cached children are removed first, so the expansion below finds no cache and
        // the model repopulates this node.
        int nodeId = node.getId();

        // remove all of the descendants of this node
        removeDescendants(node.getId());

        // remove the descendants from the cache to make
        // sure this node is refreshed from the model
        removeFromCache(node);

        // tell the model that we are reloading a node
        if (nodeId == 0) {
            // Id 0 is the first node added since the last reload(), as ids restart at 0.
            _treeModel.reloadRoot(node);
        }

        // get the most up to date node
        TreeNode updatedNode = _treeModel.renderCell(node, this);

        // update the image of this item in the tree
        setItemIcon(nodeId, updatedNode.getImage());

        // update the text of this item in the tree
        setItemString(nodeId, updatedNode.getText());

        // update the user object
        node.setUserObject(updatedNode.getUserObject());

        // if this node was expanded, expand it
        if (node.isExpanded()) {
            // Twisting before the expand event keeps the arrow in step with the children the
            // listener is about to add.
            setItemTwisted(nodeId, true);

            // post an expansion event for this item
            MWTListEvent evt = new MWTListEvent(this, nodeId, 1);
            processMWTListEvent(evt);
        }
    } // end reload(TreeNode n)

    /**
     * Removes the descendants from beneath the specified node. If the current 
     * selection is a descendant -- or the one who is being removed -- then it is 
     * removed as well and the node being removed becomes the new selection.
     */
    public void removeDescendants(TreeNode node) {
        // remove the cache from this node
        removeFromCache(node.getId());

        // remove from the UI
        removeDescendants(node.getId());
    } // end removeDescendants(TreeNode n)

    public void removeDescendants(int nodeId) {
        // If a selected row is among the removed descendants, the selection moves to the node
        // itself.
        if (removeSelection(nodeId)) {
            selectItem(nodeId);
        }

        super.removeDescendants(nodeId);
    } // end removeDescendants(int id)

    /**
     * Removes everything from the tree.
     */
    public void removeAll() {
        // Every row goes, so any selection is ended and reported to item listeners.
        if (hasSelection()) {
            unselectAll();
            processItemEvent(new ItemEvent(this, 2, this, ItemEvent.DESELECTED));
        }
        super.removeAll();
    }

    /**
     * Constructs a path to the specified TreeNode, assuming that it is part of the
     * tree. Starting with the node itself, each of its ancestors is appended to
     * the Vector, and an array containing this path is returned.
     */
    public TreeNode[] getPath(TreeNode node) {
        Vector v = new Vector(1);

        // add this node onto the front
        v.addElement(node);

        // Climbs while the parent id resolves to a cached node, ending at root level. For C under
        // B under A the result is [C, B, A].
        while ((node = getNode(getParentId(node.getId()))) != null) {
            v.addElement(node);
        }

        TreeNode[] nodes = new TreeNode[v.size()];

        for (int i = 0; i < v.size(); i++) {
            nodes[i] = (TreeNode) v.elementAt(i);
        }

        return nodes;
    } // end getPath(TreeNode n)

    /**
     * Constructs a path in the form of a string array to the specified TreeNode,
     * assuming that it is part of the tree. The array holds the text of the node
     * followed by the text of each of its ancestors. Returns null for a null node.
     */
    public String[] getPathItems(TreeNode node) {
        if (node == null) {
            return null;
        }

        TreeNode[] nodes = getPath(node);
        String[] temp = new String[nodes.length];

        for (int i = 0; i < nodes.length; i++) {
            temp[i] = nodes[i].getText();
        }

        return temp;
    }

    /**
     * If the specified argument is true, then the node is selected. Otherwise it
     * is unselected.
     *
     * @param b True if the node is to be selected, false if it is to be
     * unselected
     */
    public void select(TreeNode node, boolean b) {
        if (b) {
            super.selectItem(node.getId());
            // A selection made in code is reported to item listeners as a user selection would be.
            processItemEvent(new ItemEvent(this, 1, this, ItemEvent.SELECTED));
        } else {
            super.unselectItem(node.getId());
            processItemEvent(new ItemEvent(this, 2, this, ItemEvent.DESELECTED));
        }
    }

    /**
     * Returns the node that is currently selected or null if no one is selected.
     */
    public TreeNode getSelectedNode() {
        return getNode(getFirstSelectedItem());
    }

    /**
     * Expands or collapses the specified node based on whether
     * the value of <code>expand</code> is true.
     *
     * @param   node        The leaf to expand or collapse.
     * @param   expand      If true then expand the specified node, otherwise collapse it.
     */
    public void setExpanded(TreeNode node, boolean expand) {
        if (expand) {
            // The MWTListListener does the cache and model work for both event types.
            processMWTListEvent(new MWTListEvent(this, node.getId(), 1));
        } else {
            processMWTListEvent(new MWTListEvent(this, node.getId(), 2));
        }
    }

    /**
     * Setup the expand/collapse arrows for a node.
     *
     * @param   node        The node for which to install arrows.
     */
    public void setItemTwisted(TreeNode node) {
        super.setItemTwisted(node.getId(), true);
    }

    /**
     * The property change listener registry for this object.
     *
     * @param   pcl         The new PropertyChangeListener.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
        // Created on the first listener; until then firePropertyChange() does nothing.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener(pcl);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {
        if (changeSupport == null) {
            return;
        }

        changeSupport.removePropertyChangeListener(pcl);
    }

    /*
     * Notify all listeners.
     *
     * @param       name            Name of property that changed
     * @param       oldValue        Old value
     * @param       newValue        New value
     */
    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (changeSupport == null) {
            return;
        }

        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /*
     * Private methods
     */
    private TreeNode getNode(int n) {
        Vector v = null;

        // Nodes are found through their parent's cached Vector by a linear scan of the siblings.
        // Null results when the parent has no cached children or the id is not among them.
        if (_cache.get(new Integer(getParentId(n))) == null) {
            v = null;
        } else {
            v = (Vector) _cache.get(new Integer(getParentId(n)));
        }

        if (v == null) {
            return null;
        }

        TreeNode tnn = null;

        for (int i = 0; i < v.size(); i++) {
            tnn = (TreeNode) v.elementAt(i);

            if (tnn.getId() == n) {
                return tnn;
            }
        }

        return null;
    }

    private boolean removeSelection(int id) {
        // Stops at the first selected descendant; true means one was deselected and a DESELECTED
        // event was sent.
        int[] descendants = getDescendants(id);

        for (int i = 0; i < descendants.length; i++) {
            if (isSelected(descendants[i])) {
                // ok to unselect now
                unselectItem(descendants[i]);
                processItemEvent(new ItemEvent(this, 2, this, ItemEvent.DESELECTED));

                return true;
            }
        }

        return false;
    }

    private void removeFromCache(TreeNode n) {
        removeFromCache(n.getId());
    }

    /**
     * Recurses into each cached child so every level below id loses its cached children.
     */
    private void removeFromCache(int id) {
        if (_cache.containsKey(new Integer(id))) {
            Vector v = (Vector) _cache.get(new Integer(id));
            Enumeration descendants = v.elements();

            while (descendants.hasMoreElements()) {
                removeFromCache((TreeNode) descendants.nextElement());
                _cache.remove(new Integer(id));
            }
        }
    }
}
