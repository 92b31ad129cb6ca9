package com.mathworks.toolbox.physmod.pmsimulink;

public class ParallelConstraint extends BlockDialogData  {

	/** Frames of connections. */
	private String[] fFrames = null;

	/** Data objects representing the neighboring blocks of the original block. */
	private BlockDialogData[] fNeighbors = null;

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
		// Falls back to two empty strings, so callers that read entries 0 (base) and 1 (follower)
		// never get null. An array passed to setFrames is kept as given and needs at least two
		// entries.
		if (fFrames == null)
			fFrames = new String[] { "", "" };
		return fFrames;
	}

	/**
	 * Public function to set neighbors
	 * @see getNeighbors
	 **/
	public void setNeighbors(Object[] neighbors) {
		// A null array throws here. Each element must be a BlockDialogData or the cast throws, and
		// the previous neighbours stay in place.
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
		// Returns an empty array rather than null, so callers can test the length directly.
		if (fNeighbors == null)
			fNeighbors = new BlockDialogData[0];
		return fNeighbors;
	}

    public ParallelConstraint(double handle, String type, String path, String label, String[] values, String[] visibility) {
        // use super class implementation
        super(handle, type, path, label, values, visibility);
    }

    /**
     * The panel is built only once, and later calls reuse it.
     */
    public void createDialog() {
        // if paramdialog is not already made
        if (getParamDialog() == null) {
            // make our new paramdialog from class
            // ParallelConstraintBPP
            createParamDialog(new ParallelConstraintBPP(this));
        }
    }


    public static BlockDialogData create(double handle, String type,
    		String path, String label, String[] values, String[] visibility) {

        BlockDialogData DO = new ParallelConstraint(handle, type, path, label, values, visibility);
        return DO;
    }

    public synchronized void pushDataToBlock() {
    	// Block data is pushed first, then the port tags are rebuilt from the stored NumSAPorts
    	// value.
    	super.pushDataToBlock();
        // set up the SA connection ports according to the NumSAPorts value
        try {
        	// A missing or non-numeric value throws and is caught below, so no tags are sent. A
        	// negative count gives an empty or negative-sized left array, which also throws.
        	int numPorts = Integer.parseInt( getPropertyValue("NumSAPorts").toString() );
        	// Any odd sensor port goes to the left, and each side gets one extra frame port. For
        	// example, 3 gives 3 left (__newl0, SA1, SA2) and 2 right (__newr0, SA1), while 0
        	// gives only the two frame ports.
        	int leftPorts = numPorts/2 + numPorts%2 + 1;
        	int rightPorts = numPorts/2 + 1;

        	String[] lconnports = new String[leftPorts];
        	lconnports[0] = "__newl0";	/* Add one extra port for the base frame */
        	for (int i = 1; i < leftPorts; i++) {
        		lconnports[i] = new StringBuffer().append("SA").append(i).toString();
        	}

        	String[] rconnports = new String[rightPorts];
        	rconnports[0] = "__newr0";	/* Add one extra port for the follower frame */
        	// Right-side names restart at SA1, so both sides share the same SA numbering.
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
        double handle = 12.112233;                                     // dummy value used for testing
        String type = "ParallelConstraint";                             // name of block type
        String label = "untitled/Parallel Driver";                           // label of specific block instance
        String[] xmlNames = { "BlockDescription", "NumSAPorts",
        		"Axis", "Csys"};
        String[] xmlValsNoParam = { "(Parallel Constraint description text.)", "0", "[1 2 3]", "Base"};
        String[] values;
        // Command-line values are used only when exactly four are given, one for each name above.
        if (args == null || args.length != xmlNames.length)
            values = xmlValsNoParam;
        else
            values = args;
        create(handle, type, label, "Awesome block", xmlNames, values);
    }

}
