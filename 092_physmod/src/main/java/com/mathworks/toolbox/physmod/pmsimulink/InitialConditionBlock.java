package com.mathworks.toolbox.physmod.pmsimulink;

/**
 * Actuator block holding initial-condition settings for up to NUM_PRIMITIVES joint primitives. On
 * the block they are kept as one string property.
 */
public class InitialConditionBlock extends MechanicalActuatorBlock
{
    static private final boolean debug = false;

    static private final int NUM_PRIMITIVES    = 7;
 
    final private String pSETTINGS              = "InitialConditions";

    /**
     * The constructor fills every slot, so no entry is null before the first read.
     */
    private PrimitiveState[] primitive          = new PrimitiveState[NUM_PRIMITIVES];
    private int numDisplayedPrimitives;
    private boolean blockConnected = false;


    /*
      **************
      * Constructors
      **************
     */
    public InitialConditionBlock(double blockHandle, String blockName,
				      String blockPath, String blockDescription,
				      String[] paramNames, String[] paramValues)
    {
        super(blockHandle, blockName, blockPath, blockDescription,
              paramNames, paramValues);
	
        for (int i=0; i < NUM_PRIMITIVES; i++)
        {
            primitive[i] = new PrimitiveState();
        }
    }

    public int
        getNumDisplayedPrimitives()
    {
        return (numDisplayedPrimitives);
    }

    public int
        getNumPrimitives()
    {
        return (NUM_PRIMITIVES);
    }

    /**
     * i must be a valid index into the current primitive array.
     */
    public PrimitiveState
        getPrimitive(int i)
    {
        return (primitive[i]);
    }

    public void
        setPrimitives(PrimitiveState p[])
    {
        primitive = p;
    }

    public boolean
        isBlockConnected()
    {
	return(blockConnected);
    }

    /*
      **************
      * createDialog
      **************
      
      This method calls the InitialConditionPanel constructor for 
      the first time (new panel object) or calls updateDialog 
      on subsequent calls.
    */
    
    public void 
        createDialog()
    {
        // Later calls refresh the existing panel instead of building a new one.
        if(getParamDialog() == null)
        {
            // updateConnectedPrimitives has the important side effects which 
	    // set up to display the panel
            updateConnectedPrimitives();
            createParamDialog(new InitialConditionPanel(this));
        }
        else
        {
            updateDialog();
        }
    }

    /*
      ************
      * updateDialog
      ************

        This method calls the updatePanelContents of the 
	InitialConditionPanel.
    */
    public void 
        updateDialog()
    {
        if (getParamDialog() != null)
        {
            updateConnectedPrimitives();
            ((InitialConditionPanel)
             getParamPanel()).updatePanelContents();
        }
    }


    /*
      ************************
      * updateConnectedPrimitives
      ************************

      1) Obtain the possible primitives from the connected joint block,
      and record in blockConnected whether one is connected.

      2) Match the primitive states against them

      3) Push the primitive state array to the block

    */
    public void
        updateConnectedPrimitives()
    {
        // When no joint is connected, all NUM_PRIMITIVES entries are shown.
        numDisplayedPrimitives = NUM_PRIMITIVES;

        // Replaces the in-memory array with the state stored on the block, so unpushed edits are
        // discarded.
        primitive = readPrimitiveData();

        // now do primitive names match up?
	blockConnected = false;
	JointPrimitive prim[]=null;
	JointBlock j;

        Object obj = getPossiblePrimitives();
	
        // instanceof is already false for null.
        if ( (obj != null) && (obj instanceof JointBlock) )
	{
	    j = (JointBlock)obj;
	    prim = j.getPrimitives();

            if ( (prim != null) && (prim.length > 0) )
            {
                blockConnected = true;
                
                numDisplayedPrimitives = prim.length;
        
                // Clamped to NUM_PRIMITIVES. For example, a joint listing 9 primitives shows 7.
                if (numDisplayedPrimitives > NUM_PRIMITIVES)
                    numDisplayedPrimitives = NUM_PRIMITIVES;
            }
	}
	else
	{
	    // Placeholder only. checkPrimitiveNames does not index prim when blockConnected is false.
	    prim = new JointPrimitive[1];
	}


	// Every update ends by writing back to the block, even when nothing changed.
	checkPrimitiveNames(prim);
        
        // Push new primitive settings to the block
        pushPrimitives();
    }
    

