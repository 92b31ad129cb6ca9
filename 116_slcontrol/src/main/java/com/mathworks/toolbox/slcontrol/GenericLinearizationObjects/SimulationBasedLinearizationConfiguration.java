/*
 * Builds the settings panel for simulation-based linearization: a titled sub-panel holding a label
 * and a text field for the linearization times, with an empty filler panel below it. The title and
 * label text come from the "timebasedoper.labels" resource entry, split on '|'. The two public
 * fields expose the label and the text field so other code can read or change the entered times.
 * Everything is laid out once, in the constructor; nothing here reacts to edits.
 */
package com.mathworks.toolbox.slcontrol.GenericLinearizationObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SimulationBasedLinearizationConfiguration extends JPanel{
    /**
     * Resource bundle shared by the operating-conditions panels; every lookup here prefixes its
     * key with the "timebasedoper." value of key.
     */
    private ResourceBundle resources = ResourceBundle.getBundle(
            "com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",
            Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private static final String key = "timebasedoper.";
    JPanel TimeBasedLinearizationPanel;
    public JLabel TimeBasedLinearizationCheckBox;
    public JTextField LinearizationTimesTextField;
    JPanel pnFillerPanel;

    public SimulationBasedLinearizationConfiguration(){

        // The split entry must yield at least two tokens: index 0 becomes the border title and
        // index 1 the label text, so a shorter entry throws ArrayIndexOutOfBoundsException.
        String [] strings = utils.tokenize(resources.getString(key + "labels"),"|");

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gridbag);

        /* TIME BASED LINEARIZATION */
        TimeBasedLinearizationPanel = new JPanel();
        TimeBasedLinearizationPanel.setBorder(BorderFactory.createTitledBorder(strings[0]));
        GridBagLayout TimeBasedLinearizationPanelGridBagLayout = new GridBagLayout();
        GridBagConstraints TimeBasedLinearizationPanelGridBagConstraints = new GridBagConstraints();
        TimeBasedLinearizationPanel.setLayout(TimeBasedLinearizationPanelGridBagLayout);

        // Lineariziation Times
        TimeBasedLinearizationCheckBox = new JLabel(strings[1]);
        TimeBasedLinearizationPanelGridBagConstraints.gridx = 0;
        TimeBasedLinearizationPanelGridBagConstraints.gridy = 0;
        TimeBasedLinearizationPanelGridBagConstraints.gridwidth = 1;
        TimeBasedLinearizationPanelGridBagConstraints.gridheight = 1;
        TimeBasedLinearizationPanelGridBagConstraints.fill = GridBagConstraints.BOTH;
        // A weightx of 0 keeps the label at its preferred width, so the text field gets all the
        // extra horizontal space.
        TimeBasedLinearizationPanelGridBagConstraints.weightx = 0.0d;
        TimeBasedLinearizationPanelGridBagConstraints.weighty = 0.0d;
        TimeBasedLinearizationPanelGridBagConstraints.ipadx = 5;
        TimeBasedLinearizationPanelGridBagConstraints.ipady = 5;
        TimeBasedLinearizationPanelGridBagConstraints.anchor = GridBagConstraints.NORTH;
        TimeBasedLinearizationPanelGridBagLayout.setConstraints(TimeBasedLinearizationCheckBox,TimeBasedLinearizationPanelGridBagConstraints);
        TimeBasedLinearizationPanel.add(TimeBasedLinearizationCheckBox);

        LinearizationTimesTextField = new JTextField();
        // "[0]" is the text shown until the user edits it; callers read the times back from this
        // field's text.
        LinearizationTimesTextField.setText("[0]");

        TimeBasedLinearizationPanelGridBagConstraints.gridx = 1;
        TimeBasedLinearizationPanelGridBagConstraints.gridy = 0;
        TimeBasedLinearizationPanelGridBagConstraints.gridwidth = 1;
        // A gridheight of 0 equals GridBagConstraints.REMAINDER, which makes the text field the
        // last cell in its column.
        TimeBasedLinearizationPanelGridBagConstraints.gridheight = 0;
        TimeBasedLinearizationPanelGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // A weightx of 1 lets the text field stretch across the width that the label leaves free.
        TimeBasedLinearizationPanelGridBagConstraints.weightx = 1.0d;
        TimeBasedLinearizationPanelGridBagConstraints.weighty = 0.0d;
        TimeBasedLinearizationPanelGridBagConstraints.anchor = GridBagConstraints.NORTH;
        TimeBasedLinearizationPanelGridBagLayout.setConstraints(LinearizationTimesTextField,TimeBasedLinearizationPanelGridBagConstraints);
        TimeBasedLinearizationPanel.add(LinearizationTimesTextField);


        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 20;
        // The titled panel spans 8 of the 12 grid rows, and the filler below spans 4. Both have
        // weighty 1, so they share the extra height, but HORIZONTAL fill and the NORTH anchor keep
        // the titled panel at its natural height at the top.
        gbc.gridheight = 8;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.NORTH;
        gridbag.setConstraints(TimeBasedLinearizationPanel,gbc);
        add(TimeBasedLinearizationPanel);

        // The filler has no content; with BOTH fill it takes up the leftover space under the
        // titled panel so the controls stay at the top.
        pnFillerPanel = new JPanel();
        GridBagLayout labelGridBagLayout = new GridBagLayout();
        GridBagConstraints labelGridBagConstraints = new GridBagConstraints();
        pnFillerPanel.setLayout(labelGridBagLayout);

        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 20;
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;
        gbc.anchor = GridBagConstraints.NORTH;
        gridbag.setConstraints(pnFillerPanel,gbc);
        add(pnFillerPanel);

    }

}
