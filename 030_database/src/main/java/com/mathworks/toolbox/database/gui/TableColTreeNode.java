package com.mathworks.toolbox.database.gui;

/**
 * User object of a table or column node in the database browser tree: its name, shown as the
 * node's text, and whether it is selected.
 */
public class TableColTreeNode {

    private String fName;
    private boolean fSelected = false;

    public TableColTreeNode(String name) {
        fName = name;
    }

    public boolean isSelected() {
        return fSelected;
    }

    public void setSelected(boolean selected) {
        fSelected = selected;
    }

    public String toString() {
        return fName;
    }
}
