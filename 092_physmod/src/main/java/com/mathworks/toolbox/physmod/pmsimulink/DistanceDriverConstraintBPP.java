package com.mathworks.toolbox.physmod.pmsimulink;

/**
 * The Driver Constraint Block BPP is designed to use DriverConstraint meta-data
 * for purpose of block parameter passing
 */

public class DistanceDriverConstraintBPP extends GenericDriverConstraintBPP {
	
    /**
     * This constructor does not call initialize(). The block constructor relies on the superclass
     * to set up the panel.
     */
    public DistanceDriverConstraintBPP()	{
        super();
    }
	public DistanceDriverConstraintBPP(BlockDialogData blk) {
		super(blk);
	}
}
