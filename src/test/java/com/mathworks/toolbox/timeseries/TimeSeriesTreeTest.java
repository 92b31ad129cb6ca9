package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.hg.peer.UITreeNode;
import com.mathworks.hg.peer.UITreePeer;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTree;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The time-series tool's tree: a series dragged over a view below the views node is accepted and
 * its drop goes to the engine's callback; a right click on a node shows that node's menu.
 */
class TimeSeriesTreeTest {
    @Test
    void dropOnAViewReachesTheEngineAndANodeShowsItsMenu() throws Exception {
        NativeMatlab.startEngine(false);
        List<String> evaluated = NativeMatlab.evaluated();
        int before = evaluated.size();
        UITreeNode root = new UITreeNode(new UDDObject(), "Time Series Session");
        UITreeNode series = new UITreeNode(new UDDObject(), "Time Series");
        UITreeNode ts1 = new UITreeNode(new UDDObject(), "ts1");
        UITreeNode views = new UITreeNode(new UDDObject(), "Views");
        UITreeNode view1 = new UITreeNode(new UDDObject(), "View1");
        root.add(series);
        series.add(ts1);
        root.add(views);
        views.add(view1);
        MJPopupMenu menu = new MJPopupMenu();
        menu.add("Remove");
        ((UDDObject) view1.getValue()).setPropertyValue("PopupMenu", menu);

        List<String> decisions = new ArrayList<String>();
        JFrame[] frame = new JFrame[1];
        MJTree[] tree = new MJTree[1];
        SwingUtilities.invokeAndWait(() -> {
            UITreePeer peer = new UITreePeer(root);
            tree[0] = peer.getTree();
            TreePath seriesPath = new TreePath(new Object[] {root, series});
            TreePath viewsPath = new TreePath(new Object[] {root, views});
            new TreeDropAdaptor(new UDDObject(), "tsDropCallback", peer, seriesPath, viewsPath);
            new uitreePopupListener(tree[0], new UDDObject());
            tree[0].expandPath(seriesPath);
            tree[0].expandPath(viewsPath);
            frame[0] = new JFrame();
            frame[0].add(tree[0]);
            frame[0].setSize(300, 300);
            frame[0].setVisible(true);
            tree[0].setSelectionPath(seriesPath.pathByAddingChild(ts1));

            DropTargetContext context = tree[0].getDropTarget().getDropTargetContext();
            for (Object over : new Object[] {views, view1, ts1}) {
                Rectangle r = tree[0].getPathBounds(pathTo((UITreeNode) over));
                Point at = new Point(r.x + 2, r.y + 2);
                tree[0].getDropTarget().dragOver(new DropTargetDragEvent(context, at,
                        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public void acceptDrag(int action) {
                        decisions.add(over + " accepted");
                    }

                    public void rejectDrag() {
                        decisions.add(over + " rejected");
                    }
                });
            }
            Rectangle r = tree[0].getPathBounds(pathTo(view1));
            tree[0].getDropTarget().drop(new DropTargetDropEvent(context, new Point(r.x + 2, r.y + 2),
                    DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public Transferable getTransferable() {
                    return new StringSelection("ts1");
                }

                public void acceptDrop(int action) {
                }

                public void dropComplete(boolean success) {
                    decisions.add("drop " + success);
                }
            });
        });
        assertEquals(List.of("Views rejected", "View1 accepted", "ts1 rejected", "drop true"), decisions);
        for (int i = 0; i < 50 && !evaluated.subList(before, evaluated.size()).contains("tsDropCallback"); i++)
            Thread.sleep(100);
        assertTrue(evaluated.subList(before, evaluated.size()).contains("tsDropCallback"));

        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = tree[0].getPathBounds(pathTo(view1));
            tree[0].dispatchEvent(new MouseEvent(tree[0], MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            assertEquals(view1, tree[0].getLastSelectedPathComponent());
        });
        for (int i = 0; i < 50 && !menu.isShowing(); i++)
            Thread.sleep(100);
        assertTrue(menu.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            menu.setVisible(false);
            frame[0].dispose();
        });
    }

    private static TreePath pathTo(UITreeNode node) {
        return new TreePath(node.getPath());
    }
}
