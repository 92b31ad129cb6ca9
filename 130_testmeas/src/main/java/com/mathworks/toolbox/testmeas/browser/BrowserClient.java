package com.mathworks.toolbox.testmeas.browser;

import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A toolbox's part of the browser: it owns a tree of nodes below its root and gives the
 * detail view the panel of each selected node.
 */
public interface BrowserClient {

    /** Adds a treeview that is told when the client's nodes change. */
    void addTreeViewListener(TreeView treeView);

    void removeTreeViewListener(TreeView treeView);

    BrowserTreeNode getRootNode();

    /** The nodes right below the root. */
    BrowserTreeNode[] getLevelOneNodes();

    void init();

    void cleanup();

    void refresh();

    String getToolboxName();

    /** Reads the client's settings from its section of the browser's config file. */
    void load(BrowserConfigFileReader reader, Node rootNode);

    /** Writes the client's settings to its section of the browser's config file. */
    void save(BrowserConfigFileWriter writer, Element rootElement);

    /** The panel that the detail view shows for node, or null for none. */
    JPanel getPanel(BrowserTreeNode node, BrowserTreeNode lastNode, BrowserTreeNode[] allNodes);

    /** Called on the last node's client when the selection moves from lastNode to node. */
    void cleanupNode(BrowserTreeNode node, BrowserTreeNode lastNode, BrowserTreeNode[] allNodes);
}