    /**
     * Called on a List of *possible* primitives to match names
     * with the existing primitive setting.
     */
    private void checkPrimitiveNames(JointPrimitive[] prim)
    {
	String pn;
        boolean found;

	 
	// Names are matched case-insensitively, and a match records its index in the joint's list. For
	// example, stored "R1" against {"P1","R1"} gets location 1. Unmatched entries are hidden and
	// reset to DEF_CHK.
	if (blockConnected)
	{
	    for (int i=0; i < NUM_PRIMITIVES; i++)
	    {
	       pn = primitive[i].getName();
               found = false;

	      
                for (int j=0; j<numDisplayedPrimitives; j++)
                {		         
                    // Only the first numDisplayedPrimitives entries of prim are compared.
                    if (prim[j].getName().equalsIgnoreCase(pn))
                    {
                        found = true;
                        primitive[i].setLocation(j);
                        
                        break;
                    }

                }	  
	      
		
                primitive[i].setVisible(found);	       

                if (!found)       
                    primitive[i].setActive(PrimitiveState.DEF_CHK);          	        
	        
            }
        
	}
	else
	{
	    // Unconnected: every entry is shown at its own position.
	    for (int i=0; i < NUM_PRIMITIVES ; i++)
	    {
	    
		primitive[i].setVisible(true);
                primitive[i].setLocation(i);
	    }

	}

    }

    /*
      ****************
      * readPrimitiveData
      ****************
    */
    private PrimitiveState[] readPrimitiveData()
    {
        return getPrimitiveStateArray();
    }



    /**
     * Return an array of primitive states corresponding to a compact string
     * form of primitiveStates which are on the block.
     */
    private PrimitiveState[] getPrimitiveStateArray()
    {
        // Callers index the result up to NUM_PRIMITIVES-1, so the parsed array needs at least that
        // many entries.
        return PrimitiveState.fromString( (String)getPropertyValue(pSETTINGS) );
    }

    

    /**
     * Take the current primitive array and send it to the block.
     */    
    public void pushPrimitives()
    {
        // The whole array is serialized into one property and then pushed.
        setPropertyValue( pSETTINGS, PrimitiveState.toString(primitive) );
        pushDataToBlock();
    }





    /*
      *********
      * Helpers
      *********
     */
    public boolean 
        isPrismatic(String pn)
    {
        // pn must be non-empty, because charAt(0) throws StringIndexOutOfBoundsException on "".
        return (pn.charAt(0) == 'P');
    }

    public boolean 
        isRevolute(String pn)
    {
        // pn must be non-empty, for the same reason.
        return (pn.charAt(0) == 'R');
    }


    public static BlockDialogData create(double blockHandle,
					 String blockName,
					 String blockPath,
					 String blockDescription,
					 String[] paramNames,
					 String[] paramValues)
    {
        return new InitialConditionBlock(blockHandle, blockName,
					 blockPath, blockDescription,
					 paramNames, paramValues);
    }

    public static void main(String[] args)
    {
		String[] name;
		String[] value;
		
		name = new String[11];
		value = new String[11];
		
		name[0] = "ActuationStyle";
		value[0] = "Motion";
		name[1] = "Angle";
		value[1] = "0.0";
		name[2] = "CoordPosition";
		value[2] = "0.0";
		name[3] = "AngleUnits";
		value[3] = "deg";
		name[4] = "ArcVelocityUnits";
		value[4] = "deg/s";
		name[5] = "CoordPositionUnits";
		value[5] = "in";
		name[6] = "VelocityUnits";
		value[6] = "ft/s";
		name[7] = "UseVelocity";
		value[7] = "yes";
		name[8] = "UsePosition";
		value[8] = "yes";
		name[9] = "PosiblePrimitives";
		value[9] = "R1";
		name[10] = "BlockDescription";
		value[10] = "(Test description for initial condition actuator block. This block only influences the simulaiton at time t=0-)";
		
		InitialConditionBlock lb = (InitialConditionBlock)create(61.2153, "InitialCondition", "untitled/Initial Condition", "Awesome block", name, value);
		lb.setWhoYouAreToday("Joint");
    }

}
