package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

import java.util.ArrayList;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemNode extends TreeItem {

    /**
     * Constructor
     * @param scene SceneTree The tree frame
     * @param name Name of the node
     * @param type Type of the node
     */
    public TreeItemNode(SceneTree scene, String name, String type) {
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
     * Get the string label of this item including its type.
     * @return The string label of this item.
     */
    public String getTreeLabel(boolean withTagged) {
        String fDesc = "";
        // The type is shown only when withTagged is set.
        if (withTagged && fType.length() > 0) {
            fDesc = " (" + fType + ")";
        }
        String fTreeName = fName;
        // A synthetic name is hidden, so the label can be just " (Type)" or empty.
        if (hasSyntheticName())
            fTreeName = "";
        return fTreeName + fDesc;
    }

    /**
     * Get the string label of this item (withou type and value)
     */
    public String getLabel(boolean withTagged) {
        return getTreeLabel(withTagged);
    }

    /**
     * Is the node a node with a syntheticName (starting with a ',')
     */
    public boolean hasSyntheticName() {
        // Only a leading comma marks a name as synthetic. An empty name is not synthetic.
        if (fName.length() > 0 && fName.substring(0, 1).equals(","))
            return true;
        return false;
    }

    /**
     * Give the information that the node has to be saved
     */
    public void setTagged() {
        // Nodes with synthetic names are never tagged for saving.
        if (!hasSyntheticName()) {
            setTagged(true);
        }
    }

    public void matlabCopy() {
        callMatlabAsynchronously(new Object[]{"copyNode"});
    }

    public void matlabCut() {
        callMatlabAsynchronously(new Object[]{"cutNode"});
    }

    public void matlabDelete() {
        callMatlabAsynchronously(new Object[]{"deleteNode"});
    }

    public void matlabGoToViewpoint(String viewpoint) {
        callMatlabAsynchronously(new Object[]{"gotoViewpoint", viewpoint});
    }

    public void matlabCopyValsFromCam(String viewpoint) {
        callMatlabAsynchronously(new Object[]{"copyViewpointValsFromCam", viewpoint});
    }

    public void matlabSetBind(String value) {
        callMatlabAsynchronously(new Object[]{"bindNode", value});
    }

    public void matlabSetName(String name) {
        callMatlabAsynchronously(new Object[]{"renameNode", this, name}, false);
    }

    public void matlabLoadFieldsValues() {
        callMatlabAsynchronously(new Object[]{"loadFieldsValues", this});
    }

    public void matlabWrapNodesBy(String nodeType, ArrayList<TreeItemNode> nodes) {
        callMatlabAsynchronously(new Object[]{"wrapNodesBy", nodeType, nodes});
    }

    public void matlabDeleteNodes(ArrayList<TreeItemNode> nodes) {
        callMatlabAsynchronously(new Object[]{"deleteNodes", nodes});
    }

    /**
     * This method is declared native, so it has no Java body.
     */
    public native boolean nativeIsNodeBound(int id, String type);
}
