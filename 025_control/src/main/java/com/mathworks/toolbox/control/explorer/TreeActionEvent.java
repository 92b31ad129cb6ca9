package com.mathworks.toolbox.control.explorer;

import java.util.EventObject;

import javax.swing.tree.TreePath;

import com.mathworks.mwswing.MJTree;

/**
 * A selection or popup request on an explorer tree: the tree, the path concerned and, for a popup,
 * the event that asked for it.
 */
public class TreeActionEvent extends EventObject {
    private final TreePath path;
    private final EventObject originalEvent;

    public TreeActionEvent(MJTree tree, TreePath path) {
        this(tree, path, null);
    }

    public TreeActionEvent(MJTree tree, TreePath path, EventObject originalEvent) {
        super(tree);
        this.path = path;
        this.originalEvent = originalEvent;
    }

    public TreePath getPath() {
        return path;
    }

    public EventObject getOriginalEvent() {
        return originalEvent;
    }
}
