/*
 * Holds dialog data for a joint block: its primitives, two frame names and neighbouring blocks,
 * with the primitive list mirrored into block properties. setPrimitives writes the Primitives and
 * PrimitiveProps properties and caches the array, while getPrimitives parses PrimitiveProps on
 * first use and returns a copy. pushDataToBlock, after the base push, derives left and right
 * connection tags from NumSAPorts and sends them to MATLAB. main builds a sample block and shows
 * its dialog.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.toolbox.physmod.pmdialog.BlockParamDialog;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;

public class JointBlock extends BlockDialogData {

    //CONSTANTS & DATAMEMBERS
    private JointPrimitive[] fPrimitives = null;
    private String[] fFrames = null;
    private BlockDialogData[] fNeighbors = null;


    public JointBlock(double handle, String path, String name, String type, 
	String[] propertyNames, String[] propertyValues) {

	super(handle,path,name,type,propertyNames,propertyValues);
    }

    public void createDialog() {
	// The dialog is built once; later calls do nothing while getParamDialog returns one.
	if (getParamDialog() == null) {
	    BlockParamPanel bpp = 
		new JointBlockBPP(this);
	    createParamDialog(bpp);
	}
    }

    public static BlockDialogData create(
	    double handle, 
	    String path, 
	    String name, 
	    String type, 
	    String[] propertyNames, 
	    String[] propertyValues) {
	return new JointBlock(handle,path,name,type,propertyNames,propertyValues);
    }

    /**
     * Joins each primitive's string with underscores and no trailing separator, so three
     * primitives give "a_b_c".
     */
    private static String makePrimString(JointPrimitive[] p) {
	StringBuffer sb = new StringBuffer(p.length*20);
	for (int i = 0; i < p.length; i++) {
	    sb.append(JointPrimitive.getPrimitiveString(p[i]));
	    if (i < p.length-1) {
	        sb.append("_");
	    }
	}
	return sb.toString();
    }

    private static String makeString(JointPrimitive[] p, String[] filters) {
	return JointPrimitive.toString(p,filters);
    }


    /**
     * Each element is cast, so a non-BlockDialogData entry throws ClassCastException and leaves
     * the old neighbours in place.
     */
    public void setNeighbors(Object[] neighbors) {
	BlockDialogData[] dat = new BlockDialogData[neighbors.length];
	for (int i = 0; i < neighbors.length; i++) {
	    dat[i] = (BlockDialogData)neighbors[i];
	}
	fNeighbors = dat;
    }
    
    public BlockDialogData[] getNeighbors() {
	// A null neighbour array is replaced by an empty one and cached.
	if (fNeighbors == null) {
	    fNeighbors = new BlockDialogData[0];
	}
	return fNeighbors;
    }

    public void setFrames(String[] frames) {
	fFrames = frames;
    }

    public String[] getFrames() {
	if (fFrames == null) {
	    // Unset frames default to two empty names, matching the two-frame pair main sets.
	    fFrames = new String[] {"",""};
	}
	return fFrames;
    }

    public void setPrimitives(JointPrimitive[] prims, String[] filters) {
	// A null prims clears both properties to "" and caches null, so the next getPrimitives parses
	// the empty PrimitiveProps.
	setPropertyValue("Primitives",(prims==null)?"":makePrimString(prims));
	setPropertyValue("PrimitiveProps",(prims==null)?"":makeString(prims,filters));
	fPrimitives = prims;
    }

    public JointPrimitive[] getPrimitives() {
	if (fPrimitives == null) {
	    String propstring = (String)getPropertyValue("PrimitiveProps");
            fPrimitives = JointPrimitive.fromString(propstring); 
	}
	// Returns a shallow copy, so callers can reorder or replace entries without touching the
	// cache, though the primitive objects are shared.
	JointPrimitive[] ret = new JointPrimitive[fPrimitives.length];
	System.arraycopy(fPrimitives,0,ret,0,fPrimitives.length);
	return ret;	
    }

    public synchronized void pushDataToBlock() {
    	  
	super.pushDataToBlock();
	try {
	    
	    int n = Integer.parseInt(getPropertyValue("NumSAPorts").toString());

	    // Left side gets the extra tag for odd counts: n=3 gives left=3 (__newl0, SA1, SA2) and
	    // right=2 (__newr0, SA1); n=0 gives one tag each. Any exception, including an unparsable
	    // NumSAPorts, is only printed.
	    int left = n/2+n%2+1;
	    int right = n/2+1;

	    String[] lefts = new String[left];
	    lefts[0] = "__newl0";
	    for (int i = 1; i < left; i++) {
		lefts[i] = "SA"+i;
	    }

	    String[] rights = new String[right];
	    rights[0] = "__newr0";
	    for (int i = 1; i < right; i++) {
		rights[i] = "SA"+i;
	    }

	    PMMatlab.feval("mech_support",new Object[] {
		"CleanSetParam",
		new Double(getHandle()),
		"RConnTags",
		rights,
		"LConnTags",
		lefts}, null);

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static void main (String[] args) {
	BlockDialogData bdif  = 
            JointBlock.create(
                1.0342,
                "Joint",
                "untitled/Revolute1",
		"Awesome block",
                new String[] {"NumSAPorts",
                              "CutJoint",
                              "ConnectOrder",
                              "BlockDescription",
                              "PrimitiveProps",},
                new String[] {"0",
                              "off",
                              "Follower,Predecessor",
                              "(Test Joint Block description text.)",
                              "{0!R1![0 0 0]!INERTIAL!0!deg!NaN!deg/s}",
                              }
                );
       
	((JointBlock)bdif).setFrames(new String[] {"CS1","CS2"});
	BlockParamPanel bpp = new  JointBlockBPP(bdif);
	BlockParamDialog bpd = new BlockParamDialog(bdif.getName(), bpp);
	bpd.pack();
	bpd.show();

    }
}
