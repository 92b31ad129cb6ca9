package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJTree;

/**
 * Peer of a figure's uitree: a tree of UITreeNode nodes from the given root.
 */
public class UITreePeer {
    private final MJTree fTree;

    public UITreePeer(UITreeNode root) {
        fTree = new MJTree(root);
    }

    public MJTree getTree() {
        return fTree;
    }
}
