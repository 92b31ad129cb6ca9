/*
 * Builds the screw joint panel by taking the joint panel from JointBlockBPP and adding a group box
 * with a pitch text field and a units choice below it. makeContentPanel fills the new widgets from
 * the block's "Pitch" and "Units" properties. apply gathers the primitives, port count, cut flag,
 * pitch and units, sets them on the block, then pushes them out in one call. The two pitch fields
 * are assigned only in makeContentPanel, so apply depends on the panel having been built first.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

public class ScrewJointBlockBPP extends JointBlockBPP {
    
    /**
     * Stays null until makeContentPanel runs, and apply reads it without a check.
     */
    private MWTextField fPitchValue = null;
    private UnitsChoice fPitchUnits = null;
    
    // Constructors.
    
    /**
     * Constructs a panel without block data.
     */
    public ScrewJointBlockBPP() {
        // Does not call initialize, so a panel made this way builds no widgets and both pitch
        // fields stay null.
        super();
    }// constructor with no parameters
    
    public ScrewJointBlockBPP(BlockDialogData pClientBlock) {
        super(pClientBlock);
        initialize();
    }// constructor with parameters
    
    // Implementations.
    
    /**
     * Creates the content panel that contains all widgets for the block.
     * 
     * @return the content panel.
     */
    public Component makeContentPanel() {
        // The cast depends on the superclass returning an MWPanel, because any other component
        // type throws ClassCastException here.
        MWPanel parPanel =
                (MWPanel) super.makeContentPanel();
        
        String pitch =
            getSimulinkBlock().getPropertyValue("Pitch").toString();
        String units =
            getSimulinkBlock().getPropertyValue("Units").toString();
        
        // The choice is built first and then moved to the stored unit with select, so what the
        // user sees is the block's current value.
        fPitchUnits = new UnitsChoice(3);
        fPitchUnits.select(units);
        
        fPitchValue = new MWTextField(pitch);
        
        MWGroupbox gBox = new MWGroupbox("Pitch parameters");
        // A 2 by 2 grid puts each label to the left of its widget, with the pitch row above the
        // units row.
        gBox.setLayout(new GridLayout(2, 2));
        gBox.add(new MWLabel("Pitch: "));
        gBox.add(fPitchValue);
        gBox.add(new MWLabel("Units (per revolution): "));
        gBox.add(fPitchUnits);

        MWPanel mainPanel = new MWPanel();
        // Gaps of 2 pixels across and 1 down; the inherited joint panel sits at the top and the
        // pitch group at the bottom.
        mainPanel.setLayout(new BorderLayout(2,1));
        mainPanel.add(parPanel, BorderLayout.NORTH);
        mainPanel.add(gBox, BorderLayout.SOUTH);
        return mainPanel;
    }//end makeContentPanel
    
    /**
     * Callback to handle pressing an "Apply" button.
     * @return boolean value.
     */
    public boolean apply() {
        BlockDialogData simulinkBlock = this.getSimulinkBlock();
        JointBlock b = (JointBlock)simulinkBlock;
        
        //=== set primitives
        JointPrimitive pT[] = getMasterTableData().getPrimitives();
        String sA[] = null;
        // Collects each primitive's reference frame into a parallel array, so sA[i] belongs to
        // pT[i]; with no primitives, both arguments below are null.
        if (pT != null) {
            sA = new String[pT.length];
            for (int i = 0; i < pT.length; i++) {
                sA[i] = pT[i].getReferenceFrame();
            }
        }
        b.setPrimitives(pT, sA);
        
        //=== Set Other Parameters of Joint Block
        simulinkBlock.setPropertyValue(
                "NumSAPorts",
                String.valueOf(getNumberSAPorts().getVal())
        );
        // Turns the checkbox state into the block's on/off text, the same form as the "off" value
        // used in the demo data.
        simulinkBlock.setPropertyValue(
                "CutJoint",
                PMData.isOnOrOff(getCutCheck().getState())
        );
        simulinkBlock.setPropertyValue(
                "Pitch",
                fPitchValue.getText()
        );
        simulinkBlock.setPropertyValue(
                "Units",
                fPitchUnits.getSelectedItemWithoutUnicode()
        );
        
        // Every property is set on the data first and then sent to the block in one push; apply
        // returns true on every path that finishes.
        simulinkBlock.pushDataToBlock();
        return true;
    }
}// ScrewJointBlockBPP
/***** End of ScrewJointBlockBPP.java *************************************************************************************/
