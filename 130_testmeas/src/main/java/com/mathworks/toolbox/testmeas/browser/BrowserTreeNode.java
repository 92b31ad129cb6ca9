package com.mathworks.toolbox.testmeas.browser;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the browser's tree: its name, icon, the client that handles it, the panel that the
 * detail view shows for it and its help topic.
 */
public class BrowserTreeNode extends DefaultMutableTreeNode {

    private String name;
    private BrowserClient client;
    private Icon icon;
    private JPanel panel;
    private String helpMapFile;
    private String anchorTag;

    public BrowserTreeNode(String name, BrowserClient client) {
        this(name, client, null);
    }

    public BrowserTreeNode(String name, BrowserClient client, Object userObject) {
        super(userObject);
        this.name = name;
        this.client = client;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BrowserClient getClient() {
        return client;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void setPanel(JPanel panel) {
        this.panel = panel;
    }

    public String getHelpMapFile() {
        return helpMapFile;
    }

    public String getAnchorTag() {
        return anchorTag;
    }

    public void setHelpMapAndAnchorTag(String helpMapFile, String anchorTag) {
        this.helpMapFile = helpMapFile;
        this.anchorTag = anchorTag;
    }

    /** If the detail view changes when this node is selected: it does for every node. */
    public boolean isPanelUpdated() {
        return true;
    }

    /** If the menu bar is rebuilt when this node is selected: it is for every node. */
    public boolean isMenuUpdated() {
        return true;
    }

    public String toString() {
        return name;
    }
}
