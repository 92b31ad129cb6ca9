/*
 * Holds the dialog data for one block whose parameter panel is ConstantVelocityConstraintBPP, plus
 * two pieces of state the panel reads: the two frame names and the neighbouring blocks' dialog
 * data. createDialog builds the panel at most once. pushDataToBlock first hands the properties to
 * the base class, then rebuilds the left and right connector tag lists from NumSAPorts and sends
 * them through mech_support.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class ConstantVelocityConstraint extends BlockDialogData {

    private String[] fFrames   = null;
    private BlockDialogData[] fNeighbors = null;

    public void setFrames(String[] frames){
        fFrames = frames;
    }
    /**
     * Lazily fills in two empty strings, so the panel can index [0] and [1] without a null check;
     * an array of another length passed to setFrames is returned as given.
     */
    public String[] getFrames(){
        if(null==fFrames){
            fFrames = new String[]{"",""};
        }
        return fFrames;
    }

    /**
     * Copies the list into a typed array; list must not be null, and an element that is not a
     * BlockDialogData throws ClassCastException part-way, leaving the previous neighbors in place.
     */
    public void setNeighbors(Object[] list){
        int n = list.length;
        BlockDialogData[] nodes = new BlockDialogData[n];
        for(int i= 0; i < n; i++){
            nodes[i] = (BlockDialogData)list[i];
        }
        fNeighbors = nodes;
    }
    /**
     * Returns an empty array rather than null until setNeighbors is called.
     */
    public BlockDialogData[] getNeighbors(){
        if(null == fNeighbors){
            fNeighbors = new BlockDialogData[0];
        }
        return fNeighbors;
    }

    public ConstantVelocityConstraint(double handle,
                          String name,
                          String group,
                          String description,
                          String[] variableNames,
                          String[] values) {

        super(handle, name, group, description, variableNames, values);
    }

    public void createDialog() {
        // Reopening the dialog reuses the panel already built.
        if (getParamDialog() == null){
            createParamDialog(new ConstantVelocityConstraintBPP(this));
        }
    }

    public static BlockDialogData create(double handle,
                          String name,
                          String group,
                          String description,
                          String[] variableNames,
                          String[] values)
    {
        return new ConstantVelocityConstraint(handle, name, group, description,
                              variableNames, values);
    }

    public synchronized void pushDataToBlock() {
        super.pushDataToBlock();
        try{
            //get the number of sensor/actuator ports from the dialog
            int numberOfSAPorts = Integer.parseInt(getPropertyValue("NumSAPorts").toString());
            // ports are split between the two sides; the left side takes the odd one
            int numLSideTags = ((numberOfSAPorts/2) + (numberOfSAPorts%2) + 1);
            // Example: NumSAPorts 3 gives 3/2+3%2+1 = 3 left tags ("__newl0", "SA1", "SA2") and
            // 3/2+1 = 2 right tags ("__newr0", "SA1"); with 0 each side keeps only its first tag.
            int numRSideTags = ((numberOfSAPorts/2) + 1);
            String[] lConnTags = new String[numLSideTags];
            lConnTags[0] = "__newl0";
            // Tags after the first are numbered from SA1 on both sides, so the two lists share
            // their SA names.
            for(int i=1;i < numLSideTags ;i++){
                lConnTags[i] = new StringBuffer().append("SA").append(i).toString();
            }
            String[] rConnTags = new String[numRSideTags];
            rConnTags[0] = "__newr0";
            for(int i=1;i < numRSideTags ;i++){
                rConnTags[i] = new StringBuffer().append("SA").append(i).toString();
            }
            //update connector tags
            PMMatlab.feval("mech_support",new Object[]{"CleanSetParam", new Double(this.getHandle()), "RConnTags", rConnTags, "LConnTags", lConnTags},null);
            
            
        }catch(Exception e){
            // A non-numeric or missing NumSAPorts, or a failing feval, is only printed; the base
            // push above has already run, so the properties are stored while the tags stay as they
            // were.
            e.printStackTrace();
        }
    }

    public static void main(String[] args){
        double handle = 12.112233;
        String name = "ConstantVelocityConstraint";
        String group = "untitled/Parallel Driver";
        String[] variableNames = new String[]{"BlockDescription",
                                      "NumSAPorts",
                                      "Coef_V_Base",
                                      "Coef_Omega_Base",
                                      "Coef_V_Follower",
                                      "Coef_Omega_Follower"};
        String[] values = null;
        // Command-line arguments replace the sample values only when there is exactly one per
        // variable name; otherwise the six defaults are used.
        if(args == null || args.length != variableNames.length){
            values = new String[]{"(Constant Velocity Constraint description text.)",
                                  "0",
                                  "[1 2 3]",
                                  "[2 3 4]",
                                  "[1.1 2.1 3.1]",
                                  "[2.2 3.2 4.2]"};
        }else {
            values = args;
        }
        create(handle, name, group, "Awesome block", variableNames, values);
    }
}
