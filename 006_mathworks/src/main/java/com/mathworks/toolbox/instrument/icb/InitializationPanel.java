/*
 * Lets the user pick one of three initialization actions with exclusive radios: none, send a
 * command string, or execute a function. The last two each pair with a text field that is editable
 * only while its radio is selected. The owning dialog attaches change listeners through
 * addItemListener and addTextListener. It reads the settings by having getParameterValues append
 * three name/value pairs to its arrays, and restores them with setParameterValues, which clicks
 * the matching radio so the same enable logic and listeners run. An empty command is stored as two
 * single quotes and turned back into empty text on restore.
 */
package com.mathworks.toolbox.instrument.icb;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.event.DocumentListener;

public class InitializationPanel extends MJPanel {

    /**
     * These stored values differ from the radio labels. getParameterValues indexes them 0 none, 1
     * command, 2 function, so their order matters. setParameterValues matches the first two by
     * text, ignoring case, and treats anything else as the function action.
     */
    public static final String[] INIT_ACTIONS =
        {"None", "Send ASCII Commands", "Execute Function"};

    /**
     * Creates new form InitializationPanel
     */
    public InitializationPanel()
    {
        initComponents();
    }

    private void initComponents()                                      
    {

        this.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints;
        // Radios are indented 5 pixels and their dependent label and fields 22, so each field sits
        // under its radio. The function field also gets 5 pixels at the bottom and right.
        java.awt.Insets leftInset = new java.awt.Insets(0, 5, 0, 0);
        java.awt.Insets smallLeftInset = new java.awt.Insets(0, 22, 0, 0);
        java.awt.Insets smallSmallLeftInset = new java.awt.Insets(0, 22, 5, 5);

        // The group makes the radios exclusive, so selecting one fires a DESELECTED item event on
        // the one that was selected before.
        ButtonGroup group = new ButtonGroup();

        initNoneRadio = new MJRadioButton();
        initNoneRadio.setText("None");
        group.add(initNoneRadio);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = leftInset;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.add(initNoneRadio, gridBagConstraints);

        initCommandRadio = new MJRadioButton();
        initCommandRadio.setText("Send string");
        group.add(initCommandRadio);
        // Fires on both selection and deselection of this radio, so its field follows the radio
        // either way.
        initCommandRadio.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e)
                {
                    initCommandRadioItemStateChanged();
                }
            });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = leftInset;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.add(initCommandRadio, gridBagConstraints);

        // This is hint text only. Neither disableComponents nor the radio handlers change its
        // state.
        initCommandLabel = new MJLabel("e.g., 'DATA:SOURCE CH1'");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = smallLeftInset;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        this.add(initCommandLabel, gridBagConstraints);

        initCommand = new MJTextField(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 22, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        this.add(initCommand, gridBagConstraints);

        initFunctionRadio = new MJRadioButton();
        initFunctionRadio.setText("Execute function");
        group.add(initFunctionRadio);
        initFunctionRadio.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e)
                {
                    initFunctionRadioItemStateChanged();
                }
            });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = leftInset;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(initFunctionRadio, gridBagConstraints);

        initFunction = new MJTextField();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = smallSmallLeftInset;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(initFunction, gridBagConstraints);

        // Selecting None raises no event on the other two radios, because neither was selected, so
        // both fields are disabled by hand below to match.
        initNoneRadio.setSelected(true);

        initCommand.setEnabled(false);
        // Disabled fields take the panel background and enabled ones are white, giving a visible
        // cue on top of the enabled state.
        initCommand.setBackground(this.getBackground());

        initFunction.setEnabled(false);
        initFunction.setBackground(this.getBackground());

        java.awt.GridBagConstraints fillerGridBagConstraints = new java.awt.GridBagConstraints();
        fillerGridBagConstraints.gridx = 0;
        fillerGridBagConstraints.gridy = 7;
        fillerGridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        fillerGridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        fillerGridBagConstraints.weightx = 1.0;
        fillerGridBagConstraints.weighty = 1.0;
        // This filler is the only component with weighty, so extra height collects below the
        // options instead of spreading them apart.
        add(new MJPanel(), fillerGridBagConstraints);

    }                                     

    /**
     * The listener is added to all three radios, so one switch between radios reaches it twice:
     * one deselect and one select. A null listener is ignored.
     */
    public void addItemListener(ItemListener il)
    {
        if (il == null) {
            return;
        }

        initNoneRadio.addItemListener(il);
        initCommandRadio.addItemListener(il);
        initFunctionRadio.addItemListener(il);
        return;
    }

    /**
     * The listener is added to both field documents, so the setText calls made by
     * setParameterValues notify it as well as typing does.
     */
    public void addTextListener(DocumentListener dl)
    {
        if (dl == null) {
            return;
        }

        initCommand.getDocument().addDocumentListener(dl);
        initFunction.getDocument().addDocumentListener(dl);

        return;
    }

    /**
     * Writes three consecutive entries starting at pos and returns pos + 3, so both arrays need
     * room up to pos + 2. For example, with pos 4, Send string selected and an empty command
     * field: names[4..6] are initAction, initCommand and initFunction, and values[4..6] are "Send
     * ASCII Commands", two single quotes, and the function text.
     */
    public int getParameterValues(String paramNames[], String paramValues[],
                                  int pos)
    {
        paramNames[pos] = new String("initAction");
        if (initNoneRadio.isSelected()) {
            paramValues[pos++] = INIT_ACTIONS[0];
        } else if (initCommandRadio.isSelected()) {
            paramValues[pos++] = INIT_ACTIONS[1];
        } else {
            paramValues[pos++] = INIT_ACTIONS[2];
        }
        paramNames[pos] = new String("initCommand");
        if (initCommand.getText().length() == 0) {
            paramValues[pos++] = "''";
        } else {
            paramValues[pos++] = initCommand.getText();
        }
        paramNames[pos] = new String("initFunction");
        // The function text is written as it is, even when empty, unlike the command.
        paramValues[pos++] = initFunction.getText();

        return pos;
    }

    /**
     * If a name repeats, its last value wins. paramValues must be at least as long as paramNames,
     * or the loop throws ArrayIndexOutOfBoundsException.
     */
    public void setParameterValues(String paramNames[], String paramValues[])
    {
        // convert parameter names and values to a Map for easier access of
        // parameter values
        Map paramCache = new HashMap();

        for (int i = 0; i < paramNames.length; i++) {
            paramCache.put(paramNames[i], paramValues[i]);
        }

        setParameterValues(paramCache);

        return;
    }

    public void setParameterValues(Map params)
    {
        // A missing initAction or initCommand key yields null and a NullPointerException at its
        // comparison. doClick goes through the button model like a user click, so if the selection
        // changes, the field handlers and any listeners added through addItemListener run.
        String action = (String) params.get("initAction");
        if (action.compareToIgnoreCase("None") == 0) {
            initNoneRadio.doClick();
        } else if (action.compareToIgnoreCase("Send ASCII Commands") == 0) {
            initCommandRadio.doClick();
        } else {
            initFunctionRadio.doClick();
        }
        String command = (String) params.get("initCommand");
        // Reverses the empty-command encoding written by getParameterValues.
        if (command.equalsIgnoreCase("''")) {
            initCommand.setText("");
        } else {
            initCommand.setText(command);
        }
        initFunction.setText((String) params.get("initFunction"));

        return;

    }

    /**
     * The radio selection and the field text are left as they are, so enableComponents can restore
     * the same editable state.
     */
    public void disableComponents()
    {
        initNoneRadio.setEnabled(false);

        initCommandRadio.setEnabled(false);
        initCommand.setEnabled(false);
        initCommand.setBackground(this.getBackground());

        initFunctionRadio.setEnabled(false);
        initFunction.setEnabled(false);
        initFunction.setBackground(this.getBackground());

        return;
    }

    /**
     * Field editability is recomputed from the current selection rather than switched on for both.
     * For example, with Execute function selected, only initFunction becomes editable again.
     */
    public void enableComponents()
    {
        initNoneRadio.setEnabled(true);
        initCommandRadioItemStateChanged();
        initCommandRadio.setEnabled(true);
        initFunctionRadio.setEnabled(true);
        initFunctionRadioItemStateChanged();

        return;
    }

    /**
     * These handlers read isSelected instead of the event, so enableComponents can also call them
     * directly without an event.
     */
    private void initCommandRadioItemStateChanged()                                      
    {
        if (initCommandRadio.isSelected()) {
            initCommand.setEnabled(true);
            initCommand.setBackground(java.awt.Color.white);
        } else {
            initCommand.setEnabled(false);
            initCommand.setBackground(this.getBackground());
        }
    }                                     

    private void initFunctionRadioItemStateChanged()                                          
    {
        if (initFunctionRadio.isSelected()) {
            initFunction.setEnabled(true);
            initFunction.setBackground(java.awt.Color.white);
        } else {
            initFunction.setEnabled(false);
            initFunction.setBackground(this.getBackground());
        }
    }

    // Variables declaration                   
    private MJRadioButton initNoneRadio;
    private MJRadioButton initCommandRadio;
    private MJLabel initCommandLabel;
    private MJTextField initCommand;
    private MJRadioButton initFunctionRadio;
    private MJTextField initFunction;

}
