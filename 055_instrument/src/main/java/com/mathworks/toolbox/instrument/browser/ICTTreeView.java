package com.mathworks.toolbox.instrument.browser;

import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import com.mathworks.toolbox.testmeas.browser.TreeView;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The instrument browser's tree: a selection updates the detail view through the tree detail.
 */
public class ICTTreeView extends TreeView implements TreeSelectionListener {

    private ICTBrowserTreeDetail treeDetail;

    public ICTTreeView(ICTBrowserTreeDetail treeDetail, BrowserTreeNode root) {
        super(root);
        this.treeDetail = treeDetail;
        addTreeSelectionListener(this);
    }

    public void valueChanged(TreeSelectionEvent e) {
        if (treeDetail != null && e.getNewLeadSelectionPath() != null) {
            treeDetail.update((BrowserTreeNode) e.getNewLeadSelectionPath().getLastPathComponent());
        }
    }

    public void cleanup() {
        removeTreeSelectionListener(this);
        super.cleanup();
        treeDetail = null;
    }
}
