/*
 * Holds a gear constraint's frame names and neighbouring blocks alongside its block data, and
 * after each push rewrites the left and right connection tags from the NumSAPorts count. The frame
 * and neighbour getters create defaults lazily, so they never return null.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class GearConstraint extends BlockDialogData {
	
    private String[] fFrames = null;
    private BlockDialogData[] fNeighbors = null;

	public void setFrames(String[] stuff) {
	    fFrames = stuff;
	}
	
	public String[] getFrames() {
	    // An unset value, including one cleared by setFrames(null), is replaced by a fresh pair of
	    // empty names.
	    if (fFrames == null)
	        fFrames = new String[] {"", ""}; 
	    return fFrames;
	}
	
	/**
	 * Each element is cast, so an element that is not block data throws ClassCastException before
	 * the field is assigned, leaving the stored neighbours unchanged.
	 */
	public void setNeighbors(Object[] stuff) {
	    int n = stuff.length;
	    BlockDialogData[] bdds = new BlockDialogData[n];
	    	    
	    for (int c = 0; c < n; c++)
	        bdds[c] = (BlockDialogData) stuff[c];
	    fNeighbors = bdds;
	}
	
	public BlockDialogData[] getNeighbors() {
	    if (fNeighbors == null) {
	        fNeighbors = new BlockDialogData[0];
	    }
	    return fNeighbors;
	}

	public GearConstraint(double ver, String blockType, String prettyName,
			String blockDescription, String[] keys, String[] vals) {
		super(ver, blockType, prettyName, blockDescription, keys, vals);
	}

	public void createDialog() {
		if (getParamDialog() == null)
			this.createParamDialog(new GearConstraintBPP(this));
	}
	
	public static BlockDialogData create(double ver, String blockName, String prettyName,
			String blockDescription, String[] keys, String[] vals) {
		return new GearConstraint(ver, blockName, prettyName, blockDescription,
				keys, vals);
	}
	
	// push data to block
    public synchronized void pushDataToBlock() {
        // The base push runs first; a failure while building the tags is only printed and does not
        // undo it.
        super.pushDataToBlock();
        // update the left and right connection port tags
        try {
            int np = Integer.parseInt(getPropertyValue("NumSAPorts").toString());
            // The left side gets the extra port when the count is odd. Example: np = 3 gives nLeft
            // = 1 + 1 + 1 = 3 (__newl0, SA1, SA2) and nRight = 1 + 1 = 2 (__newr0, SA1); np = 0
            // gives one tag per side.
            int nLeft = np/2 + np%2 + 1;
            int nRight = np/2 + 1;
            String[] leftNames = new String[nLeft];
            leftNames[0] = "__newl0";
            for (int c = 1; c < nLeft; c++)
                leftNames[c] = new StringBuffer("SA").append(c).toString();
            String[] rightNames = new String[nRight];
            rightNames[0] = "__newr0";
            for (int c = 1; c < nRight; c++)
                rightNames[c] = new StringBuffer("SA").append(c).toString();
            PMMatlab.feval("mech_support", new Object[] {"CleanSetParam", 
                    new Double(getHandle()), "RConnTags", rightNames, 
                    "LConnTags", leftNames }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	public static void main(String[] args) {
		double ver = 12.112233;
       	String prettyName = "untitled/Parallel Driver";
       	String[] keys = { "BlockDescription", "NumSAPorts", "BaseRadius", "BaseRadiusUnits", "FollowerRadius", "FollowerRadiusUnits" };
       	String[] vals;
       	// Arguments replace the defaults only when there are exactly six, one per key.
       	if (null != args && args.length == keys.length)
       	    vals = args;
       	else
	        vals = new String[] {
	            "(Gear Constraint description text.)",
	            "0", "pi", "m", "sqrt(2)", "cm" };
        create(ver, "GearConstraint", prettyName, "Awesome block", keys, vals );
	}
	
}
