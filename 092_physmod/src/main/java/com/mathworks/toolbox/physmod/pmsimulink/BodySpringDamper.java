/*
 * Holds the parameter data of a body spring and damper block and binds it to a BodySpringDamperBPP
 * panel. create is its factory and returns the object typed as BlockDialogData. Pushing values to
 * the block is done by the inherited method.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

// Block data for the body spring and damper block
//
public class BodySpringDamper extends BlockDialogData {
    public BodySpringDamper(double handle, String type, String nameModelBlock,
                                 String blockDescription, String[] paramNames, 
                                 String[] paramValues){
        super(handle, type, nameModelBlock, blockDescription, paramNames, paramValues);
    }

    public void createDialog() {
        // A panel is built only when no dialog exists yet, so reopening reuses the current one.
        if (getParamDialog() == null)
            createParamDialog(new BodySpringDamperBPP(this));
   }
    
    // Factory for "Body Spring and Damper"
    public static BlockDialogData create(double handle, String type, String nameModelBlock,
                                         String blockDescription,String[] paramNames, 
                                         String[] paramValues){
        return new BodySpringDamper(handle, type, nameModelBlock, blockDescription, 
                                     paramNames, paramValues);
    }
    
    public synchronized void pushDataToBlock() {
	super.pushDataToBlock();
    }
}
