/*
 * Assembles a tabbed view of operating-point results with three tabs, each holding one results
 * table: states, inputs and outputs. The constructor builds each tab through a make*Pane method,
 * which also stores the table panel in the matching public field. The getters then expose each
 * panel's model and table so other code can fill them. Tab titles and tooltips come from the
 * "oppointtable.tabs" and "oppointtable.tablabel" resource entries, split on '|'.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.slcontrol.OperatingConditionSummaries.InputResultsTablePanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSummaries.OutputResultsTablePanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSummaries.StateResultsTablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class OperatingConditionResultsPanel extends JPanel{

    private ResourceBundle resources = ResourceBundle.getBundle(
        "com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",
        Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private static final String key = "oppointtable.";
    public StateResultsTablePanel StateTable;
    public InputResultsTablePanel InputTable;
    public OutputResultsTablePanel OutputTable;

    public OperatingConditionResultsPanel(){

        // Each entry must split into at least three tokens, one for each tab; tabs uses index 0
        // for states, 1 for inputs and 2 for outputs, and tablabel holds the matching tooltips.
        String [] strings = utils.tokenize(resources.getString(key + "tabs"),"|");
        String [] stringsLabels = utils.tokenize(resources.getString(key + "tablabel"),"|");

        JPanel topPanel = new JPanel(false);
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,10));

        //Where the GUI is created:
        JPanel tabsPanel = null;
        JTabbedPane tabbedPane = null;

        ImageIcon icon = new ImageIcon("images/middle.gif");

        tabsPanel = new JPanel(false);

        //Create the tabbed pane.
        tabbedPane =  new JTabbedPane(JTabbedPane.TOP);

        tabsPanel.add(tabbedPane);

        ImageIcon icon2 = new ImageIcon("images/middle.gif");

        // Each make*Pane call assigns its public field as a side effect, so the getters below can
        // rely on those fields once the constructor has returned.
        Component panel1 = makeStatePane();
        tabbedPane.addTab(strings[0], icon2, panel1,
                stringsLabels[0]);
        // Selects the first, state, tab; the input and output tabs added after it do not change
        // the selection.
        tabbedPane.setSelectedIndex(0);

        Component panel2 = makeInputPane();
        tabbedPane.addTab(strings[1], icon2, panel2,
                stringsLabels[1]);

        Component panel3 = makeOutputPane();
        tabbedPane.addTab(strings[2], icon2, panel3,
                stringsLabels[2]);

        //Add the tabbed pane to this panel.
        setLayout(new BorderLayout(5,10));
        // The tabbed pane fills the center of the BorderLayout, so it takes all of the panel's
        // space.
        add(tabbedPane, BorderLayout.CENTER);


    }

    /**
     * These six getters reach into the panels built during construction and return each one's
     * model or table directly.
     */
    public AttributiveCellTableModel getInputResultsTableModel(){
        return InputTable.InputResultsTableModel;
    }

    public MultiSpanCellTable getInputResultsTable(){
        return InputTable.table;
    }

    public AttributiveCellTableModel getOutputResultsTableModel(){
        return OutputTable.OutputResultsTableModel;
    }

    public MultiSpanCellTable getOutputResultsTable(){
        return OutputTable.table;
    }

    public AttributiveCellTableModel getStateResultsTableModel(){
        return StateTable.StateResultsTableModel;
    }

    public MultiSpanCellTable getStateResultsTable(){
        return StateTable.table;
    }


    StateResultsTablePanel makeStatePane() {

        StateTable = new StateResultsTablePanel();
        // Made transparent so the tab's background shows through around the table.
        StateTable.setOpaque(false);

        return StateTable;

    }

    InputResultsTablePanel makeInputPane() {

        InputTable = new InputResultsTablePanel();
        InputTable.setOpaque(false);

        return InputTable;

    }

    OutputResultsTablePanel makeOutputPane() {

        OutputTable = new OutputResultsTablePanel();
        OutputTable.setOpaque(false);

        return OutputTable;
    }


}
