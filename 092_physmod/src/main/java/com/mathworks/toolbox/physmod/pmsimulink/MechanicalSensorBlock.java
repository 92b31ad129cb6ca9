/*
 * Holds the dialog-side data for a mechanical sensor block: a role string limited to Body or
 * Joint, listeners told of each role change, and a linked block set through setPossiblePrimitives.
 * Role changes flow through setWhoYouAreToday into fireTransformationEvent, which calls
 * theMoonIsFull on each listener added by addTransformationListener. The main method builds a
 * sample sensor, sets its role to Joint and links a JointBlock to it.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.toolbox.physmod.pmutil.TransformationEvent;
import com.mathworks.toolbox.physmod.pmutil.TransformationListener;

import java.util.Vector;

public class MechanicalSensorBlock extends BlockDialogData {
    /**
     * The field is public, so direct writes skip the role check and the event.
     */
    public String fJeckylHyde = null;
    private Vector fTheCurious = null;
    /**
     * Block stored by setPossiblePrimitives and returned as is by getPossiblePrimitives; it is
     * null until set.
     */
    private BlockDialogData fConnection = null;


    public MechanicalSensorBlock(double fHandle, String fReferenceBlock, String fReferenceIndex,
            String blockType, String[] fParamNames, String[] fParamValues) {
        super(fHandle, fReferenceBlock, fReferenceIndex, blockType, fParamNames, fParamValues);
    }

    public void createDialog() {
        // Any existing dialog is dropped, and a new panel is built on every call.
        deleteParamDialog();
        createParamDialog( new MechanicalSensorBlockBPP(this) );
    }

    public static BlockDialogData create(
            double blockHandles, String modelName, String nameOfBlock, String desc,
            String[] propertyNames, String[] propertyValues) {
        BlockDialogData newBlock = new MechanicalSensorBlock(
            blockHandles, modelName, nameOfBlock, desc, propertyNames, propertyValues);
        return newBlock;
    }

    public String getWhoAreYouToday() {
        return fJeckylHyde;
    }

    public void setWhoYouAreToday(String me) {
        // Null, and any string other than "Body" or "Joint", throws IllegalArgumentException
        // before any state changes.
        if (!("Body".equals(me) || "Joint".equals(me))) {
            throw new IllegalArgumentException("I can only be Body or Joint; not: " + me);
        }
        // Setting the same role again does nothing. On a change, the new role is stored before the
        // event fires, so listeners that read the block already see it; the event carries the old
        // role, which is null on the first set.
        if (!me.equals(fJeckylHyde)) {
            String oops = fJeckylHyde;
            fJeckylHyde = me;
            fireTransformationEvent(new TransformationEvent(this, me, oops));
        }
    }

    /**
     * Method setPossiblePrimitives
     * @param possible BlockDialogData
     */
    public void setPossiblePrimitives(BlockDialogData possible) {
        fConnection = possible;
    }

    /**
     * Method getPossiblePrimitives
     * @return BlockDialogData
     */
    public BlockDialogData getPossiblePrimitives() {
        return fConnection;
    }


    public void addTransformationListener(TransformationListener newListener) {
        if (fTheCurious == null) {
            // Created on the first add with room for 5 listeners, growing by 10 at a time.
            fTheCurious = new Vector(5, 10);
        }
        // A listener already present, as judged by equals, is not added again, so it is notified
        // once per event.
        if (!fTheCurious.contains(newListener)) {
            fTheCurious.addElement(newListener);
        }
    }

    public void removeTransformationListener(TransformationListener newListener) {
        if (fTheCurious != null) {
            fTheCurious.removeElement(newListener);
        }
    }


    public void fireTransformationEvent(TransformationEvent evt) {
        if (fTheCurious != null) {
            // The size is read on each pass, so a listener added during the loop is also called
            // for this event.
            for (int i = 0; i < fTheCurious.size(); i++) {
                TransformationListener nextOne = (TransformationListener) fTheCurious.elementAt(i);
                nextOne.theMoonIsFull(evt);
            }
        }
    }

    /**
    * main method for testing the sensor block setup
    */
    public static void main (String [] args) {
        double blockHandles = 7.0099;
        String  modelName = "MechanicalSensor";
        String nameOfBlock = "untitled/Sensor";
        String desc = "Awesome block";
        String[] propertyNames = {"Primitive", "Muxed", "Pose", "AngleUnits", "ArcVelocity", "ArcVelocityUnits", "ArcAcceleration", "ArcAccelerationUnits", "Torque", "TorqueUnits", "CoordPosition", "CoordPositionUnits", "Velocity", "VelocityUnits", "Acceleration", "AccelerationUnits", "Force", "ForceUnits", "PosiblePrimitives", "BlockDescription"};
        String[] propertyValues = {"Revolute", "on", "on", "deg", "off", "deg/s", "off", "deg/s^2", "on", "N-m", "on", "in", "off", "ft/s", "off", "m/s^2", "on", "N", "R1", "(Test Sensor Block description text.)"};

        MechanicalSensorBlock pv = (MechanicalSensorBlock) MechanicalSensorBlock.create(blockHandles, modelName, nameOfBlock, desc, propertyNames, propertyValues);
        // No listener is registered yet, so the change from null to Joint stores the role without
        // notifying anyone.
        pv.setWhoYouAreToday("Joint");

        String[] otherPropertyNames = {"NumSAPorts", "CutJoint", "ConnectOrder", "BlockDescription", "PrimitiveProps"};
        String[] otherPropertyValues = {"0", "off", "Follower,Predecessor", "(Test Joint Block description text.)", "[{0!R1![0 0 0]!INERTIAL!0!deg!NaN!deg/s},{0!P1![0 0 0]!INERTIAL!0!m!NaN!m/s},{0!S![0 0 0]!INERTIAL!0!deg!NaN!deg/s}]"};

        BlockDialogData otherBlock = JointBlock.create(1.0342, "Joint", "untitled/Custom", "Awesome block", otherPropertyNames, otherPropertyValues);
        // Links a JointBlock carrying three primitive entries to the sensor as its possible
        // primitives.
        pv.setPossiblePrimitives(otherBlock);

    } // main
} // MechanicalSensorBlock
