package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemProto extends TreeItem {
    /**
     * This flag is mirrored by the tree's set of modified protos.
     */
    boolean d_modified = false;

    /**
     * Constructor
     * @param tree SceneTree
     * @param name Name of the PROTO
     * @param type type of the node
     * @param modif initial state of the modified flag
     */
    public TreeItemProto(SceneTree tree, String name, String type, boolean modif) {
        super(tree, name, type);
        // The constructor sets only the flag and does not register with the tree. A proto created
        // as modified is added to the tree's set only when setModified is called.
        d_modified = modif;
    }

    /**
     * Return the string denoting the icon name of the node's type
     * @return The string denoting the icon
     */
    public String getBaseIconName() {
        // PROTOs use one icon regardless of their tagged state.
        return "proto";
    }

    /**
     * Get the string label of this item including (hopefully) type.
     * @param withTagged boolean
     * @return The string label of this item.
     */
    public String getTreeLabel(boolean withTagged) {
        return fName + ((withTagged) ? " (PROTO)" : "");
    }

    /**
     * Get the string label of this item (withou type)
     * @param withTagged boolean
     */
    public String getLabel(boolean withTagged) {
        return getTreeLabel(withTagged);
    }

    /**
     * Set the modified flag on this PROTO
     */
    public void setModified() {
        // The flag and the tree's modified set are updated together, and must stay paired so they
        // agree.
        d_modified = true;
        fTree.addModifiedProto(this);
    }

    /**
     * Clear the modified flag on this PROTO
     */
    public void clearModified() {
        // Clearing likewise removes the proto from the tree's modified set.
        d_modified = false;
        fTree.removeModifiedProto(this);
    }

    /**
     * Is the node modified?
     * @return If the node has been modified
     */
    public boolean isModified() {
        return d_modified;
    }

    public void matlabAddScriptOrProtoInterfaceItem(String name, String fieldname, String fielddesc, String fieldvalue) {
        callMatlabAsynchronously(new Object[]{"addScriptOrProtoInterfaceItem", this, name, fieldname, fielddesc, fieldvalue});
    }

    public void matlabSetName(String newtype) {
        callMatlabAsynchronously(new Object[]{"renameNodeType", this, newtype}, false);
    }

    public void matlabDelete() {
        callMatlabAsynchronously(new Object[]{"deleteNodeType", this, false});
    }

    public void matlabReinstantiatePROTOInstances() {
        callMatlabAsynchronously(new Object[]{"reinstantiatePROTOInstances", this});
    }
}
