/*
 * Builds and applies the parameter panel for the branching bar block. makeContentPanel shows a
 * spinner for the number of branches, seeded from the block's NumSAPorts property. apply writes
 * the spinner value back to that property and pushes the block's data, so its port tags are
 * regenerated.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

public class MechanicalBranchingBarBlockBPP extends BlockParamPanel {

    private static final String fImagePath =
        "/com/mathworks/toolbox/physmod/pmsimulink/resources/RevoluteAssy.gif";

    private static final String kAddDeleteText = "Joint.Label.SAPorts";

    // Spinners
    private MWComboSpinnerInt fNumberSAPorts = null;

    /**
     * Branch count last read from the block or from the spinner; apply uses it when no spinner
     * exists.
     */
    private int fNumPorts = 0;

    public MechanicalBranchingBarBlockBPP() {
    }

    public MechanicalBranchingBarBlockBPP(BlockDialogData b) {
        super(b);
        initialize();
    }

    public MWComboSpinnerInt getNumberSAPorts() {
        return fNumberSAPorts;
    }

    /**
     * Builds the panel holding the number of branches spinner.
     *
     * @return the content panel
     */
    public Component makeContentPanel () {
        MWPanel contentPanel = new MWPanel();
        MWPanel spinner_p = null;
        MWGroupbox boxPanels = null;
        boxPanels = new MWGroupbox("Connection parameters");
        boxPanels.setLayout(new GridLayout(1, 2));
        String numPorts = getBlockPropertyValueAsString("NumSAPorts");
        try {
           // A missing or non-numeric NumSAPorts falls back to 2 branches.
           fNumPorts = Integer.parseInt(numPorts);
        } catch (Exception e) {
           fNumPorts = 2;
        }
        
        ((MechanicalBranchingBarBlock) getSimulinkBlock()).getName();

        boxPanels.add(new MWLabel("Number of branches: "));
        
        // The spinner starts at the parsed count and is given the range 2 to 99.
        fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 2, 99);
        spinner_p = new MWPanel(new BorderLayout());
        spinner_p.add(fNumberSAPorts, BorderLayout.WEST);
        boxPanels.add(spinner_p);

        contentPanel.setLayout(new BorderLayout(0, 5));
        contentPanel.add(boxPanels, BorderLayout.SOUTH);

        return contentPanel;
    }

    /**
     * Applies the spinner value to the block.
     *
     * @return boolean
     */
    public boolean apply() {
       //apply the form data to the block

        BlockDialogData nuke = getSimulinkBlock();
        MechanicalBranchingBarBlock bd = (MechanicalBranchingBarBlock) nuke;

       if (fNumberSAPorts != null) {
            // Without a built panel the spinner is null, and the last stored count is written
            // instead (0 if nothing was ever read).
            fNumPorts = fNumberSAPorts.getVal();
        }

        nuke.setPropertyValue("NumSAPorts", String.valueOf(fNumPorts));

        // The property is written before the push, so the push carries the new count and the block
        // rebuilds one SA tag per branch.
        nuke.pushDataToBlock();
        return true;
    }
 
    public void cancel() {
    }

    public void setLock(String lockme) {
    }

}
