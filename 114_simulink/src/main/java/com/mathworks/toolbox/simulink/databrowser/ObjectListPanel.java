package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdGroupbox;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

/**
 * The object list of the data browser: the list of the selected workspace's objects with, above
 * it, the filter, the depth buttons, New/Remove and Cut/Copy/Paste.
 */
public class ObjectListPanel extends StateBroadcastingCmdGroupbox {

    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    private static final String fPanelTitle = sRes.getString("string.ObjectList");

    private ObjectListWidget fObjectListWidget;

    public ObjectListPanel() {
        super(fPanelTitle, 1);

        setLayoutManager(new BorderLayout());
        StateBroadcastingCmdPanel buttonPanel = new StateBroadcastingCmdPanel(new GridLayout(2, 1));
        buttonPanel.setInsets(new Insets(0, 0, 5, 0));
        StateBroadcastingCmdPanel viewRow = new StateBroadcastingCmdPanel(new FlowLayout(FlowLayout.LEFT));
        viewRow.add(new FilterOptionWidget());
        viewRow.add(new DepthControlButtonGroup());
        StateBroadcastingCmdPanel editRow = new StateBroadcastingCmdPanel(new FlowLayout(FlowLayout.LEFT));
        editRow.add(new AddRemoveWidget());
        editRow.add(new CutCopyPasteButtonGroup());
        buttonPanel.add(viewRow);
        buttonPanel.add(editRow);

        fObjectListWidget = new ObjectListWidget();

        add(buttonPanel, BorderLayout.NORTH);
        add(fObjectListWidget, BorderLayout.CENTER);
    }
}
