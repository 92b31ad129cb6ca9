package com.mathworks.toolbox.instrument.browser;

import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import com.mathworks.toolbox.testmeas.browser.TreeView;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The instrument browser's tree: a selection updates the detail view through the tree detail; a
 * right click selects the node and shows the items the browser offers for it.
 */
public class ICTTreeView extends TreeView implements TreeSelectionListener {

    private ICTBrowserTreeDetail treeDetail;

    private final MouseAdapter popupListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
    };

    public ICTTreeView(ICTBrowserTreeDetail treeDetail, BrowserTreeNode root) {
        super(root);
        this.treeDetail = treeDetail;
        addTreeSelectionListener(this);
        addMouseListener(popupListener);
    }

    public void valueChanged(TreeSelectionEvent e) {
        if (treeDetail != null && e.getNewLeadSelectionPath() != null) {
            treeDetail.update((BrowserTreeNode) e.getNewLeadSelectionPath().getLastPathComponent());
        }
    }

    private void showPopup(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (!e.isPopupTrigger() || path == null || treeDetail == null
                || !(treeDetail.getBrowserClients() instanceof InstrumentControlBrowser)) {
            return;
        }
        setSelectionPath(path);
        JPopupMenu menu = new JPopupMenu();
        if (((InstrumentControlBrowser) treeDetail.getBrowserClients())
                .defineRightClickMenuItems((BrowserTreeNode) path.getLastPathComponent(), menu)) {
            menu.show(this, e.getX(), e.getY());
        }
    }

    public void cleanup() {
        removeTreeSelectionListener(this);
        removeMouseListener(popupListener);
        super.cleanup();
        treeDetail = null;
    }
}
