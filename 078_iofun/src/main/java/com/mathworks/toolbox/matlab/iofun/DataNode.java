package com.mathworks.toolbox.matlab.iofun;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the import tool's trees: a file, group or dataset of an HDF or HDF-EOS file, with
 * the metadata text the tool shows for it and the import pane that imports it.
 */
public class DataNode extends DefaultMutableTreeNode {

    private final String fType;
    private String fMetaData = "";
    private ImportPane fImportPane;
    private String fVariable;

    public DataNode(String name, String type) {
        super(name);
        fType = type;
    }

    public String getName() {
        return (String) getUserObject();
    }

    public String getType() {
        return fType;
    }

    public String getMetaDataDisplay() {
        return fMetaData;
    }

    public void setMetaDataDisplay(String text) {
        fMetaData = text;
    }

    /** The pane that imports this node; made on first use. */
    public ImportPane getImportPane() {
        if (fImportPane == null) {
            fImportPane = new ImportPane();
        }
        return fImportPane;
    }

    /** Keeps the settings of the pane when another node is selected. */
    public void storeImportSettings(ImportPane pane) {
        fVariable = pane.getVariableName();
    }

    /** Writes the settings kept last (at first, the node's name as a variable name) into the pane. */
    public void restoreImportSettings(ImportPane pane) {
        pane.setVariableName(fVariable != null ? fVariable : getName().replaceAll("\\W", "_"));
    }
}
