package com.mathworks.toolbox.matlab.iofun;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.FlowLayout;

/**
 * The pane that imports the selected node: the workspace variable's name and an Import button,
 * which has the engine run hdftool('import', file node, node, variable).
 */
public class ImportPane extends MJPanel {

    private final MJTextField fVariable = new MJTextField(12);
    private DataNode fNode;
    private boolean fShowModalDialogs = true;

    public ImportPane() {
        super(new FlowLayout(FlowLayout.LEFT));
        setName("ImportPane");
    }

    /** Builds the items for this node. */
    public void createNodeSpecificItems(DataNode node) {
        fNode = node;
        removeAll();
        add(new MJLabel(Importer.getResourceString("import.variable")));
        add(fVariable);
        MJButton importButton = new MJButton(Importer.getResourceString("import.button"));
        importButton.setName("ImportButton");
        importButton.addActionListener(e -> importNode());
        add(importButton);
    }

    String getVariableName() {
        return fVariable.getText();
    }

    void setVariableName(String name) {
        fVariable.setText(name);
    }

    public void setShowModalDialogs(boolean show) {
        fShowModalDialogs = show;
    }

    public boolean getShowModalDialogs() {
        return fShowModalDialogs;
    }

    private void importNode() {
        Object file = fNode.getPath().length > 1 ? ((DataNode) fNode.getPath()[1]).getName() : fNode.getName();
        Importer.getMatlab().fevalConsoleOutput("hdftool",
            new Object[] { "import", file, fNode.getName(), fVariable.getText() }, 0,
            (com.mathworks.jmi.CompletionObserver) null);
    }
}
