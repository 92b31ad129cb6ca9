package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemRoot extends TreeItemMultipleNodesParent {

    /**
     * Constructor
     * @param scene SceneTree The scene frame
     * @param name Name of the node
     * @param worldIdentifier Identifier of the node in the data structure (after the scene compilation)
     */
    public TreeItemRoot(SceneTree scene, String name, double[] worldIdentifier) {
        // The type is fixed to "ROOT", a type that TreeItemField.isEditable excludes.
        super(scene, name, "ROOT");
        setWorldId(worldIdentifier);
    }

}
