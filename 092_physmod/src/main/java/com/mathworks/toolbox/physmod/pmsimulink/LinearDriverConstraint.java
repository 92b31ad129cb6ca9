/*
 * Block data for a linear driver constraint mask, which passes every constructor argument
 * unchanged to GenericDriverConstraint. It adds a factory that returns the new object typed as
 * BlockDialogData, and a dialog hook that builds a LinearDriverConstraintBPP panel for it. The
 * dialog is created once and reused on later calls. main builds one sample instance from fixed
 * names, using either the command-line arguments or built-in fallback values.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class LinearDriverConstraint extends GenericDriverConstraint {

    /**
     * Constructor
     */
    public LinearDriverConstraint(double handle,
                                   String blockName,
                                   String maskType,
                                   String maskDescription,
                                   String[] names,
                                   String[] values) {

        super(handle, blockName, maskType, maskDescription, names, values);

    } // CTOR

    /**
     * Create the model parameter dialog for a LinearDriverConstraint BPP
     * if none exists yet
     */
    public void
    createDialog() {
        // Only the first call creates a panel; later calls keep the existing dialog even if block
        // values have changed since.
        if (getParamDialog() == null) {
            createParamDialog(new LinearDriverConstraintBPP(this));
        }
    } // createDialog

    /**
     * Create a BlockDialogData object for a LinearDriverConstraints mask
     */
    public static BlockDialogData
    create(double handle,
            String blockName,
            String maskType,
            String maskDescription,
            String[] names,
            String[] values)
    {
        return (BlockDialogData)new LinearDriverConstraint(handle,
                                                             blockName,
                                                             maskType,
                                                             maskDescription,
                                                             names,
                                                             values);

    } // create

    /**
     * MAIN
     */
    public static void
    main(String[] args)
    {
        double handle = 12.33122;
        String blockName = "Linear Driver";
        String[] names = { "BlockDescription",
                           "NumSAPorts",
                           "GlobalCoordinate" };

        String[] values;

        // Command-line arguments replace the sample values only when there are exactly three of
        // them, one per name above; otherwise the three built-in values are used.
        if ((args != null) && (args.length == names.length)) {
            values = args;
        } else {
            values = new String[] {
                "(Linear Driver Constraint description text.)",
                "0",
                "X"
             };
        }

        LinearDriverConstraint.create(handle,
                                      "LinearDriverConstraint", // NOT the block type!!
                                      blockName,
                                      "Awesome block",
                                      names,
                                      values);

    } // MAIN


}
