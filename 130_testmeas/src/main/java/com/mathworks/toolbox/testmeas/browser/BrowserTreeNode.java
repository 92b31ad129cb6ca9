package com.mathworks.toolbox.testmeas.browser;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the browser's tree: its name, icon, the client that handles it, the panel that the
 * detail view shows for it and its help topic.
 */
public class BrowserTreeNode extends DefaultMutableTreeNode {

    private String name;
    private BrowserClient client;
    private ImageIcon icon;
    private JPanel panel;
    private String helpMapFile;
    private String anchorTag;
    private int type;
    private Object userData;
    private String tag = "";
    private String helpDirectory;
    private String helpPage;
    private boolean showHelpOnly;
    private boolean panelUpdated = true;
    private boolean menuUpdated = true;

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

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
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

    /** The client's kind of node (its own numbering). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** What the client keeps with the node (the data its panel shows). */
    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /** The client's command for the node (its right-click item); empty for none. */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHelpDirectoryAndPage(String helpDirectory, String helpPage) {
        this.helpDirectory = helpDirectory;
        this.helpPage = helpPage;
    }

    /** A node that shows only its help, no panel. */
    public void setShowHelpOnly(boolean showHelpOnly) {
        this.showHelpOnly = showHelpOnly;
    }

    /** If the detail view changes when this node is selected (the client says so as it is). */
    public boolean isPanelUpdated() {
        return panelUpdated;
    }

    public void updatePanel(boolean panelUpdated) {
        this.panelUpdated = panelUpdated;
    }

    /** If the menu bar is rebuilt when this node is selected (the client says so as it is). */
    public boolean isMenuUpdated() {
        return menuUpdated;
    }

    public void updateMenu(boolean menuUpdated) {
        this.menuUpdated = menuUpdated;
    }

    public String toString() {
        return name;
    }
}
