/*
 * Holds a reference-frame block's dialog data and builds its parameter dialog on demand. The
 * static create factory and the test main build it from parallel property-name and property-value
 * arrays.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class ReferenceFrameBlock extends BlockDialogData
{
    // Constructor method for ReferenceFrame block
    public ReferenceFrameBlock(double version, String blockType,
                               String blockName, String blockDesc,
                               String []propNames, String []propValues)
    {
        super(version, blockType, blockName, blockDesc, propNames, propValues);
    }

    // Create the dialog for the ReferenceFrame block
    public void createDialog()
    {
        // The null check means only the first call builds a ReferenceFrameBlockBPP panel for this
        // block. Later calls keep the existing dialog.
        if(getParamDialog() == null)
        {
            createParamDialog(new ReferenceFrameBlockBPP(this));
        }
    }

    /**
     * Factory returns the base BlockDialogData type, so callers need not know the concrete block
     * class.
     */
    public static BlockDialogData create(double version, String blockType,
                                         String blockName, String blockDesc,
                                         String []propNames, String []propValues)
    {
        return new ReferenceFrameBlock(version, blockType, blockName, blockDesc,
                                       propNames, propValues);
    }

    /**
     * Builds one block with six sample properties paired by index, e.g. "Gravity" with "[0 0
     * -9.81]". It discards the result and does not call createDialog itself.
     */
    public static void  main(String[] arg)
    {
        ReferenceFrameBlock.create(3.0007, "ReferenceFrame", "Inertial Frame",
                                   "Awesome block",
                                   new String[] { "FrameType",
                                                  "Gravity",
                                                  "GravityUnits",
                                                  "CoordPosition",
                                                  "CoordPositionUnits",
                                                  "BlockDescription" },
                                   new String[] { "INERTIAL",
                                                  "[0 0 -9.81]",
                                                  "m/s^2",
                                                  "[0 0 0]",
                                                  "m",
                                                  "(Test Reference Frame Block description text.)" });
    }
}
