package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

import java.util.ArrayList;

import javax.swing.tree.TreeNode;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemUSE extends TreeItemNode {

    /**
     * This stays null until setUsableNodes is called, and the array is stored by reference.
     */
    private Object[] fUsableNodes = null;

    /**
     * Constructor
     * @param scene SceneTree The scene frame
     * @param name Name of the node that we are making reference to
     * @param type Type of the node
     */
    public TreeItemUSE(SceneTree scene, String name, String type) {
        super(scene, name, type);
    }

    /**
     * Return the string denoting the icon name of the node's type
     * @return The string denoting the icon
     */
    public String getBaseIconName() {
        return "noderef";
    }

    /**
     * Get the string label of this item including its type.
     * @return The string label of this item.
     */
    public String getTreeLabel(boolean withTagged) {
        String fDesc = "";
        if (fType.length() > 0)
            fDesc = " (" + fType + ")";
        return "USE: " + fName + ((withTagged) ? fDesc : "");
    }

    /**
     * Get the string label of this item (same as the tree label)
     */
    public String getLabel(boolean withTagged) {
        String fDesc = "";
        if (fType.length() > 0)
            fDesc = " (" + fType + ")";
        // The label is the same as the tree label.
        return getTreeLabel(withTagged);
    }

    /**
     * Get the list of the nodes this one can be USED to
     * @return the list of the nodes this one can be USED to
     */
    public Object[] getUsableNodes() {
        return fUsableNodes;
    }

    /**
     * Save a list of the nodes this one can be USED to
     * @param s the list of the nodes this one can be USED to
     */
    public void setUsableNodes(Object[] s) {
        fUsableNodes = s;
    }

    /**
     * It checks the location of the treeItem in the tree and suppress from the list the names
     * of the nodes and protos on the path to this location.
     * @param tree TreeItem
     * @param availableNames ArrayList<String>
     * @return ArrayList<String>
     */
    public static ArrayList<String> filterUsableNames(TreeItem tree, ArrayList<String> availableNames) {
        // The method works on a copy, so availableNames is left unchanged.
        ArrayList<String> availableNamesList = new ArrayList<String>(availableNames);
        TreeItem fParent = tree;
        // The path includes the given item itself as its last element.
        TreeNode[] pathParams = fParent.getPath(); //path from root to fParent
        for (int m = 0; m < pathParams.length; m++) {
            // Names are compared with getTreeLabel(true), so an entry must match that format, such
            // as "Box1 (Box)", to be removed. Only the first matching entry is removed each time.
            if (pathParams[m] instanceof TreeItemNode ||
                pathParams[m] instanceof TreeItemProto ||
                pathParams[m] instanceof TreeItemExternProto)
                availableNamesList.remove(((TreeItem)pathParams[m]).getTreeLabel(true));
        }
        return availableNamesList;
    }

}
