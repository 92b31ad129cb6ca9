/*
 * Holds the dialog-side data for a branching bar block: the number of SA ports, a role string
 * (Body or Joint) whose changes are announced to listeners, a linked block and a list of neighbor
 * blocks. The parameter panel built by MechanicalBranchingBarBlockBPP writes NumSAPorts and then
 * calls pushDataToBlock. That method first passes the block's values on through the superclass,
 * then sends one connection tag per port to MATLAB through mech_support. Role changes go through
 * setWhoYouAreToday, which fires a TransformationEvent to the listeners registered with
 * addTransformationListener.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.toolbox.physmod.pmdialog.BlockParamDialog;
import com.mathworks.toolbox.physmod.pmutil.TransformationEvent;
import com.mathworks.toolbox.physmod.pmutil.TransformationListener;

import java.util.Vector;

public class MechanicalBranchingBarBlock extends BlockDialogData {
    // Keeps track of blocks that are physically connected to the Block
    private BlockDialogData[] fNeighbors = null;

    /**
     * Current role: null before the first set, otherwise "Body" or "Joint". The field is public,
     * so a direct write skips both the check and the event in setWhoYouAreToday.
     */
    public String fJeckylHyde = null;
    /**
     * Registered TransformationListener objects. The vector is created on the first add, so a
     * block that never had a listener keeps this null.
     */
    private Vector fTheCurious = null;
    private BlockDialogData fConnection = null;

    private boolean Sync = false;

    public MechanicalBranchingBarBlock(double fHandle, String fReferenceBlock,
            String fReferenceIndex, String blockType, String[] fParamNames, String[] fParamValues) {
        super(fHandle, fReferenceBlock, fReferenceIndex, blockType, fParamNames, fParamValues);
    }

    public void createDialog() {
        // The panel is built once and reused; later calls leave an existing dialog as it is.
        if( getParamDialog() == null ) {
            createParamDialog( new MechanicalBranchingBarBlockBPP(this) );
        }

    }

    public static BlockDialogData create(double blockHandles, String modelName, String nameOfBlock, String desc,
            String[] propertyNames, String[] propertyValues) {
        BlockDialogData newBlock = new MechanicalBranchingBarBlock(blockHandles, modelName, nameOfBlock, desc, propertyNames, propertyValues);
        return newBlock;
    }

    /**
     * Copies each element into a fresh array, casting each one. An element that is not a
     * BlockDialogData throws ClassCastException and leaves the earlier neighbors in place, because
     * the field is assigned only after the loop.
     */
    public void setNeighbors(Object[] neato) {
        int n = neato.length;
        BlockDialogData[] array = new BlockDialogData[n];
        for (int i = 0; i < n; i++) {
            array[i] = (BlockDialogData) neato[i];
        }
        fNeighbors = array;
    }

    /**
     * Never returns null: with no neighbors set, it stores and returns an empty array. The stored
     * array itself is returned, so writing into it changes the block's neighbors.
     */
    public BlockDialogData[] getNeighbors() {
        if (fNeighbors == null) {
            fNeighbors = new BlockDialogData[0];
        }
        return fNeighbors;
    }

    /**
     * Method getSync
     *
     *
     * @return boolean
     *
     */
    public boolean getSync() {
        return Sync;
    }

    /**
     * Method setSync
     *
     *
     * @param newSync boolean
     *
     */
    public void setSync(boolean newSync) {
        Sync = newSync;
    }

    public synchronized void pushDataToBlock() {
        // The superclass push runs first and outside the try, so its failures are not caught here.
        super.pushDataToBlock();
        try {
            // Set the connection tag names of the SA ports
            int numPorts = Integer.parseInt(getPropertyValue("NumSAPorts").toString());
            String[] ports = new String[numPorts];
            for (int i = 0; i < numPorts; i++) {
                ports[i] = "SA" + i;
            }

            Object[] lhs = null;
            Object[] rhs = new Object[]{
                "CleanSetParam", // operation
                new Double(getHandle()), // handle
                "RConnTags", // Parameter Name
                ports	 // Parameter Value
            };

            // Asks MATLAB's mech_support to set the RConnTags parameter of the block with this
            // handle to the port tag names.
            PMMatlab.feval("mech_support", rhs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method setPossiblePrimitives
     *
     *
     * @param possible BlockDialogData
     *
     */
    public void setPossiblePrimitives(BlockDialogData possible) {
        fConnection = possible;
    }

    /**
     * Method getPossiblePrimitives
     *
     *
     * @return BlockDialogData
     *
     */
    public BlockDialogData getPossiblePrimitives() {
        return fConnection;
    }

    public String getWhoAreYouToday() {
        return fJeckylHyde;
    }

    public void setWhoYouAreToday(String me) {
        // Only "Body" and "Joint" pass; null fails both equals checks, so it is rejected too.
        if (!("Body".equals(me) || "Joint".equals(me))) {
            throw new IllegalArgumentException("I can only be Body or Joint; not: " + me);
        }
        // An event fires only on a real change; on the first set the previous role passed in the
        // event is null.
        if (!me.equals(fJeckylHyde)) {
            String oops = fJeckylHyde;
            fJeckylHyde = me;
            fireTransformationEvent(new TransformationEvent(this, me, oops));
        }
    }

    public void addTransformationListener(TransformationListener newListener) {
        if (fTheCurious == null) {
            fTheCurious = new Vector(5, 10);
        }
        // A listener already present, as judged by equals, is not added twice, so it is notified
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
            // Listeners are called in the order they were added, on the calling thread.
            for (int i = 0; i < fTheCurious.size(); i++) {
                TransformationListener nextOne = (TransformationListener) fTheCurious.elementAt(i);
                nextOne.theMoonIsFull(evt);
            }
        }
    }

    /**
    * main method for testing the GUI's layout
    */
    public static void main(String[] args) {
        // dialog parameters:
        double blockHandles = 1.0342;
        String modelName = "Joint";
        String nameOfBlock = "Revolute1";
        String desc = "Awesome block";
        String[] propertyNames = {"NumSAPorts", "CutJoint", "ConnectOrder", "BlockDescription", "PrimitiveProps"};
        String[] propertyValues = {"0", "off", "Follower,Predecessor", "(Test Joint Block description text.)", "{0!R1![0 0 0]!INERTIAL!0!deg!NaN!deg/s}"};

        // Builds a JointBlock from test properties and shows the branching bar panel for it in a
        // BlockParamDialog.
        BlockDialogData newBlock = JointBlock.create(blockHandles, modelName, nameOfBlock, desc, propertyNames, propertyValues);

        MechanicalBranchingBarBlockBPP paramPanel = new MechanicalBranchingBarBlockBPP(newBlock);

        BlockParamDialog fPropDialog = new BlockParamDialog(newBlock.getName(), paramPanel);
        fPropDialog.pack();
        fPropDialog.show();
    } // main
} // MechanicalBranchingBarBlock
