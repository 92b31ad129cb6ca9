package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

/**
 * Script node that can take interface items. Fields under it count as optional, except url,
 * directOutput and mustEvaluate.
 */
public class TreeItemScriptNode extends TreeItemNode {

    /**
     * Constructor
     * @param scene SceneTree
     * @param name Name of the node
     * @param nodeType type of the node
     */
    public TreeItemScriptNode(SceneTree scene, String name, String nodeType) {
        super(scene, name, nodeType);
    }

    public void matlabAddScriptOrProtoInterfaceItem(String name, String fieldname, String fielddesc, String fieldvalue) {
        // Sends this node as the owner of the new interface item.
        callMatlabAsynchronously(new Object[]{"addScriptOrProtoInterfaceItem", this, name, fieldname, fielddesc, fieldvalue});
    }

}
