/*
 * Holds the data for a variable mass and inertia actuator block. create returns a new instance
 * built from the model version, type, stamp, name and property arrays, and createDialog attaches a
 * VariableMassInertiaActuatorBlockBPP as its parameter panel.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class VariableMassInertiaActuatorBlock extends BlockDialogData {

	//
	// The constructor.
	//
	
	public VariableMassInertiaActuatorBlock(
			double modelVersion, 
			String blockType,
			String blockStamp,
			String blockName,
			String[] elementNames,
			String[] elementValues
			) {
		super(modelVersion, blockType, blockStamp, blockName, elementNames, elementValues);
		
	}// VariableMassInertiaActuatorBlock

	//
	// Block parameter dialog support
	//
	
	public void createDialog() { 
	    // Any existing dialog is deleted first, so each call builds a new panel that reads the
	    // block's current values again.
	    deleteParamDialog( );
	    VariableMassInertiaActuatorBlockBPP par_Dialog = new VariableMassInertiaActuatorBlockBPP( this); 
	    createParamDialog( par_Dialog); 
	}//createDialog

	//
	// Block callback after instantiation
	//
    public static BlockDialogData
    create (
    	double	    modelVersion,
    	String      blockType, 
        String      blockStamp, 
        String      blockName, 
        String[]    elementNames,
    	String[]    elementValues
    )
    {
        return new VariableMassInertiaActuatorBlock( modelVersion, blockType,
                                                     blockStamp, blockName, 
                                                     elementNames, elementValues);
    }// create


}// VariableMassInertiaActuatorBlock
/***** End of VariableMassInertiaActuatorBlock.java ***********************************************************************/
