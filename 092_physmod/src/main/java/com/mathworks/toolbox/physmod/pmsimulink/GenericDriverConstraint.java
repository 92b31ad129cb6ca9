package com.mathworks.toolbox.physmod.pmsimulink;

/**
 * Block data that also carries the two connected frame names and neighbor blocks, both supplied
 * through setters.
 */
public class GenericDriverConstraint extends BlockDialogData {

    private String[] fFrames = null;
    private BlockDialogData[] fNeighbors = null;

    public GenericDriverConstraint(double handle, String name, String blockType,
				      String blockDescription, String[] props, String[] vals) {
        super(handle, name, blockType, blockDescription, props, vals);
    }

    public void setFrames(String[] frames)
    {
        fFrames = frames;
    }

    public String[] getFrames()
    {
        // Before setFrames is called, this returns two empty names, so callers can index [0] and
        // [1] without failing.
        if(fFrames == null)
        {
            fFrames = new String[2];
            fFrames[0] = "";
            fFrames[1] = "";
        }
    
        return fFrames;
    }

    /**
     * Each element must be a BlockDialogData, or the cast throws ClassCastException.
     */
    public void setNeighbors(Object[] neighbors)
    {
        int i = 0;
        BlockDialogData[] newNeighbors = new BlockDialogData[neighbors.length];
        for(i = 0; i < neighbors.length; i++)
        {
            newNeighbors[i] = (BlockDialogData)neighbors[i];
        }
        fNeighbors = newNeighbors;
    }

    public BlockDialogData[] getNeighbors()
    {
        if(fNeighbors == null)
        {
            // Unset neighbors read as an empty array, never null.
            fNeighbors = new BlockDialogData[0];
        }
    
        return fNeighbors;
    }


    public synchronized void pushDataToBlock()
    {
        // Properties are pushed before the port tags are rebuilt, so a failure below leaves them
        // already pushed.
        super.pushDataToBlock();
		// The left side gets the extra port when the count is odd. For NumSAPorts 3, left is
		// {"__newl0","SA1","SA2"} and right is {"__newr0","SA1"}. A parse or MATLAB failure is
		// printed and swallowed.
		try {
		// Determine number of sensor ports selected
            int x = Integer.parseInt(getPropertyValue("NumSAPorts").toString());
	    
		// Create arrays for left and right connection ports and set the first element
            String[] tag1 = new String [x / 2 + x % 2 + 1];
            tag1[0] = "__newl0";
		
		// For each tag beyond the first element...
            for (int i = 1; i < tag1.length; i++)
			tag1[i] = "SA" + i;
				
				
            String[] tag2 = new String [x / 2 + 1];
            tag2[0] = "__newr0";
            for (int i = 1; i < tag2.length; i++)
			tag2[i] = "SA" + i;

		// Cleanup and set new parameter array in simulink block using tag arrays
		    Object[] ropts = {"CleanSetParam", new Double(getHandle()), "RConnTags", tag2, "LConnTags", tag1};
            PMMatlab.feval("mech_support", ropts, null);
        
		} catch(Exception e) {
			e.printStackTrace();
		}
    
    }
}

/*
        Local Variables: ***
        mode: java ***
        c-indent-level: 4 ***
        c-continued-statement-offset: 4 ***
        c-brace-offset: -4 ***
        c-brace-imaginary-offset: 0 ***
        c-argdecl-indent: 4 ***
        c-label-offset: -4 ***
        End: ***
*/
