package com.mathworks.toolbox.physmod.pmsimulink;

/**
 * PointCurveConstraint is a special class so that we can make the PointCurveConstraint block.
 */

public class PointCurveConstraint extends BlockDialogData {

	/**
	 * Neighbours and frames are kept per instance. getNeighbors and getFrames supply defaults when
	 * they are unset.
	 */
	private BlockDialogData[] fNeighbors = null;
	private String[] fFrames = null;

	/**
	 * Public function to set neighbors
	 * @see getNeighbors
	 **/
	public void setNeighbors(Object[] neighbors) {
		// A null array throws. Elements that are not BlockDialogData make the cast throw and leave
		// the old neighbours in place.
		int n = neighbors.length;
		BlockDialogData[] neighs = new BlockDialogData[n];
		for(int i = 0; i < n; i++)
			neighs[i] = (BlockDialogData) neighbors[i];
		fNeighbors = neighs;
	}

	/**
	 * Get the neighbors as an array of BlockDialogData objects. 
	 * Neighboring blocks indicates block connected to the original block by a line.
	 * @see setNeighbors
	 * @return Data objects representing the neighboring blocks of the original block.
	 */
	public BlockDialogData[] getNeighbors() {
		// Returns an empty array instead of null, so callers can check the length.
		if (fNeighbors == null)
			fNeighbors = new BlockDialogData[0];
		return fNeighbors;
	}

	/**
	 * Public function to set Frame strings
	 * @see getFrames
	 **/
	public void setFrames(String[] frames) {
		fFrames = frames;
	}	

	/**
	 * Get the frames as an array of strings. Frames have the form of: "port@block-name"
	 * @see setFrames
	 * @return Frames of connections.
	 */
	public String[] getFrames() {
		// Defaults to two empty strings, so base (0) and follower (1) can always be read. An array
		// from setFrames is kept as given.
		if (fFrames == null)
			fFrames = new String[] { "", "" };
		return fFrames;
	}

    public PointCurveConstraint(double handle, String type, String path, String label, String[] values, String[] visibility) {
        // use super class implementation
        super(handle, type, path, label, values, visibility);
    }

    /**
     * The panel is built once, and later calls reuse it.
     */
    public void createDialog() {
        // if paramdialog is not already made
        if (getParamDialog() == null) {
            // make our new paramdialog from class
            // PointCurveConstraintBPP
            createParamDialog(new PointCurveConstraintBPP(this));
        }
    }


    public static BlockDialogData create(double handle, String type,
    		String path, String label, String[] values, String[] visibility) {

        BlockDialogData DO = new PointCurveConstraint(handle, type, path, label, values, visibility);
        return DO;
    }

    public synchronized void pushDataToBlock() {
    	// Block data is pushed first, then the port tags are rebuilt from NumSAPorts.
    	super.pushDataToBlock();
        // set up the SA connection ports according to the NumSAPorts value
        try {
        	// A missing, non-numeric or negative value throws and is caught, so no tags are sent.
        	int numPorts = Integer.parseInt( getPropertyValue("NumSAPorts").toString() );
        	// Any odd sensor port goes left, and each side also gets one frame port. For example,
        	// 4 gives 3 left (__newl0, SA1, SA2) and 3 right (__newr0, SA1, SA2).
        	int leftPorts = numPorts/2 + numPorts%2 + 1;
        	int rightPorts = numPorts/2 + 1;

        	String[] lconnports = new String[leftPorts];
        	lconnports[0] = "__newl0";	/* Add one extra port for the base frame */
        	for (int i = 1; i < leftPorts; i++) {
        		lconnports[i] = new StringBuffer().append("SA").append(i).toString();
        	}

        	String[] rconnports = new String[rightPorts];
        	rconnports[0] = "__newr0";	/* Add one extra port for the follower frame */
        	for (int i = 1; i < rightPorts; i++) {
        		rconnports[i] = new StringBuffer().append("SA").append(i).toString();
        	}

        	PMMatlab.feval( "mech_support", new Object[] { "CleanSetParam", new Double(getHandle()),
        					"RConnTags", rconnports, "LConnTags", lconnports }, null);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }


    public static void main(String[] args) {
        double handle = 42.1312;                                     // dummy value used for testing
        String type = "PointCurveConstraint";                             // name of block type
        String label = "untitled/PointCurve Constraint";                           // label of specific block instance
        String[] xmlNames = { "BlockDescription", "Xbreaks", "Ybreaks", "Zbreaks",
        		"Units", "EndConditions", "CanExtrapolate", "NumSAPorts"};
        String[] xmlValsNoParam = { "(Point Curve Constraint description text.)", "[0.0  0.3  0.5  0.7]",
        		"[0.5  0.3  0.7  0.1]", "[2.0  2.1  2.2  2.3]", "m", "natural", "yes", "0"};
        String[] values;
        // Command-line values are used only when exactly eight are given, matching the names
        // above.
        if (args == null || args.length != xmlNames.length)
            values = xmlValsNoParam;
        else
            values = args;
        create(handle, type, label, "Awesome block", xmlNames, values);
    }

}
