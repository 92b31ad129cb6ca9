/*
 * Builds a three-way operating-point editor: a row of radio buttons picks which card is shown in a
 * card panel below it. Two of the cards are left-side tabbed panes holding state and input value
 * tables and state, input and output constraint tables. The third card is a simulation
 * linearization configuration. The table panels are created through the make*Pane helpers, which
 * also store them in public fields for outside code to read. The active card can be switched by a
 * radio click, handled by the inner listener, or by calling setSelectedOpCondMode with one of the
 * card-name constants.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.slcontrol.AdvTableObjects.VTextIcon;
import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.SimulationBasedLinearizationConfiguration;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class OperatingConditionsPanel extends JPanel {
    
    /**
     * These five table fields are assigned only as a side effect of the make*Pane helpers run by
     * the constructor, so they are null until construction finishes.
     */
    public StateTablePanel StateTable; // State Table
    public InputTablePanel InputTable; // Input Table
    public StateConstrTablePanel StateConstrTable; // State Constraint Table
    public InputConstrTablePanel InputConstrTable; // Input Constraint Table
    public OutputConstrTablePanel OutputConstrTable; // Output Constraint Table
    public JPanel RadioPanel; // Radio panel
    public JRadioButton OpCondRadio, OpConstrRadio, SimCondRadio; // Radio buttons
    /**
     * Created at field initialization so the constructor can give it a CardLayout before any card
     * is added.
     */
    public JPanel CardPanel = new JPanel(); // Card panel
    public JTabbedPane OpCondPanel, OpConstrPanel; // Top level tabbed pane
    public SimulationBasedLinearizationConfiguration SimLinearizationPanel; // Simulation panel
    private JLabel OpCondTypeLabel;

    /**
     * These strings serve both as CardLayout card names and as the mode values that
     * setSelectedOpCondMode compares against.
     */
    static final String OPCONDPANEL = "OpCondTable"; // names for CardLayout
    static final String OPCONSTRPANEL = "OpConstrTable"; // names for CardLayout
    static final String SIMLINEARIZATIONPANEL = "SimTable"; // names for CardLayout

    public OperatingConditionsPanel() {
        
        // Both card-switching paths cast this panel's layout to CardLayout, so swapping in another
        // layout later would make them throw ClassCastException.
        CardPanel.setLayout(new CardLayout());

        // Operating Condition Type
        RadioPanel = new JPanel(false);
        OpCondTypeLabel = new JLabel("Set Operating Point By:");
        RadioPanel.add(OpCondTypeLabel);
        OpCondRadio = new JRadioButton("Known Values");
        // Preselected because the first card added to a CardLayout is the one shown initially, and
        // that card is OpCondPanel.
        OpCondRadio.setSelected(true);
        RadioPanel.add(OpCondRadio);
        OpConstrRadio = new JRadioButton("Targeted Values");
        RadioPanel.add(OpConstrRadio);
        SimCondRadio = new JRadioButton("Simulation");
        RadioPanel.add(SimCondRadio);
        // One listener instance serves all three buttons; it reads which button is selected rather
        // than the event source.
        OpCondTypeActionListener OpCondTypeListener = new OpCondTypeActionListener();
        OpCondRadio.addActionListener(OpCondTypeListener);
        OpConstrRadio.addActionListener(OpCondTypeListener);
        SimCondRadio.addActionListener(OpCondTypeListener);
        // The group makes the three buttons mutually exclusive, so after any click exactly one is
        // selected, which the listener's if/else chain depends on.
        ButtonGroup opcondgroup = new ButtonGroup();
        opcondgroup.add(OpCondRadio);
        opcondgroup.add(OpConstrRadio);
        opcondgroup.add(SimCondRadio);

       // States Panel
        OpCondPanel = new JTabbedPane(JTabbedPane.LEFT);
        VTextIcon icon1 = new VTextIcon(OpCondPanel, "States", 0);
        // Besides returning the panel, this call sets the public StateTable field.
        Component panel1 = makeStatePane();
        OpCondPanel.addTab(null,icon1,panel1,"Set State Operating Points");
        OpCondPanel.setSelectedIndex(0);
         // Input Panel
        VTextIcon icon2 = new VTextIcon(OpCondPanel, "Inputs", 0);
        Component panel2 = makeInputPane();
        OpCondPanel.addTab(null,icon2,panel2,"Set External Input Operating Points");

        // State Constraints Panel
        OpConstrPanel = new JTabbedPane(JTabbedPane.LEFT);
        VTextIcon iconA = new VTextIcon(OpConstrPanel, "States", 0);
        Component panelA = makeStateConstrPane();
        OpConstrPanel.addTab(null,iconA,panelA,"Set State Operating Specifications");
        OpConstrPanel.setSelectedIndex(0);
        // Input Constraints Panel
        VTextIcon iconB = new VTextIcon(OpConstrPanel, "Inputs", 0);
        Component panelB = makeInputConstrPane();
        OpConstrPanel.addTab(null,iconB,panelB,"Set External Input Operating Specifications");
       // Output Constraints Panel
        VTextIcon iconC = new VTextIcon(OpConstrPanel, "Outputs", 0);
        Component panelC = makeOutputConstrPane();
        OpConstrPanel.addTab(null,iconC,panelC,"Set Internal Signal Operating Specifications");
        // Simulation Panel
        SimLinearizationPanel = new SimulationBasedLinearizationConfiguration();


        JButton UpdateButton = new JButton("Update Operating Specifications");

        JPanel ButtonPanel = new JPanel(false);
        ButtonPanel.setLayout(new BoxLayout(ButtonPanel, BoxLayout.X_AXIS));
        ButtonPanel.add(Box.createHorizontalGlue());
        // The card names added here must match the constants passed to CardLayout.show, or show
        // silently does nothing.
        CardPanel.add(OpCondPanel, OPCONDPANEL);
        CardPanel.add(OpConstrPanel, OPCONSTRPANEL);
        CardPanel.add(SimLinearizationPanel, SIMLINEARIZATIONPANEL);
        
        // A horizontal gap of 5 pixels and a vertical gap of 10 pixels separate the radio row from
        // the cards.
        setLayout(new BorderLayout(5, 10));
        add(RadioPanel, BorderLayout.NORTH);
        add(CardPanel, BorderLayout.CENTER);
    }

    /**
     * Each make*Pane helper follows the same pattern: create the table panel, store it in its
     * public field, make it non-opaque so the tab background shows through, and return it.
     */
    StateTablePanel makeStatePane() {
        StateTable = new StateTablePanel();
        StateTable.setOpaque(false);
        return StateTable;
    }
    
    InputTablePanel makeInputPane() {
        InputTable = new InputTablePanel();
        InputTable.setOpaque(false);
        return InputTable;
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
     * Any string other than the two named constants, including the SIMLINEARIZATIONPANEL constant,
     * selects the simulation card; a null mode throws NullPointerException at compareTo.
     */
    public void setSelectedOpCondMode (String mode) {
        CardLayout card1 = (CardLayout)(CardPanel.getLayout());
        if (mode.compareTo(OPCONDPANEL) == 0) {
            // Calling setSelected from code does not fire an ActionEvent, so the listener never
            // runs here and the card has to be shown explicitly.
            OpCondRadio.setSelected(true);
            card1.show(CardPanel, OPCONDPANEL);
        }
        else if (mode.compareTo(OPCONSTRPANEL) == 0) {
            OpConstrRadio.setSelected(true);
            card1.show(CardPanel, OPCONSTRPANEL);
        }
        else {
            SimCondRadio.setSelected(true);
            card1.show(CardPanel, SIMLINEARIZATIONPANEL);
        }
    }

    /**
     * Maps the radio selection to a card: Known Values to the value tables, Targeted Values to the
     * constraint tables, and anything else to the simulation panel.
     */
    class OpCondTypeActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            CardLayout card1 = (CardLayout)(CardPanel.getLayout());
            if (OpCondRadio.isSelected()) {
                card1.show(CardPanel, OPCONDPANEL);
            }
            else if (OpConstrRadio.isSelected()) {
                card1.show(CardPanel, OPCONSTRPANEL);
            }
            else {
                card1.show(CardPanel, SIMLINEARIZATIONPANEL);
            }
        }
    }
}
