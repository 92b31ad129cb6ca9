/*
 * Builds the dialog panel for an event actuator block: a primitive choice filled from the
 * connected joint, unit choices for external and frictional load, and a locking tolerance field.
 * makeContentPanel reads the block and fills the widgets. It then calls itemStateChanged once so
 * that the unit choices and enabled state match the selected primitive, and the same listener
 * reruns on each later selection. apply writes the primitive, the unit pair for the current family
 * and the tolerance back to the block, then pushes them.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Event Actuator Block BPP helper
 */

public class EventActuatorPanel extends BlockParamPanel implements
        ItemListener {
    
    private static final String GBOX_KEY = "JSA.Gbox";
    private static final String PROMPT_TO_PRIMITIVE = "Act.Joint.Label.Primitive";
    private static final String EXTERNAL_FORCE = "JSA.Force.External";
    private static final String FRICTION_FORCE = "JSA.Force.Friction";
    private static final String LOCKING_TOLERANCE = "JSA.LockingTolerance";
    
    private MWChoice fPrimitiveChoice;
    private UnitsChoice fExternalChoice;
    private UnitsChoice fFrictionChoice;
    private MWTextField fLockingToleranceField;

    private EventActuatorBlock fBlk;

    /**
     * Bit masks for the unit family: only LIN has bits inside 0xf, so ARC and NONE both test as
     * non-linear in populateUnitsChoice.
     */
    private final static int ARC = 0xf0, LIN = 0xf, NONE = 0;

    public EventActuatorPanel() {
        super();
    }

    public EventActuatorPanel(BlockDialogData blk) {
        super(blk);
        initialize();
    }

    /**
     * With no choice or no selection the name defaults to "S", which matches neither this test nor
     * isRotational.
     */
    private boolean isLinear() {
        String x = (fPrimitiveChoice != null && fPrimitiveChoice
                .getSelectedItem() != null) ? fPrimitiveChoice
                .getSelectedItem() : "S";
        return (x.charAt(0) == 'P');
    }

    private boolean isRotational() {
        String x = (fPrimitiveChoice != null && fPrimitiveChoice
                .getSelectedItem() != null) ? fPrimitiveChoice
                .getSelectedItem() : "S";
        return (x.charAt(0) == 'R');
    }

    private void populateUnitsChoice(int type) {
        // Example: ARC is 0xf0, and 0xf0 & 0xf is 0, so it takes the torque style and the stored
        // rotational units; NONE also lands here.
        boolean linear = ((type & LIN) != 0);
        // 6: force units style, 10: torque units style
        int units = (linear) ? 6
                : 10;
        String ext = (linear) ? fBlk.getLinExternalUnits() : fBlk
                .getArcExternalUnits();
        String fric = (linear) ? fBlk.getLinFrictionUnits() : fBlk
                .getArcFrictionUnits();
        fExternalChoice.setStyle(units);
        fFrictionChoice.setStyle(units);
        fExternalChoice.select(ext);
        fFrictionChoice.select(fric);
    }

    private void toggleEnabled(int type) {
        // Only NONE disables the three fields; the unit choices are still repopulated with torque
        // units while disabled.
        boolean enable = type != 0;
        fLockingToleranceField.setEnabled(enable);
        fExternalChoice.setEnabled(enable);
        fFrictionChoice.setEnabled(enable);
        populateUnitsChoice(type);
    }

    /**
     * The event argument is never read, which lets makeContentPanel call this with null;
     * invalidate and repaint follow so the changed widgets are laid out and redrawn.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        if (isLinear())
            toggleEnabled(LIN);
        else if (isRotational())
            toggleEnabled(ARC);
        else
            toggleEnabled(NONE);
        invalidate();
        repaint();
    }
    
    public void setLock(String s) {}

    public Component makeContentPanel() {

        MWGroupbox gbox = new MWGroupbox(PMData.getLabel(GBOX_KEY));
        gbox.setLayout(new GridLayout(4, 2, 2, 2));

        // retrieve stored block data
        fBlk = (EventActuatorBlock) this.getSimulinkBlock();
        
        // Unit choices start in force style with linear units; the itemStateChanged call after
        // layout switches them when the primitive is rotational.
        fLockingToleranceField = new MWTextField(fBlk.getLockingTolerance());

        fExternalChoice = new UnitsChoice(6, fBlk
                .getLinExternalUnits());
        fFrictionChoice = new UnitsChoice(6, fBlk
                .getLinFrictionUnits());

        String currPrim = fBlk.getPrimitive();
        
        fBlk.getProperty("PosiblePrimitives");

        fPrimitiveChoice = new MWChoice();
        
        try {
            
            // Any failure in this block, including a missing neighbour or one that is not a joint,
            // lands in the catch, which leaves the unknown label as the only item.
            BlockDialogData ic = fBlk.getPossiblePrimitives();
            if (null == ic || !(ic instanceof JointBlock))
                // the block is not connected to a joint block
                throw new Exception("Unconnected IC block.");

            JointPrimitive jp[] = ((JointBlock) ic).getPrimitives();
            if (null != jp && jp.length > 0) {
                // A stored primitive that the joint no longer offers is reset to the unknown
                // label, so the loop below can replace it.
                if (!currPrim
                        .equalsIgnoreCase(PMData
                                .getLabel("SA.Joint.Choice.Unknown"))) {
                    boolean found = false;
                    for (int c = 0; c < jp.length; c++)
                        if (currPrim.equalsIgnoreCase(jp[c].getName())) {
                            found = true;
                            break;
                        }
                    if (!found) {
                        currPrim = PMData
                                .getLabel("SA.Joint.Choice.Unknown");
                    }
                }
                // Names starting with 'S' are left out. If the primitive is unknown, the first
                // listed name becomes the selection, and selectUn then blocks any later one; for
                // names R1, S1, P1 with unknown selected, R1 is chosen.
                boolean selectUn = true;
                for (int c = 0; c < jp.length; c++) {
                    // put the primitive name into the combo, skipping spherical ones
                    boolean special = jp[c].getName().charAt(0) == 'S';
                    if (!special) {
                        fPrimitiveChoice.addItem(jp[c].getName());
                        if (selectUn && currPrim.equalsIgnoreCase(PMData
                                .getLabel("SA.Joint.Choice.Unknown"))) {
                            /*
                             * if an unknown primtive is encountered and the
                             * choice of primitive is unknown choose the first
                             * one
                             */
                            currPrim = jp[c].getName();
                        }
                        selectUn = false;
                    }
                }
            }
            
            if (currPrim.length() > 0) {
                fPrimitiveChoice.select(currPrim);
            }
                
        } catch (Exception e) {
            fPrimitiveChoice.addItem(PMData
                    .getLabel("SA.Joint.Choice.Unknown"));
        }

        fPrimitiveChoice.addItemListener(this);

        // put things together in the groupbox
        gbox.add(new MWLabel(PMData.getLabel(PROMPT_TO_PRIMITIVE)));
        gbox.add(fPrimitiveChoice);
        
        gbox.add(new MWLabel(PMData.getLabel(EXTERNAL_FORCE)));
        gbox.add(fExternalChoice);
        
        gbox.add(new MWLabel(PMData.getLabel(FRICTION_FORCE)));
        gbox.add(fFrictionChoice);
        
        gbox.add(new MWLabel(PMData.getLabel(LOCKING_TOLERANCE)));
        gbox.add(fLockingToleranceField);
        
        // Runs the listener once so the enabled state and unit style match the initial selection.
        itemStateChanged(null);

        return gbox;
    }

    /**
     * Only the unit properties of the selected family are written, so the other family's stored
     * units stay as they were, and no units are written when neither family matches.
     */
    public boolean apply() {
        fBlk.setPrimitive(fPrimitiveChoice.getSelectedItem());
        if (isLinear()) {
            fBlk.setLinExternalUnits(fExternalChoice.getSelectedItem());
            fBlk.setLinFrictionUnits(fFrictionChoice.getSelectedItem());
        } else if (isRotational()) {
            fBlk.setArcExternalUnits(fExternalChoice.getSelectedItem());
            fBlk.setArcFrictionUnits(fFrictionChoice.getSelectedItem());
        }
        fBlk.setLockingTolerance(fLockingToleranceField.getText());
        
        fBlk.pushDataToBlock();

        return true;
    }

    /**
     * Nothing to undo, since block properties change only in apply.
     */
    public void cancel() {
    }
}
