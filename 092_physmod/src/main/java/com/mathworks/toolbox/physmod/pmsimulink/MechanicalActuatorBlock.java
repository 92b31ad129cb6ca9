/*
 * Block data for a mechanical actuator whose role is either Body or Joint, with listeners told
 * whenever that role changes. setWhoYouAreToday checks the new role and stores it. Only if the
 * role differs from the current one does it fire a TransformationEvent, carrying the new and old
 * roles, to each registered listener through theMoonIsFull. Listeners sit in a lazily created
 * Vector without duplicates and are called in the order they were added. The class also keeps one
 * other BlockDialogData through setPossiblePrimitives, and rebuilds its dialog on every
 * createDialog call.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.toolbox.physmod.pmutil.TransformationEvent;
import com.mathworks.toolbox.physmod.pmutil.TransformationListener;

import java.util.Vector;

public class MechanicalActuatorBlock extends BlockDialogData
{
    // Current role of the actuator: "Body" or "Joint".
    public String fJeckylHyde = null;

    /**
     * Stays null until the first listener registers, so removing or firing before then does
     * nothing.
     */
    private Vector              fTheCurious  = null;
    private BlockDialogData     fConnection  = null;

    /**
     * Constructor
     */
    public
    MechanicalActuatorBlock(double handle,
                             String blockName,
                             String maskType,
                             String maskDescription,
                             String[] names,
                             String[] values)
    {
        super(handle, blockName, maskType, maskDescription, names, values);

    } // CTOR

    /**
     * Recreate the model parameter dialog for a MechanicalActuator BPP
     */
    public void
    createDialog()
    {
        // Any existing dialog is deleted first, so each call builds a new panel from the block's
        // current data.
        deleteParamDialog();
        createParamDialog(new MechanicalActuatorBlockBPP(this));
    } // createDialog

    /**
     * Create a BlockDialogData object for a MechanicalActuatorBlockData
     */
    public static BlockDialogData
    create(double handle,
            String blockName,
            String maskType,
            String maskDescription,
            String[] names,
            String[] values)
    {
        return (BlockDialogData) new MechanicalActuatorBlock(handle,
                blockName,
                maskType,
                maskDescription,
                names,
                values);
    } // create


    public void
    setPossiblePrimitives(BlockDialogData bdd)
    {
        fConnection = bdd;
    }



    public BlockDialogData
    getPossiblePrimitives()
    {
        return fConnection;
    }

    public String
    getWhoAreYouToday()
    {
        return fJeckylHyde;
    }

    public void
    setWhoYouAreToday(String  action)
    {
        String      oldAction = null;
        TransformationEvent     changeRynord  = null;

        // Matching is exact and case-sensitive, and a null action fails both tests, so anything
        // other than Body or Joint throws before any state changes.
        if( !"Body".equals(action) && !"Joint".equals(action) ) {
            throw new
            IllegalArgumentException("I can only be Body or Joint; not: " + action);
        }

        // The role starts as null, so the first valid call always fires, with null as the old
        // role, while repeating the current role fires nothing. Assigning the public field
        // directly skips both the check and the event.
        if( !action.equals(fJeckylHyde) ) {

            oldAction = fJeckylHyde;
            fJeckylHyde = action;

            changeRynord = new TransformationEvent(this, action, oldAction);
            fireTransformationEvent(changeRynord);
        }

    }


    public void
    addTransformationListener(TransformationListener tL)
    {
        if( fTheCurious == null ) {
            // Starts with room for 5 listeners and grows by 10 at a time.
            fTheCurious = new Vector(5, 10);
        }

        // Vector.contains compares with equals, so adding the same listener twice registers it
        // only once.
        if( !fTheCurious.contains(tL) ) {
            fTheCurious.addElement(tL);
        }
    }

    public void
    removeTransformationListener(TransformationListener tL)
    {
        if( fTheCurious != null ) {
            fTheCurious.removeElement(tL);
        }
    }


    public void
    fireTransformationEvent(TransformationEvent tE)
    {
        if( fTheCurious != null ) {
            for(int i = 0; i < fTheCurious.size(); i++) {
                //Transmitting event

                ((TransformationListener)fTheCurious.elementAt(i)).theMoonIsFull(tE);
            }
        }
    }

    public static void
    main(String[] args)
    {
        double handle = 8.0099;
        String blockName = "Actuator";

        String[] mdkNames = { "ActuationStyle",
                "Angle", "CoordPosition",
                "AngleUnits", "ArcVelocityUnits", "ArcAccelerationUnits",
                "CoordPositionUnits", "VelocityUnits", "AccelerationUnits",
                "Torque", "Force",
                "TorqueUnits", "ForceUnits",
                "PosiblePrimitives",
                "BlockDescription"};

        String[] mdkValues = { "Motion",
                "on", "on",
                "deg", "deg/s", "deg/s^2",
                "in", "ft/s", "m/s^2",
                "off",  "on",
                "N-m", "N",
                "R1",
                "(Test Actuator Block description text.)" };

        BlockDialogData m = create(handle,
                "MechanicalActuator", // Not the mask name but the block name
                blockName,
                "Awesome block",
                mdkNames,
                mdkValues);

        MechanicalActuatorBlock tempJeckylHyde = (MechanicalActuatorBlock)m;

        // The sample block starts with no role, so this call fires an event, although no listener
        // is registered to receive it.
        tempJeckylHyde.setWhoYouAreToday("Body");

    } // main






} // CLASS MechanicalActuatorBlock
