package com.mathworks.toolbox.physmod.pmsimulink;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Body block that caches its CG frame and working frames parsed from the "CG" and "WorkingFrames"
 * properties.
 */
public class MechanicalBodyBlock extends BlockDialogData
{
    private WorkingFrame fCGFrame;
    private Vector fWorkingFrames;
    private String fBlockOrientation;

    /**
     * Constructor
     */
    public MechanicalBodyBlock(double handle,
                               String blockName,
                               String maskType,
                               String maskDescription,
                               String[] names,
                               String[] values)
    {
        super(handle, blockName, maskType, maskDescription, names, values);

        fCGFrame = null;
        fWorkingFrames = null;

    } // CTOR

    /**
     * Create the model parameter dialog for a MechanicalBody BPP
     * if none exists yet
     */
    public void
    createDialog() {

        if (getParamDialog() == null) {

            createParamDialog(new MechanicalBodyBlockBPP(this));

        }

    } // createDialog

    /**
     * Create a BlockDialogData object for a MechanicalBodyBlockData
     */
    public static BlockDialogData
    create(double handle,
           String blockName,
           String maskType,
           String maskDescription,
           String[] names,
           String[] values)
    {
        return ( BlockDialogData )
            new MechanicalBodyBlock(handle,
                                  blockName,
                                  maskType,
                                  maskDescription,
                                  names,
                                  values);

    } // create

    /**
     * What to do if someone sets a property value in a Simulink block
     */
    public void
    setPropertyValue(String name, Object value) {

        // Any write to these properties drops the matching cache so the next getter reparses the
        // new text.
        if (name.equals("CG")) {

            // Reset the cached value of the CG
            fCGFrame = null;
        } else if (name.equals("WorkingFrames")) {

            // Reset the cached value of the working FrameData
            fWorkingFrames = null;
        }

        super.setPropertyValue(name, value);
    } // setPropertyValue


    /**
     * Allow others to set the value of this block's CG from a single Frame.
     */
    public void
    setCGFrame(WorkingFrame v) {

        // Order matters: setPropertyValue clears fCGFrame, so the cache must be assigned
        // afterwards or the given frame would be reparsed. A null frame stores an empty string.
        setPropertyValue("CG", v == null ? "" : v.toString());
        fCGFrame = v;

    } // setCGFrame


    /**
     * Return the body's CG as a single WorkingFrame object.
     */
    public WorkingFrame getCGFrame() {

        if (fCGFrame == null) {
            // Only the first parsed frame is used as the CG.
            Vector temp = WorkingFrame.fromString((String)getPropertyValue("CG"));

            if (temp.size() > 0) {
                fCGFrame = (WorkingFrame)temp.elementAt(0);
            } else {
                // An empty or frameless CG value yields a fresh unported frame named "CG".
                fCGFrame = new WorkingFrame("CG");
                fCGFrame.setPorted(false);
            }
        }
        return (fCGFrame);
    } // getCGFrame


    /**
     * Allow others to set the value of this block's WorkingFrames from an
     * vector of WorkingFrame objects.
     */
    public void
    setWorkingFrames(Vector workingFrames) {

        // Same order as setCGFrame: the write clears the cache, then the given vector is cached as
        // is.
        setPropertyValue("WorkingFrames",
                         workingFrames == null ? "" :
                         WorkingFrame.toString(workingFrames));
        fWorkingFrames = workingFrames;

    } // setWorkingFrames


    /**
     * Return the body's working frames as a vector of WorkingFrame objects.
     */
    public Vector getWorkingFrames() {

        if (fWorkingFrames == null) {

            // Parsed only on first use or after the property was rewritten.
            fWorkingFrames =
                       WorkingFrame.fromString((String)getPropertyValue("WorkingFrames"));

        }
        return (fWorkingFrames);
    } // getWorkingFrames

    /**
     * Set the body's orientation.
     */
    public void
    setBlockOrientation(String r) {

        // Held only on this object; not written to the block properties.
        fBlockOrientation = r;

    } // setBlockOrientation

    /**
     * Return the body's orientation.
     */
    public String
    getBlockOrientation() {

        return (fBlockOrientation);

    } // getBlockOrientation

    /**
     * Synchronize the stored data to the installed block
     */
    public synchronized void
    pushDataToBlock()
    {
        super.pushDataToBlock();

        // Collect the names of the ported frames on each side
        Vector workingFrames = getWorkingFrames();
        Enumeration enumFrames = workingFrames.elements();

        WorkingFrame wf = null;
        // Capacity only; with 3 working frames each list starts with room for 12 names.
        Vector lConnTagsV = new Vector(workingFrames.size() * 4);
        Vector rConnTagsV = new Vector(workingFrames.size() * 4);
        while (enumFrames.hasMoreElements()) {
            wf = (WorkingFrame)enumFrames.nextElement();
            // Unported frames and port states other than "Left" or "Right" are left out of both
            // lists.
            if (wf.isPorted()) {
                if ("Left".equals(wf.getPortStat())) {
                    lConnTagsV.addElement(wf.getName());
                } else if ("Right".equals(wf.getPortStat())) {
                    rConnTagsV.addElement(wf.getName());
                }
            }
        }

        // Add the CG frame too
        if (getCGFrame().isPorted()) {
            if ("Left".equals(getCGFrame().getPortStat())) {
                lConnTagsV.addElement(getCGFrame().getName());
            } else if ("Right".equals(getCGFrame().getPortStat())) {
                rConnTagsV.addElement(getCGFrame().getName());
            }
        }
        
        String[] lConnTags = new String[lConnTagsV.size()];
        lConnTagsV.copyInto(lConnTags);
        String[] rConnTags = new String[rConnTagsV.size()];
        rConnTagsV.copyInto(rConnTags);

        // Six arguments: the command name, the block handle, then two name/value pairs for the
        // left and right port names.
        Object[] rhs = new Object[2 + 2 + 2];
        rhs[0] = "CleanSetParam";
        rhs[1] = new Double(getHandle());
        rhs[2] = "LConnTags";
        rhs[3] = lConnTags;
        rhs[4] = "RConnTags";
        rhs[5] = rConnTags;

        PMMatlab.feval("mech_support", rhs, null);
    } // pushDataToBlock

    /**
     * MAIN
     */
    public static void
    main(String[] args)
    {
        double handle = 2.1244;
        String blockName = "BodyBlock";

        String[] mdkNames = { "MassUnits", "Mass", "InertiaUnits", "Inertia",
                              "Shape",
                              "CG", "WorkingFrames",
                              "BlockDescription"};

        String[] mdkValues = {"kg", "1.0", "kg*m^2", "ones(3)",
                             "cylinder",
                             "{None!CG![1 1 0]!World!World!km!Euler X-Z-Y![1 1 1]!deg!World!false}",
                             "[{None!CS1![2 3 7]!World!World!mm!Euler Z-X-Y![.5 .77 .1]!deg!World!true},{None!CS2![2 3 7]!World!World!mm!Euler Z-X-Y![.5 .77 .1]!deg!World!true}]",
                             "(Test Body Block description text.)" };

        BlockDialogData m = create(handle,
                                "MechanicalBody", // NOT the block type!!!
                                blockName,
                                "Awesome block",
                                mdkNames,
                                mdkValues);


        // Unlike create, this opens the parameter dialog directly for manual testing.
        m.createParamDialog(new MechanicalBodyBlockBPP(m));

    } // MAIN
}
