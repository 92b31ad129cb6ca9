/*
 * Builds the body spring and damper dialog content and writes it back to the block.
 * makeContentPanel reads three unit settings into drop-downs and three spring and damper
 * parameters into text fields, arranging each set as label and control pairs in its own group box.
 * apply copies the current selections and texts back under the same property names, then pushes
 * every property to Simulink in one call. The fields are created by makeContentPanel, so apply
 * depends on it having run first.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

public class BodySpringDamperBPP extends BlockParamPanel {
	
	private MWChoice fPosPop = null;
	private MWChoice fVeloPop = null;
	private MWChoice fForcePop = null;
	
	private static final String LBL_POS = "Position:";
	private static final String LBL_VEL = "Velocity:";
	private static final String LBL_FRC = "Force:";
	private static final String LBL_SPR = "Spring constant (k):";
	private static final String LBL_DPR = "Damper constant (b):";
	private static final String LBL_OFS = "Spring natural length (r0):"; 
	
	private MWLabel fPosLabel = new MWLabel(LBL_POS, 0);
	private MWLabel fVeloLabel = new MWLabel(LBL_VEL, 0);
	private MWLabel fForceLabel = new MWLabel(LBL_FRC, 0);
	private MWLabel fSpringLabel = new MWLabel(LBL_SPR, 0);
	private MWLabel fDamperLabel = new MWLabel(LBL_DPR, 0);
	private MWLabel fOffsetLabel = new MWLabel(LBL_OFS, 0);
	
	private MWTextField fSpring_k = null;
	private MWTextField fDamper_b = null;
	private MWTextField fOffset_x0 = null;
	
	public BodySpringDamperBPP() {
	}

    // This is the standard constructor.

    public BodySpringDamperBPP(BlockDialogData bdd) {
        super(bdd);
        // initialize is called only here; the no-argument constructor skips it.
        initialize();
    }

    public void setLock(String strSelected) {}
    
    /**
     * These are rebuilt on each makeContentPanel call, so they refer to the most recently made
     * panel.
     */
    MWPanel fBackPanel = null;
    MWGroupbox fUnitsPanel = null;
    MWGroupbox fParamsPanel = null;

    public Component makeContentPanel() {
    	// The cast requires the attached block data to be a BodySpringDamper; any other block type
    	// throws ClassCastException here.
    	BodySpringDamper bdd2 = (BodySpringDamper)getSimulinkBlock();
        
        fBackPanel = new MWPanel();
        fUnitsPanel = new MWGroupbox("Units");
        fParamsPanel = new MWGroupbox("Parameters");
	Object pnlFill = null;
        
        fUnitsPanel.setLayout(new GridLayout(3, 2));
	fParamsPanel.setLayout(new GridLayout(3, 2));
        
        // Each unit value is cast to String, so a missing property yields null and a value of
        // another type throws.
        String pos = (String)bdd2.getPropertyValue("PositionUnits");
        String velo = (String)bdd2.getPropertyValue("VelocityUnits");
	String force = (String)bdd2.getPropertyValue("ForceUnits");

        String MMR = (String)bdd2.getPropertyValue("Spring_k");
        String BI = (String)bdd2.getPropertyValue("Damper_b");
        String ND = (String)bdd2.getPropertyValue("Offset_x0");
	
	// The three choices differ only in the integer passed along with each stored unit string.
	fPosPop = new UnitsChoice(3, pos);
	fVeloPop = new UnitsChoice(4, velo);
	fForcePop = new UnitsChoice(6, force);
       
        // GridLayout fills its cells row by row, two to a row, so each label must be added
        // directly before its control.
        fUnitsPanel.add(fPosLabel);
	fUnitsPanel.add(fPosPop);
        
        fUnitsPanel.add(fVeloLabel);
        fUnitsPanel.add(fVeloPop);
            
        fUnitsPanel.add(fForceLabel);
	fUnitsPanel.add(fForcePop);
 
        String temp = getBlockPropertyValueAsString("Spring_k");
        fSpring_k = new MWTextField(temp);
            
        temp = getBlockPropertyValueAsString("Damper_b");
        fDamper_b = new MWTextField(temp);
            
        temp = getBlockPropertyValueAsString("Offset_x0");
        fOffset_x0 = new MWTextField(temp);
		
	fParamsPanel.add(fSpringLabel);
	fParamsPanel.add(fSpring_k);
		
	fParamsPanel.add(fDamperLabel);
	fParamsPanel.add(fDamper_b);

	fParamsPanel.add(fOffsetLabel);
	fParamsPanel.add(fOffset_x0);
      
        fBackPanel.setLayout(new BorderLayout(0, 5)); // Use border layout; parameters
                                                      //   on the top and the units
                                                      //   below them. 
	fBackPanel.add(fUnitsPanel, BorderLayout.CENTER);
	fBackPanel.add(fParamsPanel, BorderLayout.NORTH);	
	
        return fBackPanel;
    }

    // Writes the dialog values back to the block and pushes them to Simulink.
    //
    public boolean apply() {        
        boolean success = true;       

	BlockDialogData bdd = getSimulinkBlock();
       	if(bdd != null) {
		if (bdd instanceof BodySpringDamper) {
			BodySpringDamper bsd = (BodySpringDamper)bdd;
		}		       			       			
	
		// pushDataToBlock sends every stored property, so these names must match the ones
		// makeContentPanel reads. An odd-length string such as "m" is sent padded to "m ".
		bdd.setPropertyValue("PositionUnits", fPosPop.getSelectedItem());
		bdd.setPropertyValue("VelocityUnits", fVeloPop.getSelectedItem());
		bdd.setPropertyValue("ForceUnits", fForcePop.getSelectedItem());
		
		bdd.setPropertyValue("Spring_k", fSpring_k.getText());
		bdd.setPropertyValue("Damper_b", fDamper_b.getText());
		bdd.setPropertyValue("Offset_x0", fOffset_x0.getText());
		
		// The push is skipped when there is no block data, and the method returns true in both
		// cases.
		bdd.pushDataToBlock();		       			
        }
        return success;       
    }

    public void cancel() {}
}
