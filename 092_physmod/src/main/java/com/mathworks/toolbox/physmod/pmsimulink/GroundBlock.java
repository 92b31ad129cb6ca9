/*
 * Holds a ground block's dialog data and opens its parameter panel, a GroundBlockBPP, on demand.
 * The static create method is the factory that builds it from a block handle, names and parallel
 * parameter-name and parameter-value arrays.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class GroundBlock extends BlockDialogData {

    public GroundBlock(double blockHandle, String blockName,
				      String blockPath, String blockDescription,
				      String[] paramNames, String[] paramValues)
    {
        super(blockHandle, blockName, blockPath, blockDescription,
              paramNames, paramValues);
    }
    
    public void createDialog()
    {
        // The panel is built only on the first call; later calls leave the existing dialog as it
        // is.
        if( getParamDialog() == null)
        {
            createParamDialog(new GroundBlockBPP(this));
        }
    }

    // Factory method that makes this block
    public static BlockDialogData create(double handle, String name, String type,
                        String description, String[] paramNames, String[] paramVals)
    {
        return new GroundBlock(handle, name, type, description, paramNames, paramVals);
    }


    // For interactive testing
    public static void main(String[] args) {
        // props and vals pair up by index; the block is created, but no dialog is opened.
        String[] props = {"Gravity",       "GravityUnits",        "CoordPosition",      "CoordPositionUnits",     "BlockDescription"};
        String [] vals = {"[0 0 -9.81]",   "m/s^2",               "[0 0 0]",            "m",                      "(Test Ground Block description text.)"};
        GroundBlock blk =
        (GroundBlock)create(3.4447, "Ground", "untitled/Ground", "Awesome block", props, vals);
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
