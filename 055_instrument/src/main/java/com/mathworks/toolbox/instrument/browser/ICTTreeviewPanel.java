package com.mathworks.toolbox.instrument.browser;

import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.toolbox.testmeas.browser.BrowserClient;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileReader;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JScrollPane;

/**
 * The instrument browser's tree view: the tree of the browser's client, whose selection drives the
 * detail view and the help.
 */
public class ICTTreeviewPanel extends DTClientBase {

    /** The settings file that ICTBrowserTreeDetail.cleanup writes. */
    private static final String CONFIG_FILE = "tmtool.cfg";

    private static ICTTreeviewPanel sInstance;

    /** The tree of the browser's client; null while the panel has no client. */
    private ICTBrowserTreeDetail treeDetail;

    private ICTTreeviewPanel() {
        setLayout(new BorderLayout());
        setName("InstrumentTreeviewPanel");
        setTitle(ICTBrowserDesktop.sBrowserResources.getString("InstrumentTreeviewPanel.title"));
        add(new JScrollPane(), BorderLayout.CENTER);
        // Once the panel is docked, it shows the instrument control browser's tree, and the
        // desktop hides the empty detail view and builds the client's menus.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (ICTBrowserDesktop.hasInstance()) {
                    InstrumentControlBrowser client = new InstrumentControlBrowser();
                    setClient(client, client.getRootNode());
                    ICTBrowserDesktop.getInstance().initialize();
                }
            }
        });
    }

    public static synchronized ICTTreeviewPanel getInstance() {
        if (sInstance == null) {
            sInstance = new ICTTreeviewPanel();
        }
        return sInstance;
    }

    /** Saves the client's settings and lets the client go. */
    public static synchronized void cleanup() {
        ICTTreeviewPanel panel = sInstance;
        sInstance = null;
        if (panel != null && panel.treeDetail != null) {
            panel.treeDetail.cleanup();
            panel.treeDetail = null;
        }
    }

    /** Shows client's tree, with the settings it saved last time. */
    void setClient(BrowserClient client, BrowserTreeNode rootNode) {
        treeDetail = new ICTBrowserTreeDetail(client, rootNode);
        removeAll();
        add(treeDetail.getTreeViewComponent(), BorderLayout.CENTER);
        treeDetail.init(new BrowserConfigFileReader(CONFIG_FILE));
        revalidate();
    }

    public void collapseTree() {
        if (treeDetail != null) {
            treeDetail.collapseAll();
        }
    }

    public void expandTree() {
        if (treeDetail != null) {
            treeDetail.expandAll();
        }
    }

    /** Scans the hardware again. */
    public void refresh() {
        if (treeDetail != null) {
            treeDetail.refresh();
        }
    }

    /** A two-panel node is one with no detail panel: only the tree and the help show. */
    public boolean isTwoPanelNodeSelected() {
        BrowserTreeNode node = treeDetail == null ? null : treeDetail.getSelectedNode();
        return node == null || node.getPanel() == null;
    }

    /** Hands a menu action on to the client. */
    public void processEvent(ActionEvent event) {
        if (treeDetail != null && treeDetail.getBrowserClients() instanceof ActionListener) {
            ((ActionListener) treeDetail.getBrowserClients()).actionPerformed(event);
        }
    }

    /** The instrument browser that the panel shows, or null while it has none. */
    private InstrumentControlBrowser browser() {
        return treeDetail == null ? null : (InstrumentControlBrowser) treeDetail.getBrowserClients();
    }

    /** The client's items for the File menu (those of the selected node), or null. */
    public JMenu getDynamicFileMenu() {
        BrowserTreeNode node = treeDetail == null ? null : treeDetail.getSelectedNode();
        return node == null ? null : browser().getCurrentNodeMenu(node);
    }

    /** The client's items for the Tools menu, or null. */
    public JMenu getToolsMenu() {
        return browser() == null ? null : browser().getToolsMenu();
    }

    /** Brings the File menu's client items up to date as it opens. */
    public void updateMenuItems(JMenu fileMenu) {
        BrowserTreeNode node = treeDetail == null ? null : treeDetail.getSelectedNode();
        if (node != null)
            browser().updateMenu(fileMenu, node);
    }
}
