package com.mathworks.hg.peer.event;

import com.mathworks.hg.peer.UITreePeer;
import com.mathworks.mwswing.MJTree;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * Drops on a uitree: the listener is the tree's drop target. A subclass decides in dragOver
 * whether a drag is accepted and handles the drop; this base refuses drops and, while a drag
 * moves over the tree, scrolls the row under it into view.
 */
public class UITreeDropListener implements DropTargetListener {
    protected final UITreePeer fTreePeer;

    public UITreeDropListener(UITreePeer treePeer) {
        fTreePeer = treePeer;
        new DropTarget(treePeer.getTree(), DnDConstants.ACTION_COPY_OR_MOVE, this, true);
    }

    protected void acceptDrag(DropTargetDragEvent dtde, int action) {
        dtde.acceptDrag(action);
    }

    protected void rejectDrag(DropTargetDragEvent dtde) {
        dtde.rejectDrag();
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
        MJTree tree = fTreePeer.getTree();
        Point location = dtde.getLocation();
        int row = tree.getClosestRowForLocation(location.x, location.y);
        Rectangle bounds = row < 0 ? null : tree.getRowBounds(row);
        if (bounds != null)
            tree.scrollRectToVisible(bounds);
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void drop(DropTargetDropEvent dtde) {
        dtde.rejectDrop();
    }
}
