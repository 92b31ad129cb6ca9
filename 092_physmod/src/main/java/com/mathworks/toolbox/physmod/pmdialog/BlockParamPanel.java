package com.mathworks.toolbox.physmod.pmdialog;

import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.physmod.pmsimulink.BlockDialogData;
import com.mathworks.toolbox.physmod.pmsimulink.PMMatlab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Vector;

/**
 * Base class for a block's parameter panel: a description panel on top and a subclass-built
 * content component in the centre.
 */
public abstract class BlockParamPanel extends MWPanel {

    private static final String PARAM_PANEL_STRING = "Parameters";
    private static final String DESCRIBE_PANEL_STRING = "Description";

    /**
     * Row y comes before column x in the argument list. A negative width means REMAINDER, so the
     * cell spans the rest of the row. Fill is always horizontal, and only the top and left insets
     * are set.
     */
    protected static GridBagConstraints walls(int y, int x,
            int wide, int high, double wx, double wy, int top, int left, int anchor) {
        GridBagConstraints gb = new GridBagConstraints();

        gb.gridx      = x;
        gb.gridy      = y;
        gb.gridwidth  = (wide<0) ? GridBagConstraints.REMAINDER : wide;
        gb.gridheight = high;
        gb.weightx    = wx;
        gb.weighty    = wy;
        gb.fill       = GridBagConstraints.HORIZONTAL;
        gb.insets.top  = top;
        gb.insets.left = left;
        gb.anchor      = anchor;

        return gb;
    }

    /**
     * The Simulink block owning the data.
     */
    protected BlockDialogData fMyBlock = null;

    /** The brains behind the panel: contains the
     * (sub-classable) parameter settings.
     */
    protected Component fContentPanel = null;

    /**
     * Preferred size used with the ScrollPane.
     */
    private Dimension myPreferredSize = null;

    /**
     * Stores an Enumerated List (Vector) of MWTextField to link to the Blockset
     */
    private Vector fEdits = null;


    // Used by subclasses that do not start from a block.
    protected BlockParamPanel() {}

    /**
     * Constructs a new BlockParamPanel for the given Block.
     */
    public BlockParamPanel(BlockDialogData dialogData) {
        fMyBlock = dialogData;
    }


    /**
     * The block must be set first, because getSimulinkBlock() is used here without a null check. A
     * missing or empty ReferenceBlockName falls back to "Description", and an empty
     * BlockDescription property falls back to the block's own description.
     */
    protected void initialize() {
        setLayout(new BorderLayout( 0, 5));

        String blockName = (String) getSimulinkBlock().getPropertyValue("ReferenceBlockName");

        if (blockName == null)
            blockName = DESCRIBE_PANEL_STRING;  // Default to "Description"
        else {
            if (blockName.length() < 1)
                blockName = DESCRIBE_PANEL_STRING;
        }

        String blockDesc = getBlockPropertyValueAsString("BlockDescription");

        if ( blockDesc.length() < 1 )
            blockDesc = getSimulinkBlock().getBlockDescription();

        add(new BlockDescriptionPanel( blockName, blockDesc), BorderLayout.NORTH);

        // add content component
        add( makeContentPanel(), BorderLayout.CENTER);

    }


    /**
     * Returns the Simulink Block Dialog Data for the Block.
     */
    public BlockDialogData getSimulinkBlock() { return fMyBlock; }

    /**
     * Sets the block representing ours
     */
    public void setSimulinkBlock(BlockDialogData dialogData) {
        fMyBlock = dialogData;
    }


    /**
     * Returns the block property value as a String, or an empty String
     * if there is no block or no value.
     */
    public String getBlockPropertyValueAsString(String maskID) {
        // A null block and a null value both yield "".
        Object o = (fMyBlock == null ? null : fMyBlock.getPropertyValue(maskID));
        if (o == null)
            o = "";
        return o.toString();
    }


    /**
    * Constructs a panel that holds the block's specific "parameters"
    * and their current values. The values are editable.
    * @return Component  the paramter setting panel.
     */
    public abstract Component makeContentPanel ();


    /**
     * Apply current panel values to the block.
     * @return boolean  apply succeeded,  true/false
     */
    public abstract boolean apply();


    /**
     * Revert to the original values.
     */
    public abstract void cancel();


    /**
     * If the block is Read Only, then we must lock the parameter panel so
     * that there are no changes,
     */
    public abstract void setLock(String lock);


    /**
     * Show appropriate block help.
     */
    public void help() { 
       BlockDialogData.openHelp(getSimulinkBlock());
    }


    /**
     * Close the Parameter dialog.
     */
    public void close() {
       Object[] lhs1 = new Object[2];
       lhs1[0] = "Close";
       // The block handle is boxed as a Double for the MATLAB call. A null fMyBlock throws
       // NullPointerException here.
       lhs1[1] = new Double(fMyBlock.getHandle());
       PMMatlab.feval("mech_support", lhs1, null);
    }

    /*
     * Overridden method. Used to move the preferredSize of the ScrollPane to allow
     * ScrollBar(s) depending on the size of the window
     * @Return Dimension
     */
    public Dimension getPreferredSize() {
        // Returns the size from setMyPreferredSize once it is set and the layout-computed size
        // until then; passing null restores the computed size.
        if (myPreferredSize == null)
            return super.getPreferredSize();
          else
            return myPreferredSize;
    }

    /*
     * Sets the size returned by getPreferredSize.
     */
    public void setMyPreferredSize(Dimension preferredSize) {
        myPreferredSize = preferredSize;
    }

}
