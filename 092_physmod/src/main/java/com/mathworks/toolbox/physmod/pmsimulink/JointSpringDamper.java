package com.mathworks.toolbox.physmod.pmsimulink;

/**
 * Interface between UDD classes and the Back Panel Painter
 *
 */
public class JointSpringDamper extends MechanicalActuatorBlock
{
    // debug flag
    private final static boolean debug = false;

    private static final int NUM_PRIMITIVES = 7;
    private final String pSETTINGS = "JFEParameters";

    /**
     * Size matches NUM_PRIMITIVES; the constructor fills every slot.
     */
    private JointSpringDamperState[] jfeprimitive = new JointSpringDamperState[7];
    private int numDisplayedPrimitives;
    private boolean blockConnected = false;

    /**
     * Constructor.
     *
     * @param blockid Unique ID of Simulink block
     * @param blockName Name of Simulink block
     * @param versionStr Version string
     * @param valueStr String value expression for the variable
     * @param paramname Parameter names
     * @param paramval Parameter values
     */
    public JointSpringDamper(double blockid,
                             String blockName,
                             String versionStr,
                             String valueStr,
                             String[] paramname,
                             String[]paramval)
    {
        super(blockid,blockName,versionStr,valueStr,paramname, paramval);

        for(int i = 0; i < NUM_PRIMITIVES; ++i)
            jfeprimitive[i] = new JointSpringDamperState();
    }

    public int getNumDisplayedPrimitives()
    {
        return numDisplayedPrimitives;
    }

    public int getNumPrimitives()
    {
        return NUM_PRIMITIVES;
    }

    public JointSpringDamperState getJFEPrimitive(int index)
    {
        return(jfeprimitive[index]);
    }

    public void setPrimitives(JointSpringDamperState[] primitive)
    {
        // Stores the given array itself. The next updateConnectedPrimitives replaces it with
        // states read from the block.
        jfeprimitive = primitive;
    }

    public boolean isBlockConnected()
    {
        return blockConnected;
    }

    /**
     * Creates the parameter dialog, or updates it if it already exists.
     */
    public void createDialog()
    {
        if(getParamDialog() == null){
            updateConnectedPrimitives();
            createParamDialog(new JointSpringDamperBPP(this));
        } else
            updateDialog();
    }

    /**
     * Update dialog box 
     */
    public void updateDialog()
    {
        if(getParamDialog() != null){
            updateConnectedPrimitives();
            ((JointSpringDamperBPP) getParamPanel()).updatePanelContents();
        }    

    } // updateDialog

    /**
     * Get primitive information from Joint Block. If a Joint Block is not found, a
     * one-element Joint Primitive array is used and all states are shown.
     */
    public void updateConnectedPrimitives(){
        // Start as unconnected with all seven states shown. These are overwritten only when a
        // joint block with at least one primitive is found.
        numDisplayedPrimitives = NUM_PRIMITIVES;
        // Replaces the in-memory states with those parsed from the JFEParameters property, so
        // edits that were never pushed are discarded.
        jfeprimitive = readJFEPrimitiveData();
        blockConnected = false;

        JointPrimitive[] jointPrims = null;
        BlockDialogData possiblePrim = getPossiblePrimitives();
        if((possiblePrim != null) && (possiblePrim instanceof JointBlock)){
            jointPrims = ((JointBlock)possiblePrim).getPrimitives();
            if((jointPrims != null) && (jointPrims.length > 0)){
                blockConnected = true;
                numDisplayedPrimitives = jointPrims.length;
                // Capped because the state array and table rows only hold NUM_PRIMITIVES entries.
                if(numDisplayedPrimitives > NUM_PRIMITIVES)
                    numDisplayedPrimitives = NUM_PRIMITIVES;
            }
        } else
            jointPrims = new JointPrimitive[1];

        // When unconnected, jointPrims holds nulls or is null, but checkPrimitiveNames does not
        // read it in that case.
        checkPrimitiveNames(jointPrims);
        // Visibility and locations are written back to the block right away, even when the dialog
        // is only being opened.
        pushJFEPrimitives();
    }

