package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemProtoBody extends TreeItemMultipleNodesParent {

    /**
     * Constructor
     * @param scene SceneTree The scene frame
     * @param name Name of the node
     * @param worldIdentifier Identifier of the node in the data structure (after the scene compilation)
     */
    public TreeItemProtoBody(SceneTree scene, String name, double[] worldIdentifier) {
        // The type is fixed to "BODY", and the world identifier is stored after construction.
        super(scene, name, "BODY");
        setWorldId(worldIdentifier);
    }

}
