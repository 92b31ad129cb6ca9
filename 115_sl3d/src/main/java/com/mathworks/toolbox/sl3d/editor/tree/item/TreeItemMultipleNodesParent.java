package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

import java.util.ArrayList;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemMultipleNodesParent extends TreeItemField {

    /**
     * The setter stores the caller's list itself, not a copy, so later changes to it are shared.
     */
    private ArrayList<String> namedNodesList = new ArrayList<String>();
    /**
     * This stays null until setAvailableProtos is called.
     */
    ArrayList<String> availableProtosList = null;

    /**
     * Constructor
     * @param scene SceneTree The scene frame
     * @param name Name of ths node
     * @param type type of the node
     */
    public TreeItemMultipleNodesParent(SceneTree scene, String name, String type) {
        super(scene, name, type);
    }

    /**
     * Return the string denoting the icon name of the node's type
     * @return The string denoting the icon
     */
    public String getBaseIconName() {
        return (fTagged) ? "tagged" : "untagged";
    }

    /**
     * Get the string label of this item (its type).
     * @return The string label of this item.
     */
    public String getTreeLabel(boolean withTagged) {
        return fType;
    }

    /**
     * Get the string label of this item (withou type and value)
     */
    public String getLabel(boolean withTagged) {
        return getTreeLabel(withTagged);
    }

    /**
     * Set the list of all the names assigned to nodes
     * @param namednodesList List of the node names
     */
    public void setNamedNodesList(ArrayList<String> namednodesList) {
        this.namedNodesList = namednodesList;
    }

    /**
     * Get the list of all the names assigned to nodes
     * @return List of the node names
     */
    public ArrayList<String> getNamedNodesList() {
        return namedNodesList;
    }

    /**
     * Set the list of all the protonames available for the field
     * @param availableProtos list of the proto names which can be used
     */
    public void setAvailableProtos(ArrayList<String> availableProtos) {
        availableProtosList = availableProtos;
    }

    /**
     * Get the list of all the protos names available
     * @param skipLocalProtos If true a copy is returned, extended with the protos of the enclosing scope
     *        declared before the parent
     * @return List of the protos names
     */
    public ArrayList<String> getAvailableProtos(boolean skipLocalProtos) {
        // The result is the enclosing scope's list cut at the parent's name, with the local list
        // appended. For enclosing ["A","P","B"], parent "P" and local ["L"], the result is
        // ["A","L"].
        if (skipLocalProtos && getParent() != null) {
            ArrayList<String> localProtoslist = (availableProtosList != null) ? new ArrayList<String>(availableProtosList) : new ArrayList<String>();

            TreeItemMultipleNodesParent localParent = ((TreeItem)getParent()).getScopeTopParent();
            if (localParent != null) {
                // The recursive call always returns a new list, so clearing its tail leaves the
                // enclosing item's own list untouched.
                ArrayList<String> parentProtoslist = localParent.getAvailableProtos(true);
                int index = parentProtoslist.indexOf(((TreeItem)getParent()).getName());
                if (index != -1)
                    parentProtoslist.subList(index, parentProtoslist.size()).clear();
                parentProtoslist.addAll(localProtoslist);
                return parentProtoslist;
            }
        }
        if (skipLocalProtos)
            return (availableProtosList != null) ? new ArrayList<String>(availableProtosList) : new ArrayList<String>();
        // Without skipLocalProtos the stored reference is returned as is, and it may be null.
        return availableProtosList;
    }

    public void matlabAddChildNode(String type) {
        callMatlabAsynchronously(new Object[]{"addNode", type, "new"});
    }

    public void matlabAddUsedNode(String name) {
        callMatlabAsynchronously(new Object[]{"addUsedNode", name});
    }
}