    /**
     * Get primitive information from Joint Block. Goes through JointPrimitive[] of joint
     * attached to JointForceElementBlock and compares names with jfeprimitive names. If
     * match, setVisible = true, set jfeprimitive location to index position of joint
     * primitive.
     */
    private void checkPrimitiveNames(JointPrimitive[] jointPrims){
        if(blockConnected){

            // Each stored state is matched by name, ignoring case, against the displayed joint
            // primitives, and the match index becomes its table row. Example: joint primitives R1,
            // P1 give a state named "p1" location 1.
            for(int i = 0; i < NUM_PRIMITIVES; ++i){
                String jfeName = jfeprimitive[i].getName();
                boolean equalsNames = false;

                for(int j = 0; j < numDisplayedPrimitives; ++j){
                    if(jointPrims[j].getName().equalsIgnoreCase(jfeName)){
                        jfeprimitive[i].setLocation(j);
                        equalsNames = true;
						break;
                    }
                }

                jfeprimitive[i].setVisible(equalsNames);
                // Unmatched states are hidden and their active flag is reset to
                // PrimitiveState.DEF_CHK.
                if(!equalsNames)
                    jfeprimitive[i].setActive(PrimitiveState.DEF_CHK);
            }
        } else {
            // Without a joint, every state is shown in its array order.
            for(int i = 0; i < NUM_PRIMITIVES; ++i){
                jfeprimitive[i].setVisible(true);
                jfeprimitive[i].setLocation(i);
            }
        }
    }

    /**
     * Reads the spring-damper states from the block's parameter string.
     */
    private JointSpringDamperState[] readJFEPrimitiveData()
    {
        JointSpringDamperState[] result = getJointSpringDamperStateArray();

        return result;
    }


    private JointSpringDamperState[] getJointSpringDamperStateArray()
    {
        return JointSpringDamperState.fromString((String)getPropertyValue(pSETTINGS));
    }

    /**
     * Write the spring-damper states into the block.
     */
    public void pushJFEPrimitives(){
        setPropertyValue(pSETTINGS, JointSpringDamperState.toString(jfeprimitive));
        pushDataToBlock();
    }

    public boolean isPrismatic(String name)
    {
        // Only the first character decides, and case matters: "P1" is prismatic, "p1" is not. An
        // empty name throws.
        return ((name.charAt(0) == 'P') ? true : false);
    }
    
    public boolean isRevolute(String name)
    {
        return ((name.charAt(0) == 'R') ? true : false);
    }

    public static BlockDialogData create(double blockid,
                                         String blockName,
                                         String versionStr,
                                         String valueStr,
                                         String[] paramName,
                                         String[] paramValue)
    {
        return (BlockDialogData)new JointSpringDamper(blockid,blockName, versionStr, valueStr,paramName,paramValue);
    }

    //======================================================================
    // Unittest main
    //======================================================================

    public static void main(String args[])
    {

        // Builds a block from sample parameters; nothing is checked.
        double blockid = 61.2153;
        String blockName = "JointSpringDamper";
        String versionStr = "untitled/Joint Force Element";
        String valueStr = "Awesome block";
        String[] paramname = {"ActuationStyle","Angle","CoordPosition","AngleUnits","ArcVelocityUnits",
                              "CoordPositionUnits","VelocityUnits","UseVelocity","UsePosition","PosiblePrimitives",
                              "BlockDescription"};

        String[] paramval = {"Motion","0.0","0.0","deg","deg/s","in","ft/s","yes","yes","R1",
                             "(Test description for initial condition actuator block. This block only influences the simulaiton at time t=0-)"};

        JointSpringDamper test = (JointSpringDamper)JointSpringDamper.create(blockid,blockName,versionStr, valueStr,paramname,paramval);
        test.setWhoYouAreToday("Joint");
    }
}
