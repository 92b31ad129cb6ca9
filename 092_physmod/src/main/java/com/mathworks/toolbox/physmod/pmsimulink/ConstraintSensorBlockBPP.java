/*
 * Builds the parameter panel for a constraint reaction sensor block and copies the user's choices
 * back to the block. makeContentPanel reads the stored block properties to seed a side choice, a
 * frame choice, force and torque checkboxes with their units, and a mux checkbox. Every widget
 * field is created there, so getOutputVector and apply depend on it having run first. apply writes
 * each widget's state back under the same property names, adds the derived OutputVector string,
 * and pushes the data to the block.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

/**
 * Sensor Block BlockParamPanel support
 *	defines fields for constraint reaction sensors
 */

public class ConstraintSensorBlockBPP extends BlockParamPanel {
    
    private final static String MEASUREMENTS_HEADER = "Sense.Gbox"; 
    private final static String FRAME_MEASURE_PROMPT = "Sense.Body.Label.WF";
    private final static String FRAME_REFERENCE_PROMPT = "Sense.Body.Label.Ref";
    private final static String CHOOSE_INERTIAL = "SA.Body.Choice.Abs";
    private final static String CHOOSE_RELATIVE = "SA.Body.Choice.Rel";
    private final static String MUX_KEY = "Sense.Joint.Check.Mux";

    
	private MWChoice 	  fSensedSide;
	private MWChoice 	  fReferenceFrame;

	private MWCheckbox    fSenseReactionForce;
	private MWCheckbox    fSenseReactionMoment;
	private UnitsChoice   fForceUnits;
	private UnitsChoice   fMomentUnits;
	
	private MWCheckbox    fMuxChoice;
	MWGroupbox fBackPanel = null;
	
	
	public ConstraintSensorBlockBPP()	{
	    super();
	}

	public ConstraintSensorBlockBPP(BlockDialogData blk)	{
		super(blk);
		initialize();
	}
	
	public void setLock(String s) {}

	/**
	 * Adds one width of 3 per enabled measurement, force before torque: both checked gives "[ 3 3
	 * ]", force only gives "[ 3 ]", and neither gives "[ ]".
	 */
	public String getOutputVector() {
	    String ret = "[ ";
	    if (fSenseReactionForce.getState())
	        ret += "3 ";
	    if (fSenseReactionMoment.getState())
	        ret += "3 ";
	    ret += "]";
	    return ret;
	}
	
	public Component makeContentPanel() {

		// base panel
        fBackPanel = new MWGroupbox(PMData.getLabel(MEASUREMENTS_HEADER));
		
		// frames panel
		MWPanel panFrames = new MWPanel();
		// Two rows of label and choice, filled in row order by the add calls below.
		panFrames.setLayout(new GridLayout(2, 2));
		
		MWLabel labWhere = new MWLabel("Reactions measured on:");
		String[] items = new String[] {"Base", "Follower"};
		String x = getBlockPropertyValueAsString("SensedSide");
		// The stored SensedSide value seeds the choice; apply later saves the selected item text,
		// Base or Follower, unchanged.
		fSensedSide = new PMQuickChoice(items, x);
		panFrames.add(labWhere);
		panFrames.add(fSensedSide);

		MWLabel labWRT = new MWLabel("With respect to coordinate system: ");
		// Both items come from label-table lookups, so apply stores the displayed label text, not
		// a fixed key, as ReferenceFrame.
		String[] items2 = new String[] {PMData.getLabel(CHOOSE_INERTIAL), 
		        PMData.getLabel(CHOOSE_RELATIVE)};
		x = getBlockPropertyValueAsString("ReferenceFrame");
		fReferenceFrame = new PMQuickChoice(items2, x);
		panFrames.add(labWRT);
		panFrames.add(fReferenceFrame);
		
		
		// measurement panel
		MWPanel panIt = new MWPanel();
		// Torque is added before force, so torque sits in the first grid row even though
		// getOutputVector lists force first.
		panIt.setLayout(new GridLayout(2,2));
		String sense = getBlockPropertyValueAsString("ReactionMoment");
		fSenseReactionMoment = new MWCheckbox("Reaction torque", 
		        PMData.isTrue(sense));
		sense = getBlockPropertyValueAsString("MomentUnits");
		// 10: torque units style
		fMomentUnits = new UnitsChoice(10, sense);

		sense = getBlockPropertyValueAsString("ReactionForce");
		fSenseReactionForce = new MWCheckbox("Reaction force", 
		        PMData.isTrue(sense));
		sense = getBlockPropertyValueAsString("ForceUnits");
		// 6: force units style
		fForceUnits = new UnitsChoice(6, sense);

		panIt.add(fSenseReactionMoment);
		panIt.add(fMomentUnits);
		panIt.add(fSenseReactionForce);
		panIt.add(fForceUnits);
		
		// Stored on/off strings become checkbox states through PMData.isTrue; apply converts them
		// back with isOnOrOff.
		String muxed = getBlockPropertyValueAsString("Muxed");
		fMuxChoice = new MWCheckbox(PMData.getLabel(MUX_KEY), 
		        PMData.isTrue(muxed));

		// Frames grid on top, measurement grid in the middle, mux checkbox along the bottom.
		fBackPanel.setLayout(new BorderLayout(  ));
		fBackPanel.add(panFrames, BorderLayout.NORTH);
		fBackPanel.add(panIt,BorderLayout.CENTER);
		fBackPanel.add(fMuxChoice, BorderLayout.SOUTH);
		return fBackPanel;

	}
    
    /**
     * Does nothing when there is no block. Otherwise it writes every property read in
     * makeContentPanel plus OutputVector, which is recomputed from the current checkboxes so it
     * agrees with ReactionForce and ReactionMoment, and only then pushes the whole set to the
     * block.
     */
    public boolean apply() {
        
        BlockDialogData blk = getSimulinkBlock();
        if (null != blk) {
            blk.setPropertyValue("SensedSide", 
                fSensedSide.getSelectedItem());
            blk.setPropertyValue("ReferenceFrame", 
                fReferenceFrame.getSelectedItem());
            blk.setPropertyValue("ReactionForce", 
                PMData.isOnOrOff(fSenseReactionForce.getState()));
            blk.setPropertyValue("ForceUnits", 
                fForceUnits.getSelectedItem());
            blk.setPropertyValue("ReactionMoment", 
                PMData.isOnOrOff(fSenseReactionMoment.getState()));
            blk.setPropertyValue("MomentUnits", 
                fMomentUnits.getSelectedItem());
            blk.setPropertyValue("Muxed", 
                PMData.isOnOrOff(fMuxChoice.getState()));
            blk.setPropertyValue("OutputVector", getOutputVector());
            blk.pushDataToBlock();
        }
        return true;
    }
	    
    /**
     * Nothing to roll back, because block properties change only in apply.
     */
    public void cancel() {}
}
