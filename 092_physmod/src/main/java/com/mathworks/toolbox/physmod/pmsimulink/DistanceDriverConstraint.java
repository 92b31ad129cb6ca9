/*
 * Block data for a distance driver constraint that inherits the generic driver constraint behavior
 * and supplies only its own parameter panel; the static create is the factory, and main builds a
 * sample instance.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class DistanceDriverConstraint extends GenericDriverConstraint {

	public DistanceDriverConstraint(double ver, String blockType, String prettyName,
			String blockDescription, String[] keys, String[] vals) {
		super(ver, blockType, prettyName, blockDescription, keys, vals);
	}

	/**
	 * Creates the panel at most once; later calls keep the existing dialog.
	 */
	public void createDialog() {
		if (getParamDialog() == null)
			this.createParamDialog(new DistanceDriverConstraintBPP(this));
	}
			
	public static BlockDialogData create(double ver,  String blockType, 
	        String prettyName, String blockDescription, 
	        String[] keys, String[] vals)
	{
		return new DistanceDriverConstraint(ver, blockType, prettyName, 
			blockDescription, keys, vals);
	}
	
	public static void main( String[] args) {
		double ver = 12.33121;
       	String prettyName = "untitled/Distance Driver";
       	String[] keys = { "BlockDescription", "NumSAPorts"},
       	                vals;
       	// Command-line arguments replace the defaults only when there is exactly one per key, that
       	// is two.
       	if (null != args && args.length == keys.length)
       	    vals = args;
       	else
           vals = new String[] {
               "(Distance Driver Constraint description text.)",
               "0" };
        create(ver, "DistanceDriverConstraint", prettyName, 
            "Awesome block", keys, vals );
	}
}
