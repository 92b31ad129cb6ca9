package com.mathworks.toolbox.physmod.pmdialog;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.toolbox.physmod.pmsimulink.BlockDialogData;
import com.mathworks.toolbox.physmod.pmsimulink.BlockProperty;
import com.mathworks.toolbox.physmod.pmwt.PropertyValuePanel;
import com.mathworks.widgets.StyledTextLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds one editor per block property: a choice for edit type 2, a checkbox for 3 and a text
 * field otherwise. Text fields are written back on Enter and on apply; choices and checkboxes are
 * written back as they change.
 */
public class DefaultBlockParamPanel extends BlockParamPanel
        implements ActionListener, ItemListener {

    private static final String PARAM_PANEL_STRING = "Parameters";

    /** The brains behind the panel: contains the
     * (sub-classable) parameter settings.
     */
    protected Component fContentPanel = null;

    /**
     * Stores an Enumerated List (Vector) of MWTextField to link to the Simulink Data Structure
     */
    private Vector fEdits = null;

    /**
     * Constructs a new BlockParamPanel for the given Block.
     */
    public DefaultBlockParamPanel(BlockDialogData dialogData) {
        super(dialogData);
        // Stash the block for later usage.
        fMyBlock = dialogData;

        // initialize() reads the block and calls makeContentPanel, so the block must be stored
        // before this call.
        initialize();
    }

    /**
     * Builds a panel from a header and a description text, without a block.
     */
    protected DefaultBlockParamPanel(String header, String body) {

        MWGroupbox blockDesc = null;
        int gap = 5;
        StyledTextLabel bodyLabel = null;

        // There is no block here, so makeContentPanel yields only an empty "Parameters" box.
        setLayout(new BorderLayout());

        blockDesc = new MWGroupbox( header);
        blockDesc.setLayout( new BorderLayout());
        bodyLabel = new StyledTextLabel( body);
        bodyLabel.setFont( new Font( "dialog", Font.PLAIN, 12));
        blockDesc.add( bodyLabel, BorderLayout.CENTER);

        add(blockDesc,BorderLayout.NORTH);

        Component c = makeContentPanel();

        add(c,BorderLayout.CENTER);
    }

    /**
     * Return the owning block.
     */
    public BlockDialogData getSimulinkBlock() { return fMyBlock; }


    /**
    * Constructs a panel that holds the block's specific "parameters"
    * and their current values. The values are editable.
    * @return Component  the paramter setting panel.
     */
    public Component makeContentPanel() {
        Component c = null;

        // Try to access the data from the block.
        BlockDialogData blockData = getSimulinkBlock();

        MWGroupbox paramNode = new MWGroupbox( PARAM_PANEL_STRING);

        paramNode.setLayout( new BorderLayout( 0, 5));

        // Recreated on every build, so only the text fields from the latest build are written
        // back.
        fEdits = new Vector( 5, 5);

        if (blockData != null) {

            // One editor per block property.
            PropertyValuePanel paramPanel = new PropertyValuePanel(4);

            BlockProperty [] props = blockData.getAllProperties();

            if (props != null) {
                for (int i = 0; i < props.length; i++) {

                    switch (props[i].getEditType()) {

                        // A DynamicEnumWithState value lists all of its strings; any other value
                        // is shown as a single item holding its string form.
                        case 2: // choice
                            MWChoice choice = new MWChoice();
                            choice.setName( props[i].getName());

                            if (props[i].getValue() instanceof DynamicEnumWithState) {
                                DynamicEnumWithState values = (DynamicEnumWithState) props[i].getValue();

                                for (int j = 0; j < values.size(); j++)
                                    choice.addItem( values.getString(j));
                            }
                            else
                                choice.addItem( props[i].getValueAsString());

                            choice.addItemListener(this);

                            paramPanel.addPVPair(props[i] + ":", choice);
                            break;
                        case 3: // boolean
                            // Checked only when the value string is exactly "on"; anything else,
                            // including "On", leaves the box unchecked. The empty MWPanel fills
                            // the value column.
                            boolean boo = "on".equals( props[i].getValueAsString()) ? true : false;
                            MWCheckbox cb = new MWCheckbox(props[i].getLabel(), boo);
                            cb.setName(props[i].getName());
                            cb.addItemListener( this);
                            paramPanel.addPVPair(cb, new MWPanel());
                            break;
                        default:
                            MWTextField edit = new MWTextField( props[i].getValueAsString());
                            edit.setName(props[i].getName());

                            // Only text fields are tracked here; choices and checkboxes are
                            // written back from itemStateChanged.
                            fEdits.addElement( edit);

                            edit.addActionListener(this);

                            paramPanel.addPVPair(props[i].getLabel(), edit);
                    }
                }
            }

            paramNode.add(paramPanel,BorderLayout.NORTH);
        }

        c = paramNode;

        return c;
    }


    /**
    * Handles ActionEvent
    */
    public void actionPerformed(ActionEvent e) {

        // A text field was committed: store its value in the block.
        if (fEdits != null) {
            // The membership test keeps events from any other source from being cast to
            // MWTextField.
            if (fEdits.contains( e.getSource())) {
                MWTextField edit = (MWTextField) e.getSource();
                getSimulinkBlock().setPropertyValue(edit.getName(), edit.getText());
            }
        }
    }


    /**
    * Handles ItemEvent
    */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof MWChoice) {
            MWChoice choice = (MWChoice) e.getSource();

            // Only DynamicEnumWithState values are updated; a missing property or any other value
            // type is ignored.
            BlockProperty prop = getSimulinkBlock().getProperty( choice.getName());
            if (prop != null && (prop.getValue() instanceof DynamicEnumWithState))
                ((DynamicEnumWithState) prop.getValue()).setCurrentString(choice.getSelectedItem());
        }
        else if (e.getSource() instanceof MWCheckbox) {
            MWCheckbox cb = (MWCheckbox) e.getSource();

            // Stored as a Boolean, although the checkbox was initialised from the string "on".
            getSimulinkBlock().setPropertyValue( cb.getName(), new Boolean(cb.getState()));
        }
    }


    /**
     * Apply current panel values to the block.
     * @return boolean  apply succeeded,  true/false
     */
    public boolean apply() {
        // push values back into block.
        if ( getSimulinkBlock() != null) {

            // Copy all text field values into the block.
            if (fEdits != null) {

                // Writes every text field again, so values typed without pressing Enter are stored
                // too; the whole data set is then pushed to the block once.
                Enumeration e = null;
                for ( e = fEdits.elements();
                      e.hasMoreElements();) {

                    MWTextField edit = (MWTextField) e.nextElement();

                    getSimulinkBlock().setPropertyValue(edit.getName(),edit.getText());
                }
            }

            getSimulinkBlock().pushDataToBlock();

        }

        // Always true, so OK always closes the dialog.
        return true;
    }


    /**
     * Revert to the original values.
     */
    public void cancel() {

    }

    /**
     * If the block is Read Only, then we must lock the parameter panel so
     * that there are no changes,
     */
    public void setLock( String lock) {

    }

    /**
     * Show appropriate block help.
     */
    public void help() {
       BlockDialogData.openHelp(getSimulinkBlock());
    }

}
