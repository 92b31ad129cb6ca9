package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.panel.BasePanel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.panel.FunctionPanel;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The driver editor: a window with the driver's tree (its groups, each with its properties and
 * functions) and the editor panel of the selected node. Edits go back to the driver when another
 * node is selected or the driver is saved.
 */
public class MIDTool extends MJFrame implements DriverClient {

    private static final Color sMCommentColor = new Color(34, 139, 34);

    private DefaultDriverModel fDriver;
    private MJTree fTree;
    private MJSplitPane fSplit;
    private BasePanel fEmptyPanel;
    private FunctionPanel fFunctionPanel;
    private BasePanel fPanel;
    private MIDNode fNode;

    /**
     * Opens the editor on a new driver, to be saved in the folder.
     */
    public static MIDTool newDocument(String folder) {
        DefaultDriverModel driver = new DefaultDriverModel();
        driver.setFile(new File(folder, driver.getDocumentName(true)).getPath());
        return show(driver);
    }

    /**
     * Opens the editor on the driver file; a file that cannot be read is reported.
     */
    public static MIDTool openDocument(String fileName) {
        try {
            return show(new DefaultDriverModel(fileName, 0));
        } catch (TMException e) {
            MJOptionPane.showMessageDialog(null, e.getMessage(), "Driver Error", MJOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    public static Color getMCommentColor() {
        return sMCommentColor;
    }

    private static MIDTool show(DefaultDriverModel driver) {
        MIDTool tool = new MIDTool(driver);
        tool.setVisible(true);
        return tool;
    }

    private MIDTool(DefaultDriverModel driver) {
        fDriver = driver;
        setName("MIDTool");
        fEmptyPanel = new BasePanel(this);
        fFunctionPanel = new FunctionPanel(this);
        fFunctionPanel.setName("FunctionPanel");
        fPanel = fEmptyPanel;

        fTree = new MJTree(new DefaultTreeModel(buildTree()));
        fTree.setName("DriverTree");
        for (int i = 0; i < fTree.getRowCount(); i++)
            fTree.expandRow(i);
        fTree.addTreeSelectionListener(e -> {
            TreePath path = e.getNewLeadSelectionPath();
            select(path == null ? null : (MIDNode) path.getLastPathComponent());
        });

        fSplit = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, new MJScrollPane(fTree), fPanel);
        fSplit.setDividerLocation(220);
        getContentPane().add(fSplit);

        MJMenuBar bar = new MJMenuBar();
        MJMenu file = new MJMenu("File");
        MJMenuItem save = new MJMenuItem("Save");
        save.setName("Save");
        save.addActionListener(e -> save());
        file.add(save);
        bar.add(file);
        setJMenuBar(bar);

        fFunctionPanel.driverDidLoad(driver);
        updateTitle();
        setSize(new Dimension(800, 560));
    }

    private MIDNode buildTree() {
        MIDNode root = new MIDNode(fDriver);
        DriverGroup[] groups = fDriver.getGroups();
        for (int i = 0; i < groups.length; i++) {
            MIDNode group = new MIDNode(groups[i]);
            Vector<Object> props = groups[i].getProperties();
            for (int j = 0; j < props.size(); j++)
                group.add(new MIDNode(props.get(j)));
            Vector<DriverFunction> funcs = groups[i].getFunctions();
            for (int j = 0; j < funcs.size(); j++)
                group.add(new MIDNode(funcs.get(j)));
            root.add(group);
        }
        return root;
    }

    private void select(MIDNode node) {
        if (fNode != null)
            fPanel.updateNode(fNode);
        fNode = node;
        fPanel = (node != null && node.getUserData() instanceof DriverFunction) ? fFunctionPanel : fEmptyPanel;
        if (node != null)
            fPanel.updatePanel(node);
        int divider = fSplit.getDividerLocation();
        fSplit.setRightComponent(fPanel);
        fSplit.setDividerLocation(divider);
        updateTitle();
    }

    /**
     * Writes the edits of the shown panel back to the driver and saves it to its file.
     */
    public void save() {
        if (fNode != null) {
            fPanel.updateNode(fNode);
            fPanel.updatePanel(fNode);
        }
        fDriver.save();
        updateTitle();
    }

    public MJFrame getBrowserFrame() {
        return this;
    }

    private void updateTitle() {
        setTitle("Instrument Driver Editor - " + fDriver.getFileName() + (fDriver.isDirty() ? "*" : ""));
    }
}
