/*
 * Holds the parameter data of an angle driver constraint block and attaches a single
 * AngleDriverConstraintBPP dialog panel to it on request. The constructor passes everything to the
 * superclass. create is a factory that returns the object typed as BlockDialogData. main builds
 * one instance from command-line values or from defaults.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

// Block data for the angle driver constraint block
//
public class AngleDriverConstraint extends GenericDriverConstraint {
    public AngleDriverConstraint(double handle, String type, String nameModelBlock,
                                 String blockDescription, String[] paramNames, 
                                 String[] paramValues){
        super(handle, type, nameModelBlock, blockDescription, paramNames, paramValues);  	
    }

    public void createDialog() {
        // Because of the null check, repeated calls reuse the existing dialog; a new panel is
        // built only after the dialog has been deleted.
        if (getParamDialog() == null)
            createParamDialog(new AngleDriverConstraintBPP(this));
    }
    
    // Factory for "AngleDriverConstraint"
    public static BlockDialogData create(double handle, String type, String nameModelBlock,
                                         String blockDescription,String[] paramNames, 
                                         String[] paramValues){
        return new AngleDriverConstraint(handle, type, nameModelBlock, blockDescription, 
                                     paramNames, paramValues);
    }
    public static void main(String args[]) {
    	double handle = 12.33123;
        String nameModelBlock = "untitled/Angle Driver";
        String[] paramNames = { "BlockDescription", "NumSAPorts", "LeftAxis",
				"LeftCsys", "RightAxis", "RightCsys" }, paramValues;

        // Arguments replace the defaults only when there is exactly one per parameter name, so the
        // name and value arrays always have equal length.
        if(args != null && args.length == paramNames.length) {
        	paramValues = args;
        }
        else {
            paramValues = new String[]{"(Angle Driver Constraint description text.)", 
    						"1", "[0 1 0]", "WORLD", "[1 0 0]", "'Right' Block"};
        }
        create(handle, "AngleDriverConstraint",
                                 nameModelBlock, "Awesome block", paramNames, paramValues);
    }
}
