/*
 * Builds a panel for entering operating-point values: a top-tabbed pane with a state table tab and
 * an input table tab, and a Sync button below it. Tab titles, tooltips and the button label come
 * from a resource bundle. Accessors pass through to the table panels' models, tables and index
 * arrays.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class OperatingConditionsValuePanel extends JPanel {
    
    public StateTablePanel StateTable; // State Table
    public InputTablePanel InputTable; // Input Table
    public JTabbedPane OpCondPanel; // Top level tabbed pane
    private JButton SyncButton;
    
    /**
     * getBundle and getString throw MissingResourceException if the bundle or a key is absent,
     * which aborts construction.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private static final String key = "oppointtable.";

    public OperatingConditionsValuePanel() {
        
        // nms and btnls need at least two "|"-separated entries, one per tab, and txtlabs at least
        // one, for the Sync button.
        String[] nms = utils.tokenize(resources.getString(key+"tabs"), "|");
        String[] btnls = utils.tokenize(resources.getString(key+"tablabel"), "|");
        String[] txtlabs = utils.tokenize(resources.getString(key+"labels"), "|");

        // State/Input condition panels
        Icon midIcon = new ImageIcon("images/middle.gif");
        OpCondPanel = new JTabbedPane(JTabbedPane.TOP);
        // State Panel
        Component panel1 = makeStatePane();
        OpCondPanel.addTab(nms[0],midIcon,panel1, btnls[0]);
        OpCondPanel.setSelectedIndex(0);
        // Input Panel
        Component panel2 = makeInputPane();
        OpCondPanel.addTab(nms[1],midIcon,panel2, btnls[1]);

        // The Sync button gets no listener here; callers reach it through getSyncButton to attach
        // behavior.
        SyncButton = new JButton(txtlabs[0]);
        JPanel ButtonPanel = new JPanel(false);
        ButtonPanel.add(SyncButton);

        setLayout(new BorderLayout(5, 10));
        add(OpCondPanel, BorderLayout.CENTER);
        add(ButtonPanel, BorderLayout.SOUTH);
    }

    /**
     * State Condition Tab
     */ 
    StateTablePanel makeStatePane() {
        StateTable = new StateTablePanel();
        StateTable.setOpaque(false);
        return StateTable;
    }
    
    /**
     * Input Condition Tab
     */     
    InputTablePanel makeInputPane() {
        // Sets the public InputTable field as a side effect, so the input accessors below depend
        // on the constructor having run this.
        InputTable = new InputTablePanel();
        InputTable.setOpaque(false);
        return InputTable;
    }

    public JButton getSyncButton() {
        return SyncButton;
    }    
    
    public AttributiveCellTableModel getStateCondTableModel() {
        return StateTable.StateCondTableModel;
    }

    /**
     * Replaces the state table panel's index array with the caller's reference; the array is not
     * copied.
     */
    public void setStateCondTableIndecies(Integer [][] indecies){
        StateTable.StateIndecies = indecies;
    }
    public MultiSpanCellTable getStateCondTable() {
        return StateTable.table;
    }

    public AttributiveCellTableModel getInputCondTableModel() {
        return InputTable.InputCondTableModel;
    }

    
    public void setInputCondTableIndecies(Integer [][] indecies){
        InputTable.InputIndecies = indecies;
    }    
    public MultiSpanCellTable getInputCondTable() {
        return InputTable.table;
    }
}
