/*
 * Builds a panel for specifying operating-point constraints, with labels and tab titles read from
 * a resource bundle. A combo box at the top switches a card panel between a tabbed set of state,
 * input and output constraint tables plus an HTML status tab, and a simulation linearization
 * configuration. A button row under the cards holds Sync, Import and a Compute toggle; Sync and
 * Import are shown only while the constraint card is active. The constraint table panels are
 * created by the make*Pane helpers and stored in public fields. The remaining public methods pass
 * through to fields of those table panels and hand out the buttons and status area, so callers can
 * fill the tables and attach behavior.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.control.explorer.HTMLStatusArea;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.CheckBoxHeader;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.SimulationBasedLinearizationConfiguration;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class OperatingConditionsSpecificationPanel extends MJPanel {

    public StateConstrTablePanel StateConstrTable; // State Constraint Table
    public InputConstrTablePanel InputConstrTable; // Input Constraint Table
    public OutputConstrTablePanel OutputConstrTable; // Output Constraint Table

    /**
     * Loaded for each instance at field initialization with the default locale; if the bundle or a
     * requested key is absent, getBundle or getString throws MissingResourceException and the
     * constructor fails.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * Key prefixes: key1 covers task labels and button texts, and key2 covers the table tab names.
     */
    private static final String key1 = "oppointtask.";
    private static final String key2 = "oppointtable.";

    public MJPanel ModeSelectionPanel; // Mode selection panel
    public MJTabbedPane OpConstrPanel; // Top level tabbed pane
    public MJToggleButton ComputeOpCondButton; // Compute operating point button
    public MJComboBox OpCondComputeCombo; // Mode selection combo box
    public SimulationBasedLinearizationConfiguration SimLinearizationPanel; // Simulation panel
    /**
     * Uses CardLayout and holds two cards, the constraint tabs and the simulation panel, switched
     * by the combo listener.
     */
    private MJPanel ConstrainOpCondCardPanel; // Card panel
    private MJPanel ConstrainOpCondPanel;
    private MJLabel OpCondTypeLabel;

    // Imported table
    private AttributiveCellTableModel OpCondTableModel; // Table model
    public MJTable OpCondTable; // Operating points table
    private MJButton ImportButton, SyncButton; // import, sync button
    private HTMLStatusArea Status;      // Status update area

    static final String CONSTRAINOPCONDPANEL = "ConstrainOpCondPanel"; // names for CardLayout
    static final String OPCONSTRPANEL = "OpConstrTable"; // names for CardLayout
    static final String SIMLINEARIZATIONPANEL = "SimTable"; // names for CardLayout

    public OperatingConditionsSpecificationPanel() {

        // Each resource string is split on "|". nms and btnls need at least four entries (one per
        // tab) and txtlabs at least nine, because indices 0 to 2, 7 and 8 are read; shorter
        // strings cause ArrayIndexOutOfBoundsException.
        String[] nms = utils.tokenize(resources.getString(key2 + "tabs"), "|");
        String[] btnls = utils.tokenize(resources.getString(key1 + "tablabel"), "|");
        String[] txtlabs = utils.tokenize(resources.getString(key1 + "labels"), "|");

        // Operating mode
        ModeSelectionPanel = new MJPanel();

        // Mode selection
        ConstrainOpCondCardPanel = new MJPanel();
        ConstrainOpCondCardPanel.setLayout(new CardLayout());
        MJLabel comboLabel = new MJLabel(txtlabs[0]);
        ModeSelectionPanel.add(comboLabel);
        // The combo gets two entries; the listener treats index 0 as the constraint card and any
        // other index as the simulation card.
        String[] combo1 = new String[]{txtlabs[1], txtlabs[2]};
        OpCondComputeCombo = new MJComboBox(combo1);
        ModeSelectionPanel.add(OpCondComputeCombo);
        OpCondTypeActionListener OpCondTypeListener = new OpCondTypeActionListener();
        OpCondComputeCombo.addActionListener(OpCondTypeListener);

        // Operating Conditions specification panels
        Icon midIcon = new ImageIcon("images/middle.gif");
        OpConstrPanel = new MJTabbedPane(JTabbedPane.TOP);
        // State Constraints Panel
        Component panelA = makeStateConstrPane();
        // Tab order fixes the indices: 0 is states, 1 is inputs, 2 is outputs and 3 is the status
        // area. Title and tooltip arrays are read at the same index.
        OpConstrPanel.addTab(nms[0], midIcon, panelA, btnls[0]);
        OpConstrPanel.setSelectedIndex(0);
        // Input Constraints Panel
        Component panelB = makeInputConstrPane();
        OpConstrPanel.addTab(nms[1], midIcon, panelB, btnls[1]);
        // Output Constraints Panel
        Component panelC = makeOutputConstrPane();
        OpConstrPanel.addTab(nms[2], midIcon, panelC, btnls[2]);
        // Search results tab
        Status = new HTMLStatusArea();
        // The status area sits as the fourth tab beside the tables rather than in its own region.
        OpConstrPanel.addTab(nms[3], midIcon, Status, btnls[3]);

        // Simulation Panel
        SimLinearizationPanel = new SimulationBasedLinearizationConfiguration();

        // The override lets outside code change the button's state and label together without
        // raising an ActionEvent.
        ComputeOpCondButton = new MJToggleButton(resources.getString(key1 + "computebuttonstart")) {
            public void toggleButton(final boolean toggle) {
                // The update is posted to the Swing event thread, so toggleButton can be called
                // from any thread; the text and selection change only after the queued Runnable
                // runs.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                      if (toggle) {
                         ComputeOpCondButton.setText(resources.getString(key1 + "computebuttonstop"));
                      }
                      else {
                         ComputeOpCondButton.setText(resources.getString(key1 + "computebuttonstart"));
                      }
                        ComputeOpCondButton.setSelected(toggle);
                    }
                });
            }
        };
        // Handles user clicks, which have already flipped the selected state by the time this
        // runs; for example, selecting the button switches the label to the "computebuttonstop"
        // text.
        ComputeOpCondButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {

                if (ComputeOpCondButton.isSelected()) {
                    ComputeOpCondButton.setText(resources.getString(key1 + "computebuttonstop"));
                } else {
                    ComputeOpCondButton.setText(resources.getString(key1 + "computebuttonstart"));
                }
            }
        });

        // Labels come from txtlabs indices 7 and 8; no listener is attached in this class, so
        // callers add behavior through getImportButton and getSyncButton.
        ImportButton = new MJButton(txtlabs[7]);
        SyncButton = new MJButton(txtlabs[8]);
        MJPanel ButtonPanel = new MJPanel(false);
        ButtonPanel.add(SyncButton);
        ButtonPanel.add(ImportButton);
        // Buttons are added in the order Sync, Import, Compute.
        ButtonPanel.add(ComputeOpCondButton);
        // OpConstrPanel is added first, so CardLayout shows it until the combo listener first
        // switches cards.
        ConstrainOpCondCardPanel.add(OpConstrPanel, OPCONSTRPANEL);
        ConstrainOpCondCardPanel.add(SimLinearizationPanel, SIMLINEARIZATIONPANEL);

        // Action Panel
        ConstrainOpCondPanel = new MJPanel(false);
        // The cards take the center so they get any extra space, and the button row stays pinned
        // to the bottom in both modes.
        ConstrainOpCondPanel.setLayout(new BorderLayout(0, 0));
        ConstrainOpCondPanel.add(ConstrainOpCondCardPanel, BorderLayout.CENTER);
        ConstrainOpCondPanel.add(ButtonPanel, BorderLayout.SOUTH);

        setLayout(new BorderLayout(5, 10));
        add(ModeSelectionPanel, BorderLayout.NORTH);
        add(ConstrainOpCondPanel, BorderLayout.CENTER);
    }

    StateConstrTablePanel makeStateConstrPane() {
        StateConstrTable = new StateConstrTablePanel();
        StateConstrTable.setOpaque(false);
        return StateConstrTable;
    }

    InputConstrTablePanel makeInputConstrPane() {
        InputConstrTable = new InputConstrTablePanel();
        InputConstrTable.setOpaque(false);
        return InputConstrTable;
    }
    OutputConstrTablePanel makeOutputConstrPane() {
        OutputConstrTable = new OutputConstrTablePanel();
        OutputConstrTable.setOpaque(false);
        return OutputConstrTable;
    }

    /**
     * Besides switching cards, the listener hides Sync and Import in simulation mode; the Compute
     * toggle stays visible in both modes.
     */
    class OpCondTypeActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            CardLayout card1 = (CardLayout)(ConstrainOpCondCardPanel.getLayout());
            if (OpCondComputeCombo.getSelectedIndex() == 0) {
                card1.show(ConstrainOpCondCardPanel, OPCONSTRPANEL);
                ImportButton.setVisible(true);
                SyncButton.setVisible(true);
            }
            else {
                card1.show(ConstrainOpCondCardPanel, SIMLINEARIZATIONPANEL);
                ImportButton.setVisible(false);
                SyncButton.setVisible(false);
            }
        }
    }

    /**
     * These accessors read fields of the table panels directly, so they depend on the make*Pane
     * helpers having run in the constructor.
     */
    public AttributiveCellTableModel getInputConstrTableModel() {
        return InputConstrTable.InputConstrTableModel;
    }
    public MultiSpanCellTable getInputConstrTable() {
        return InputConstrTable.table;
    }
    /**
     * Stores the caller's array reference in the table panel as is, without copying it, so later
     * changes to that array are visible to the table panel.
     */
    public void setInputConstrTableIndecies(Integer [][] indecies){
        InputConstrTable.InputIndecies = indecies;
    }   
    public CheckBoxHeader getInputFixedColumnCheckBox(){
        return InputConstrTable.getFixedColumnCheckBox();
    }
    public void setInputFixedColumnCheckBoxSelected(boolean values){
        InputConstrTable.setFixedColumnCheckBoxSelected(values);
    }   
    
    public AttributiveCellTableModel getOutputConstrTableModel() {
        return OutputConstrTable.OutputConstrTableModel;
    }
    public MultiSpanCellTable getOutputConstrTable() {
        return OutputConstrTable.table;
    }
    public void setOutputConstrTableIndecies(Integer [][] indecies){
        OutputConstrTable.OutputIndecies = indecies;
    }   
    public CheckBoxHeader getOutputFixedColumnCheckBox(){
        return OutputConstrTable.getFixedColumnCheckBox();
    }
    public void setOutputFixedColumnCheckBoxSelected(boolean values){
        OutputConstrTable.setFixedColumnCheckBoxSelected(values);
    }       
    
    
    public AttributiveCellTableModel getStateConstrTableModel() {
        return StateConstrTable.StateConstrTableModel;
    }
    public MultiSpanCellTable getStateConstrTable() {
        return StateConstrTable.table;
    }
    public void setStateConstrTableIndecies(Integer [][] indecies){
        StateConstrTable.StateIndecies = indecies;
    }  
    public CheckBoxHeader getStateFixedColumnCheckBox(){
        return StateConstrTable.getFixedColumnCheckBox();
    }
    public void setStateFixedColumnCheckBoxSelected(boolean values){
        StateConstrTable.setFixedColumnCheckBoxSelected(values);
    }
    
    public CheckBoxHeader getStateSteadyStateColumnCheckBox(){
        return StateConstrTable.getSteadyStateColumnCheckBox();
    }
    public void setStateSteadyStateColumnCheckBoxSelected(boolean values){
        StateConstrTable.setSteadyStateColumnCheckBoxSelected(values);
    }    
  
    // For Imported table
    public MJToggleButton getComputeOpCondButton() {
        return ComputeOpCondButton;
    }  
    public MJButton getImportButton() {
        return ImportButton;
    }
    public MJButton getSyncButton() {
        return SyncButton;
    }
    public AttributiveCellTableModel getOpCondTableModel() {
        return OpCondTableModel;
    }    
    public HTMLStatusArea getStatus() {
        return Status;
    }
}
