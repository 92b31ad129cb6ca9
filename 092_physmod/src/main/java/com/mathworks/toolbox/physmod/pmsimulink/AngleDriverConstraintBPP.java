/*
 * Builds the dialog content for the angle driver constraint and writes the edited values back to
 * the block. makeContentPanel puts the inherited group box above a "Parameters" grid that holds
 * two axis text fields and two coordinate-system drop-downs. Each control is filled from the
 * block's stored LeftAxis, RightAxis, LeftCsys or RightCsys value, and apply copies the values
 * back under the same names. Because apply reads the fields that makeContentPanel creates, it must
 * run after the panel has been built.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;

public class AngleDriverConstraintBPP extends GenericDriverConstraintBPP {

	/**
	 * These are created in makeContentPanel and read by apply, and stay null until the panel has
	 * been built.
	 */
	private MWTextField fLeftAxis, fRightAxis;
	private PMQuickChoice fLeftCsys, fRightCsys;

    public AngleDriverConstraintBPP() {
        super(); // empty constructor
    }
    
    // Designated constructor
    
    public AngleDriverConstraintBPP(BlockDialogData bdd) {
        super(bdd);      
    }
    
    
    public Component makeContentPanel() {
        
        // Get parent panels and values
        MWGroupbox boxMain = (MWGroupbox)super.makeContentPanel();

        MWGroupbox boxParams = new MWGroupbox("Parameters");;
        
        boxParams.setLayout(new GridBagLayout());

        
        // ********* Add Labels **********
        
        MWLabel labelLeftAxis = new MWLabel("Fixed axis [x y z]");
        MWLabel labelRightCsys = new MWLabel("Reference csys");

        // The walls arguments line each control up with its headers. The left-axis field below
        // shares its first argument 1 with "On base:" and its second argument 1 with the axis
        // label, so base values form one line and follower values the next.
        boxParams.add(labelLeftAxis, BlockParamPanel.walls(0, 1, 1, 1, 1, 0, 5,10,18));
        boxParams.add(labelRightCsys, BlockParamPanel.walls(0, 2, 1, 1, 1, 0, 5,10,18));
        
        MWLabel labelLeft = new MWLabel("On base:");
        MWLabel labelRight = new MWLabel("On follower:");
				
        boxParams.add(labelLeft, BlockParamPanel.walls(1, 0, 1, 1, 0, 0, 5,10,17));
        boxParams.add(labelRight, BlockParamPanel.walls(2, 0, 1, 1, 0, 0, 5,10,17));
        
        
        // *********** Add Textboxes ************
        String temp;

        temp = getBlockPropertyValueAsString("LeftAxis");
        fLeftAxis = new MWTextField(temp);

        temp = getBlockPropertyValueAsString("RightAxis");
        fRightAxis = new MWTextField(temp);
        
        boxParams.add(fLeftAxis, BlockParamPanel.walls(1, 1, 1, 1, 1, 0, 5,10,17));
        boxParams.add(fRightAxis, BlockParamPanel.walls(2, 1, 1, 1, 1, 0, 5,10,17));
        
        
        // *********** Add Drop Downs ***************
        String[] dropItems = { "WORLD", "Base", "Follower" };
 
        temp = getBlockPropertyValueAsString("LeftCsys");
        fLeftCsys = new PMQuickChoice(dropItems, temp);        

        temp = getBlockPropertyValueAsString("RightCsys");
        fRightCsys = new PMQuickChoice(dropItems, temp);
        
        boxParams.add(fLeftCsys, BlockParamPanel.walls(1, 2, 1, 1, 1, 0, 5,10,17));
        boxParams.add(fRightCsys, BlockParamPanel.walls(2, 2, 1, 1, 1, 0, 5,10,17));

        MWPanel panel = new MWPanel();
        
        panel.setLayout(new BorderLayout(0, 5));
        panel.add(boxMain, BorderLayout.NORTH);
        panel.add(boxParams, BorderLayout.CENTER);

        return panel;
    }

    // Writes the dialog values back to the block.
    //
    public boolean apply() {  
    	BlockDialogData bdd = getSimulinkBlock();
        
        // Without block data nothing is written and the parent apply is skipped, yet the method
        // still returns true.
        if(bdd != null) {        	
            bdd.setPropertyValue("LeftCsys", fLeftCsys.getSelectedItem());
            bdd.setPropertyValue("RightCsys", fRightCsys.getSelectedItem());
            bdd.setPropertyValue("LeftAxis", fLeftAxis.getText()); 
            bdd.setPropertyValue("RightAxis", fRightAxis.getText());
            
            super.apply();  
        }
        return true;       
    }
}
