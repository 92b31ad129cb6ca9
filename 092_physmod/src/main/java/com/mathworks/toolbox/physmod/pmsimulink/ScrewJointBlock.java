/*
 * Holds the data for a screw joint block, built on the joint block data, and gives it a
 * screw-specific parameter panel that is created only once. The static create factory passes the
 * model version, block type, stamp, name and the parallel property name and value arrays straight
 * to the JointBlock constructor. The main method builds sample joint data with one primitive and
 * two frames and shows it in a standalone dialog.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.toolbox.physmod.pmdialog.BlockParamDialog;

public class ScrewJointBlock extends JointBlock {

    // Constructors.

    public ScrewJointBlock(double modelVersion, String blockType, String blockStamp,
                         String blockName, String[] elementNames, String[] elementValues) {
        super(modelVersion, blockType, blockStamp, blockName, elementNames, elementValues);
    }// constructor with parameters

    // Implementations.

    public void createDialog() {
        // The null check makes repeated calls reuse the existing dialog instead of building a
        // second panel.
        if (getParamDialog() == null) {
            createParamDialog(new ScrewJointBlockBPP(this));
        }
    }// end createDialog

    public static BlockDialogData create( double modelVersion, String blockType,
                                        String blockStamp, String blockName,
                                        String[] elementNames, String[] elementValues) {
    	// The declared return type is BlockDialogData, so callers see only the base type and must
    	// cast to reach joint methods.
    	return new ScrewJointBlock(modelVersion, blockType, blockStamp, blockName,
    			                 elementNames, elementValues);
    }// create

    // Static Implementations.

    public static void main(String args[]) {
        // Create the data instance.
        String blockType = "Joint";
        String blockStamp = "untitled/Revolute1";
        String blockName = "Awesome block";
        String[] propertyNames =
                new String[] { "NumSAPorts", "CutJoint", "ConnectOrder",
                "BlockDescription", "PrimitiveProps"};
        String[] propertyValues =
                new String[] { "0", "off", "Follower,Predecessor",
                "(Test Joint Block description text.)",
                "{0!R1![0 0 0]!INERTIAL!0!deg!NaN!deg/s}"
        };
        double modelVersion = 1.0342;
    	// The demo builds its data through JointBlock.create and shows a JointBlockBPP, so the
    	// window it opens has the joint fields but no pitch group.
    	BlockDialogData bData = JointBlock.create(modelVersion, blockType, blockStamp,
                                                blockName, propertyNames, propertyValues);
    	((JointBlock) bData).setFrames(new String[] {"CS1", "CS2"});
    	JointBlockBPP bP = new JointBlockBPP(bData);
        BlockParamDialog b = new BlockParamDialog(bData.getName(), bP);
        b.pack();
        b.show();
    }//end main

}// ScrewJointBlock
/***** End of ScrewJointBlock.java ****************************************************************************************/
