/*
 * Builds and runs the parameter dialog panel for an actuator block that acts either on a body or
 * on a joint, chosen by the block's getWhoAreYouToday() value. makeContentPanel creates the group
 * box fBackPanel, and makeCustomContent fills it through makeTheSuperPanel, which reads the
 * block's stored properties into checkboxes and unit choices laid out on a GridBagLayout. Whenever
 * the Force/Motion radio pair or the joint primitive choice changes, itemStateChanged calls
 * toggleEnables to enable only the controls that fit. apply validates the controls, writes them
 * back as block properties and pushes them to the block, and theMoonIsFull clears and rebuilds the
 * panel when the same block reports a transformation.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;
import com.mathworks.toolbox.physmod.pmutil.TransformationEvent;
import com.mathworks.toolbox.physmod.pmutil.TransformationListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class MechanicalActuatorBlockBPP extends BlockParamPanel implements TransformationListener, ItemListener {
   /**
    * ARC and LIN are disjoint bit masks (240 sets the high four bits of a byte, 15 the low four),
    * so LIN+ARC, 255, tests true for both in toggleEnables; LIN also serves as a 15-pixel spacer
    * size.
    */
   private static final int
    ARC = 240,
    LIN = 15,
    GAPS = 5;
   private static final String
    GBOX_KEY = "Act.Gbox",
    PROMPT_TO_PRIMITVE = "Act.Joint.Label.Primitive",

    kFORCES="Act.Radio.Force",        // is the Double click option a FORCE
    kMOTION="Act.Radio.Motion",       // or a MOTION
    kBODY_TRANSLATION = "Act.Body.Check.Translate",
    kBODY_ROTATION    = "Act.Body.Check.Rotate",
    kBODY_FORCE       = "Act.Body.Check.Force",
    kBODY_TORQUE      = "Act.Body.Check.Torque",
    APPLY_J_TRANSLATION    = "Act.Joint.Label.Translate",
    APPLY_J_ROTATION       = "Act.Joint.Label.Rotate",
    APPLY_J_FORCE          = "Act.Joint.Label.Force",
    APPLY_J_TORQUE         = "Act.Joint.Label.Torque";

     /**
      * Force/Motion radio pair, recreated on every build of the panel; apply derives
      * ActuationStyle from their states, so they must exist before apply runs.
      */
     private MWCheckbox
         fForceOption = null, fMotionOption = null;
     private MWLabel fForceOptionTxt = null;
    private MWCheckbox fRecForcesCheck = null, fRecTorqueCheck = null;
    private MWLabel fRecForcesText = null, fRecTorqueText = null;
    private MWChoice fForceUnitsPop = null, fTorqueUnitsPop = null;
    private MWCheckbox fRecLinearCk = null, fRecAngularCk = null;
    private MWLabel fRecLinearTxt = null, fRecAngularTxt = null;
    private MWChoice    fPosPop = null, fVeloPop = null, fAccelPop = null,
        fArcPop = null, fArcVeloPop = null, fArcAccPop = null;
    /**
     * Unlike the other controls, these six labels are created once with the panel, are never reset
     * to null and are simply re-added on each rebuild, so their null checks in toggleEnables
     * always pass.
     */
    private MWLabel
    		fPosLabel   = new MWLabel(getLabel("Label.Pos"), 0),
    		fVeloLabel  = new MWLabel(getLabel("Label.Velo"), 0),
    		fAccelLabel = new MWLabel(getLabel("Label.Accel"), 0),
    	   fArcLabel = new MWLabel(getLabel("Label.Angle"), 0),
    	  fArcVeloLabel = new MWLabel(getLabel("Label.AngleVelo"), 0),
    	  fArcAccLabel = new MWLabel(getLabel("Label.AngleAccel"), 0);
    /**
     * Only one of these is created per build: fReferenceFrame for a body actuator, fPrimitveChoice
     * for a joint actuator; apply and itemStateChanged use their nullness to tell the layouts
     * apart.
     */
    private MWChoice fReferenceFrame = null, fPrimitveChoice = null;
     /**
      * Group box that holds every control; theMoonIsFull empties and refills it in place.
      */
     MWGroupbox fBackPanel = null;

    /**
     * The cast on registration means the block passed in must be a MechanicalActuatorBlock, or
     * construction fails after the base panel is set up.
     */
    public MechanicalActuatorBlockBPP(BlockDialogData simulinkBlock) {
        super(simulinkBlock);
        initialize();
        ((MechanicalActuatorBlock) simulinkBlock).addTransformationListener(this);

	}
    private static final String getLabel(String key) {
        return PMData.getLabel(key);
    }
    /**
     * The event argument is never read, so the panel also calls this with null to apply the
     * initial enable state; fMotionOption must already exist.
     */
    public void itemStateChanged(ItemEvent e) {
        String onEntry = null;
        // With no primitive choice (body layout) the text "Body" is used, whose first letter 'B'
        // falls through to the enable-all case.
        onEntry = fPrimitveChoice == null
            ?"Body"
            :fPrimitveChoice.getSelectedItem();
        // A null selection becomes "bogus", which also falls through to enabling both linear and
        // angular controls; a selection starting with 'P' enables linear only, 'R' angular only
        // and 'S' none of them.
        if (onEntry==null) onEntry = "bogus";
        if (onEntry.charAt(0) == 'P') {
            toggleEnables(fMotionOption.getState(), LIN);
        } else
        if (onEntry.charAt(0) == 'R') {
            toggleEnables(fMotionOption.getState(), ARC);
        } else
        if (onEntry.charAt(0) == 'S') {
            toggleEnables(fMotionOption.getState(), 0);
        } else {
            toggleEnables(fMotionOption.getState(), (LIN+ARC));
        };

    }
    private void toggleEnables(final boolean whichToggle, final int type) {
        /* Enables or disables the controls based on:
        whichToggle: true for motion, false for forces;
        type: 0, no enables
                    LIN    (enable the linear controls)
                     ARC   (enable the angular controls)
                    LIN + ARC (enable all)
         */
        if (fRecForcesCheck != null) {
            // Example: Force selected (whichToggle false) with type LIN gives 15 & 15 != 0,
            // enabling the force controls, while 15 & 240 == 0 disables the torque controls; every
            // motion control below is disabled because whichToggle is false.
            fRecForcesCheck.setEnabled( (!whichToggle) && ((type & LIN)!=0));
        }
         if (fRecForcesText != null) {
            fRecForcesText.setEnabled((!whichToggle) && ((type & LIN)!=0));
        }
        if (fForceUnitsPop != null) {
            fForceUnitsPop.setEnabled( (!whichToggle) && ((type & LIN)!=0));
        }
        if (fRecTorqueCheck != null) {
            fRecTorqueCheck.setEnabled((!whichToggle) && ((type & ARC)!=0));
        }
        if (fRecTorqueText != null) {
            fRecTorqueText.setEnabled((!whichToggle) && ((type & ARC)!=0));
        }
        if (fTorqueUnitsPop != null) {
            fTorqueUnitsPop.setEnabled((!whichToggle) && ((type & ARC)!=0));
        }
        if ( fRecLinearCk != null )
            fRecLinearCk.setEnabled(whichToggle && ((type & LIN)!=0));
        if ( fRecAngularCk != null )
            fRecAngularCk.setEnabled(whichToggle && ((type & ARC)!=0));
        if ( fRecLinearTxt != null )
            fRecLinearTxt.setEnabled(whichToggle && ((type & LIN)!=0));
        if ( fRecAngularTxt != null )
            fRecAngularTxt.setEnabled(whichToggle && ((type & ARC)!=0));
        if (fPosPop != null) {
            fPosPop.setEnabled(whichToggle && (type & LIN)!=0);
         }
        if (fVeloPop != null) {
            fVeloPop.setEnabled(whichToggle && ((type & LIN)!=0));
        }
        if (fAccelPop != null) {
           fAccelPop.setEnabled(whichToggle && ((type & LIN)!=0));
        }
        if (fArcPop != null) {
            fArcPop.setEnabled(whichToggle && ((type & ARC)!=0));
        }
        if (fArcVeloPop != null) {
            fArcVeloPop.setEnabled(whichToggle && ((type & ARC)!=0));
        }
        if (fArcAccPop != null) {
            fArcAccPop.setEnabled(whichToggle && ((type & ARC)!=0));
        }
        // labels
        if (fPosLabel != null) {
        	fPosLabel.setEnabled(whichToggle && (type & LIN)!=0);
        }
        if (fVeloLabel != null) {
        	fVeloLabel.setEnabled(whichToggle && ((type & LIN)!=0));
        }
        if (fAccelLabel != null) {
           fAccelLabel.setEnabled(whichToggle && ((type & LIN)!=0));
        }
        if (fArcLabel != null) {
            fArcLabel.setEnabled(whichToggle && ((type & ARC)!=0));
        }
        if (fArcVeloLabel != null) {
            fArcVeloLabel.setEnabled(whichToggle && ((type & ARC)!=0));
        }
        if (fArcAccLabel != null) {
            fArcAccLabel.setEnabled(whichToggle && ((type & ARC)!=0));
        }
        // Repaints so the new enabled states show at once.
        repaint();
    }

     /** ********************************************************
     *    Rebuilds the contents when this block is transformed
     * ************************************************************
     */
    public void theMoonIsFull(TransformationEvent e) {
        // Rebuilds only for events whose source is this panel's own block and only after
        // makeContentPanel has created fBackPanel.
        if (((e.getSource() != null) & (e.getSource().equals(getSimulinkBlock()))) &
            (fBackPanel != null)) {
            fBackPanel.removeAll();
            // Controls that only one layout creates are reset so that, if the block switches
            // between body and joint, apply and toggleEnables skip controls the new layout does
            // not build; the unit choices and radio pair are always recreated, so they are not
            // reset.
            fRecForcesCheck = fRecTorqueCheck = fRecLinearCk = fRecAngularCk = null;
            fRecForcesText = fRecTorqueText = fRecLinearTxt = fRecAngularTxt = fForceOptionTxt = null;
            fReferenceFrame = fPrimitveChoice = null;
            makeCustomContent();
        }
    }
/* ********************************************************
 * Create the panel, then put the contents on it
 * **********************************************************/
    public Component makeContentPanel() {
        // The BorderLayout set here is replaced by a GridBagLayout when makeTheSuperPanel runs,
        // which happens only for body or joint blocks.
        fBackPanel = new MWGroupbox(getLabel(GBOX_KEY));
        fBackPanel.setLayout(new BorderLayout(0,10));
            makeCustomContent();
        return (fBackPanel);

    }
    /***************************************************************
     * Main method to contents any panel
     * ***************************************************************/
    public void makeCustomContent() {
        // Builds content only for a MechanicalActuatorBlock whose role is "Body" or "Joint"; both
        // roles go to makeTheSuperPanel, which does the branching, and any other role leaves the
        // box empty.
        if (getSimulinkBlock() != null) {
            Object tempObj = getSimulinkBlock();
            if (tempObj instanceof MechanicalActuatorBlock) {
                MechanicalActuatorBlock sBlock =
                    (MechanicalActuatorBlock) tempObj;
                if (sBlock.getWhoAreYouToday().equals("Body")) {
                    makeTheSuperPanel(sBlock);
                } else
                if (sBlock.getWhoAreYouToday().equals("Joint")) {
                    makeTheSuperPanel(sBlock);
                }
            } //end of MANI instance
        } //end if neq null
        // Validates even when nothing was added, so a rebuild after removeAll lays out the new
        // children.
        this.validate();
    }
    /*************************************************
     *         Make the render panel
     *************************************************/
    private void makeTheSuperPanel(MechanicalActuatorBlock sBlock) {
        MWLabel
        left_label = null,
        	right_label = null,
               DB_Label    = null;
        // The block properties are read as strings up front; the body branch uses the Force,
        // Torque, CoordPosition and Angle flags, while every branch feeds the unit strings into
        // the unit choices.
        fBackPanel.setLabel(getLabel(GBOX_KEY));
        String
                actuationProp = (String) sBlock.getPropertyValue("ActuationStyle"),

	        aValue =    (String) sBlock.getPropertyValue("Angle"),
                bValue    = (String) sBlock.getPropertyValue("CoordPosition"),
	        cValue    = (String) sBlock.getPropertyValue("AngleUnits"),
	        dValue       = (String) sBlock.getPropertyValue("ArcVelocityUnits"),
	        eValue          = (String) sBlock.getPropertyValue("ArcAccelerationUnits"),
	        fValue    = (String) sBlock.getPropertyValue("CoordPositionUnits"),
	        gValue       = (String) sBlock.getPropertyValue("VelocityUnits"),
	        hValue           = (String) sBlock.getPropertyValue("AccelerationUnits"),
	        aPopValue    = (String) sBlock.getPropertyValue("Torque"),
	        bPopValue    = (String) sBlock.getPropertyValue("Force"),
	        cPopValue    = (String) sBlock.getPropertyValue("TorqueUnits"),
	        dPopValue    = (String) sBlock.getPropertyValue("ForceUnits");
        // Only the exact value "Motion" selects motion; any other value, including null, selects
        // Force.
        boolean   is_DB_Selected      = ("Motion".equals(actuationProp)),
        isForce           = !is_DB_Selected;
        MWExclusiveGroup DB_RadioGrp = new MWExclusiveGroup();

        // Both checkboxes share one MWExclusiveGroup so they act as a radio pair, and both report
        // changes to itemStateChanged.
        fForceOption = new MWCheckbox(getLabel(kFORCES), isForce,
                                                                DB_RadioGrp);
            fMotionOption = new MWCheckbox(getLabel(kMOTION), is_DB_Selected,
                                                                DB_RadioGrp);
        fForceOption.addItemListener(this);
        fMotionOption.addItemListener(this);
        // All eight unit choices are built for both layouts and preselected from the stored unit
        // properties; the body layout hides the six motion ones.
        fForceUnitsPop = new UnitsChoice(6);
	    fForceUnitsPop.select(dPopValue);
        fTorqueUnitsPop = new UnitsChoice(10);
	    fTorqueUnitsPop.select(cPopValue);
        /**** The list for Joint premitieves only *********/
        fPosPop = new UnitsChoice(3);
        fVeloPop = new UnitsChoice(4);
        fAccelPop = new UnitsChoice(5);
        fArcPop = new UnitsChoice(7);
        fArcVeloPop = new UnitsChoice(8);
        fArcAccPop = new UnitsChoice(9);
	   fPosPop.select(fValue);
	   fVeloPop.select(gValue);
	   fAccelPop.select(hValue);
	   fArcPop.select(cValue);
	   fArcVeloPop.select(dValue);
	   fArcAccPop.select(eValue);

        // Row and column constants name grid cells: row 1 holds headings, row 2 the force/torque
        // and motion toggles, row 3 the unit labels and row 4 the choices, with angular units in
        // columns 8 to 10 and linear units in columns 12 to 14.
        GridBagLayout gbag = new GridBagLayout();
        fBackPanel.setLayout(gbag);
        final int
            ROW_1 = 0,
            ROW_2 = 1,
            ROW_3 = 2,
            ROW_4 = 3,
            ROW_5 = 4;
        final int
        COL_1 = 0,
            COL_2 = 1,
            COL_3 = 2,
            COL_4 = 3,
            COL_5 = 4,
            COL_6 = 5,
            COL_7 = 6,
            COL_8 = 7,
            COL_9 = 8,
            COL_10 = 9,
            COL_11 = 10,
            COL_12 = 11,
            COL_13 = 12,
            COL_14 = 13,
            COL_15 = 14,
            SINGLE_CELL = 1;
        final double
            WIDE = 0.5,
            FULL_WIDTH = 1.0,
            NARROW = 0.0,
            SLIGHT_HEIGHT = 0.1,
            EXTRA_HEIGHT = 1.0;
        final int
            GAP = 5,
            INDENT = 20,
            FLUSH    = 0,
        	EMPHASIZE = 30,
        	NEXT_TO_JOINT = 3,
            SECTION_GAP = 7,
            MOTION_GAP = 15;
        GridBagConstraints oVec = new GridBagConstraints();
        left_label = new MWLabel(getLabel(PROMPT_TO_PRIMITVE));
        /****** first Row ******************************/
        if  (sBlock.getWhoAreYouToday().equals("Body")) {
            /*** here Define the work sapce fullRe ****/
             left_label = new MWLabel(getLabel("Act.Body.Label.WF"));
            right_label = new MWLabel(getLabel("Act.Body.Label.Ref"));

            DB_Label = new MWLabel(getLabel("SA.Body.Text.WF"));
            DB_Label.setName("SA.Body.Text.WF");
            // The reference frame choice offers the two localized frame labels and defaults to the
            // first one.
            final String[] frameOptions = new String[] {
                    getLabel("SA.Body.Choice.Abs"), getLabel("SA.Body.Choice.Rel")};
            fReferenceFrame = new PMQuickChoice(
                    frameOptions, frameOptions[0]);
            String existingRef = getBlockPropertyValueAsString(
                                        "ReferenceFrame");
            // A stored value containing "Absolute" or "Relative" is mapped to the matching
            // localized label before selection; any other non-empty value is selected as it
            // stands, and an empty value keeps the default.
            if( existingRef.length() > 0 ) {
                if( existingRef.indexOf("Absolute") >= 0 )
                    existingRef = getLabel("SA.Body.Choice.Abs");
                if( existingRef.indexOf("Relative") >= 0 )
                    existingRef = getLabel("SA.Body.Choice.Rel");
                fReferenceFrame.select(existingRef);
                }
            // Force and torque checkboxes start from the stored Force and Torque flags, and the
            // translation and rotation checkboxes from CoordPosition and Angle.
            fRecForcesCheck = new MWCheckbox(getLabel(kBODY_FORCE) + " [ x; y; z ] ");
            fRecTorqueCheck = new MWCheckbox(getLabel(kBODY_TORQUE));
            fRecForcesCheck.setState(PMData.isTrue(bPopValue));
            fRecTorqueCheck.setState(PMData.isTrue(aPopValue));
            fRecLinearCk = new MWCheckbox(getLabel(
                            kBODY_TRANSLATION));
            fRecAngularCk = new MWCheckbox(getLabel(
                            kBODY_ROTATION));
            fRecLinearCk.setState(PMData.isTrue(bValue));
            fRecAngularCk.setState(PMData.isTrue(aValue));

         // The frame prompt and its text share column 1 and the reference label and choice share
         // column 2, so the joint layout can fill the same cells with its primitive prompt, choice
         // and blank canvases.
         fBackPanel.add(left_label,walls(COL_1, ROW_1,3, SINGLE_CELL,
                            NARROW,NARROW, FLUSH, FLUSH,
                            GridBagConstraints.WEST));
            fBackPanel.add(DB_Label, walls(COL_1, ROW_4, SINGLE_CELL,
                                SINGLE_CELL,WIDE, SLIGHT_HEIGHT, FLUSH, INDENT,
                                GridBagConstraints.WEST));
            fBackPanel.add(right_label,walls(COL_2, ROW_1,3, SINGLE_CELL,
                            NARROW, NARROW, GAP,
                                                    FLUSH,
                            GridBagConstraints.WEST));
            fBackPanel.add(fReferenceFrame,walls(COL_2, ROW_4, SINGLE_CELL,
                            SINGLE_CELL,WIDE, NARROW,
                            GAP, INDENT,
                                GridBagConstraints.WEST));
            fBackPanel.add(new Spacer(this, LIN, LIN),walls(COL_1, ROW_5,1, SINGLE_CELL,
                            FULL_WIDTH,
                            NARROW, FLUSH, FLUSH,
                            GridBagConstraints.WEST));
            /*** Now the DOF Checkboxes and their labels everyone skips one cell **/
            fBackPanel.add(fRecTorqueCheck,walls(COL_4, ROW_2,2, SINGLE_CELL,
                            NARROW,
                            NARROW, SECTION_GAP, FLUSH,
                            GridBagConstraints.WEST));
             fBackPanel.add(fRecForcesCheck,walls(COL_5, ROW_2,2, SINGLE_CELL, NARROW, NARROW, NEXT_TO_JOINT, FLUSH,
                            GridBagConstraints.WEST));
           fBackPanel.add(fRecAngularCk,walls(COL_7, ROW_2,3, SINGLE_CELL, NARROW, NARROW, SECTION_GAP, FLUSH,
                            GridBagConstraints.WEST));
           fBackPanel.add(fRecLinearCk,walls(COL_11, ROW_2,3, SINGLE_CELL, NARROW, NARROW, SECTION_GAP, FLUSH,
                            GridBagConstraints.WEST));

        /*  Turn off the other popups */
            fMotionOption.setVisible(false);
            // The translation and rotation checkboxes are still placed and still written by apply,
            // but stay hidden along with all motion units and labels.
            fRecLinearCk.setVisible(false);
            fRecAngularCk.setVisible(false);
            fPosPop.setVisible(false);
            fVeloPop.setVisible(false);
            fAccelPop.setVisible(false);
            fArcPop.setVisible(false);
            fArcVeloPop.setVisible(false);
            fArcAccPop.setVisible(false);
            //labels
            fPosLabel.setVisible(false);
            fVeloLabel.setVisible(false);
            fAccelLabel.setVisible(false);
            fArcLabel.setVisible(false);
            fArcVeloLabel.setVisible(false);
            fArcAccLabel.setVisible(false);

            // A body actuator is always force driven: the Force option is forced on whatever
            // ActuationStyle held, and is shown as a plain label instead of a radio button, so
            // apply writes "Force".
            fForceOption.setState(true);
            fForceOptionTxt = new MWLabel(getLabel(kFORCES)+":");
            fBackPanel.add(fForceOptionTxt,
                walls(COL_3, ROW_1, 3, SINGLE_CELL,
                    NARROW,SLIGHT_HEIGHT, INDENT, FLUSH,
                    GridBagConstraints.WEST));
    }  else {

        // create the joint primitives.
        Object tempJpr =  sBlock.getPropertyValue("Primitive");
        Object bogusProps2 = null;
        String jChoice = null;
        // The stored primitive may be a single Character, which is turned into a one-character
        // String so it can be matched against the choice items.
        if (tempJpr instanceof Character) {
            jChoice = new String();
            jChoice += ((Character) tempJpr).charValue();
        } else {
            jChoice = (String) tempJpr;
        }
       /***** Fill up the list from a Prototype Block ***********/
        getSimulinkBlock().getProperty("PosiblePrimitives");
        fPrimitveChoice = new MWChoice();
        try {
            // Any failure from here on, including a missing or non-JointBlock primitive source or
            // a wrongly typed primitive list, is caught below and leaves the "unknown" label in
            // the choice.
            Object ty = sBlock.getPossiblePrimitives();
            if ((ty == null) || !(ty instanceof JointBlock)) {
                throw new Exception("Unconnected Actuator.");
            }
            JointBlock sen_actuator_block =
                            (JointBlock)(ty);
            Object theJList =
                        
                        (sen_actuator_block.getPrimitives());
            if ((theJList != null) &&
                    (((JointPrimitive[])theJList).length > 0))  {
                int kk=0;
                for (kk=0;kk< ((JointPrimitive[])theJList).length; kk++) {
                    fPrimitveChoice.addItem (
                            ((JointPrimitive[])theJList)[kk].getName());
                    // A stored primitive of "None", in any case, is replaced by the first listed
                    // primitive's name, so the first entry gets selected.
                    if ((kk==0) && ("None".equalsIgnoreCase(jChoice))) {
                        jChoice =
                            ((JointPrimitive[])theJList)[kk].getName();
                    }
                }    /* end for kk */
            }      /* end created a list right? */
            if (jChoice != null) {
                fPrimitveChoice.select(jChoice);
            }
        }  catch (Exception z) {
            // Items added before the failure stay in the choice, followed by the unknown label.
            fPrimitveChoice.addItem(getLabel("SA.Joint.Choice.Unknown"));
        } /*** Now a list exists *****/
        fPrimitveChoice.addItemListener(this);

        fRecForcesText = new MWLabel(getLabel(APPLY_J_FORCE));
        fRecTorqueText = new MWLabel(getLabel(APPLY_J_TORQUE));
        fRecLinearTxt = new MWLabel(getLabel(APPLY_J_TRANSLATION));
        fRecAngularTxt = new MWLabel(getLabel(APPLY_J_ROTATION));

        // Joint layout mirrors the body layout's cells: prompt and primitive choice in column 1,
        // blank canvases in column 2, and text labels where the body layout puts checkboxes.
        fBackPanel.add(new MWLabel(getLabel(PROMPT_TO_PRIMITVE)),
                walls(COL_1, ROW_1, 3, SINGLE_CELL,
                        NARROW,NARROW, FLUSH, FLUSH,
                        GridBagConstraints.WEST));
       fBackPanel.add(fPrimitveChoice,
                walls(COL_1, ROW_4, SINGLE_CELL, SINGLE_CELL,
                        WIDE, SLIGHT_HEIGHT,
                        FLUSH,INDENT, GridBagConstraints.WEST));

        // Empty canvases hold column 2 open so the following columns line up the same way in both
        // layouts.
        fBackPanel.add(new MWCanvas(), walls(COL_2, ROW_1,3, SINGLE_CELL,
                        NARROW, NARROW, GAP,FLUSH,
                        GridBagConstraints.WEST));
       fBackPanel.add(new MWCanvas(),
                walls(COL_2, ROW_4, SINGLE_CELL, SINGLE_CELL,
                        WIDE, NARROW,
                        GAP,INDENT, GridBagConstraints.WEST));
        fBackPanel.add(fRecTorqueText,
                walls(COL_4, ROW_2, 2, SINGLE_CELL,
                        NARROW, NARROW, SECTION_GAP, FLUSH,
                        GridBagConstraints.WEST));
       fBackPanel.add(fRecForcesText,
                walls(COL_5, ROW_2, 2, SINGLE_CELL,
                        NARROW, NARROW, NEXT_TO_JOINT, FLUSH,
                        GridBagConstraints.WEST));
       fBackPanel.add(fRecAngularTxt,
                walls(COL_7, ROW_2, 3, SINGLE_CELL,
                        NARROW, NARROW, SECTION_GAP, FLUSH,
                        GridBagConstraints.WEST));
        fBackPanel.add(fRecLinearTxt,
                walls(COL_11, ROW_2, 3, SINGLE_CELL,
                        NARROW, NARROW, SECTION_GAP, FLUSH,
                        GridBagConstraints.WEST));

        // Unlike the body layout, the joint layout shows the Force option as a live radio button,
        // at the cell the body layout gives to its Force label.
        fBackPanel.add(fForceOption,
            walls(COL_3, ROW_1, 3, SINGLE_CELL,
                NARROW,SLIGHT_HEIGHT, INDENT, FLUSH,
                GridBagConstraints.WEST));

    }
         // From here on every control is placed in both layouts, with the motion controls already
         // hidden for a body actuator.
         fBackPanel.add(fTorqueUnitsPop,
                walls(COL_4, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW, SECTION_GAP, INDENT,
                        GridBagConstraints.WEST));
        fBackPanel.add(fForceUnitsPop,
                walls(COL_5, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW, NEXT_TO_JOINT, INDENT,
                        GridBagConstraints.WEST));

        fBackPanel.add(fMotionOption,
                walls(COL_6, ROW_1, 3, SINGLE_CELL,
                        NARROW,SLIGHT_HEIGHT, MOTION_GAP, FLUSH,
                        GridBagConstraints.WEST));

        fBackPanel.add(fArcLabel,
                walls(COL_8, ROW_3, 1, SINGLE_CELL,
                        NARROW, NARROW, SECTION_GAP, FLUSH,
                        GridBagConstraints.WEST));
        fBackPanel.add(fArcPop,
                walls(COL_8, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW, SECTION_GAP, INDENT,
                        GridBagConstraints.WEST));

        fBackPanel.add(fArcVeloLabel,
                walls(COL_9, ROW_3, 1, SINGLE_CELL,
                        NARROW, NARROW, NEXT_TO_JOINT, FLUSH,
                        GridBagConstraints.WEST));
        fBackPanel.add(fArcVeloPop,
                walls(COL_9, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW, NEXT_TO_JOINT, INDENT,
                        GridBagConstraints.WEST));

       fBackPanel.add(fArcAccLabel,
                walls(COL_10, ROW_3, 1, SINGLE_CELL,
                        NARROW, NARROW, NEXT_TO_JOINT, FLUSH,
                        GridBagConstraints.WEST));
        fBackPanel.add(fArcAccPop,
                walls(COL_10, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW, NEXT_TO_JOINT, INDENT,
                        GridBagConstraints.WEST));
        // Two spacers whose width is set by EMPHASIZE keep space in column 10 in the heading and
        // toggle rows, where no other control sits.
        fBackPanel.add(new Spacer(
                this, EMPHASIZE, LIN), walls(COL_10, ROW_1, 1, SINGLE_CELL,
                        .3, NARROW, FLUSH, FLUSH,
                        GridBagConstraints.WEST));
        fBackPanel.add(new Spacer(
                this, EMPHASIZE, LIN), walls(COL_10, ROW_2, 1, SINGLE_CELL,
                        .3, NARROW, FLUSH, FLUSH,
                        GridBagConstraints.WEST));
        fBackPanel.add(fPosLabel,
                walls(COL_12, ROW_3, 1, SINGLE_CELL,
                        NARROW, NARROW, SECTION_GAP, FLUSH,
                        GridBagConstraints.WEST));
         fBackPanel.add(fPosPop,
                walls(COL_12, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW, SECTION_GAP, INDENT,
                        GridBagConstraints.WEST));
        fBackPanel.add(fVeloLabel,
                walls(COL_13, ROW_3, 1, SINGLE_CELL,
                        NARROW, NARROW,
                        NEXT_TO_JOINT, FLUSH, GridBagConstraints.WEST));
        fBackPanel.add(fVeloPop,
                walls(COL_13, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW, NEXT_TO_JOINT,
                        INDENT, GridBagConstraints.WEST));
        fBackPanel.add(fAccelLabel,
                 walls(COL_14, ROW_3, 1, SINGLE_CELL,
                        NARROW, NARROW,
                        NEXT_TO_JOINT, FLUSH, GridBagConstraints.WEST));
        fBackPanel.add(fAccelPop,
                walls(COL_14, ROW_4, 1, SINGLE_CELL,
                        WIDE, NARROW,
                        NEXT_TO_JOINT,INDENT, GridBagConstraints.WEST));
        // The last spacer spans the four rows of column 15, and its EXTRA_HEIGHT weight lets it
        // take up extra vertical space.
        fBackPanel.add(new Spacer(this, 15, 2),
                walls(COL_15, ROW_1, 4, SINGLE_CELL,
                        NARROW,EXTRA_HEIGHT, FLUSH, FLUSH,
                        GridBagConstraints.WEST));
        /**** Giv names ***/
    fForceOption.setName(kFORCES);
    fMotionOption.setName(kMOTION);
	 fForceUnitsPop.setName("Pop.Units.Force");
	 fTorqueUnitsPop.setName("Pop.Units.Torque");;
    fPosPop.setName("Pop.Units.Pos");
     fVeloPop.setName("Pop.Units.Velo");
    fAccelPop.setName("Pop.Units.Accel");
    fArcPop.setName("Pop.Units.Angle");
    fArcVeloPop.setName("Pop.Units.AngleVelo");
    fArcAccPop.setName("Pop.Units.AngleAccel");
    if (fReferenceFrame != null)
        fReferenceFrame.setName("Act.Body.Pop.Ref");
     if (fRecForcesCheck != null)
        fRecForcesCheck.setName("Act.Body.Check.Force");
    if (fRecTorqueCheck != null)
        fRecTorqueCheck.setName("Act.Body.Check.Torque");
     if (fRecLinearCk != null)
        fRecLinearCk.setName("Act.Body.Check.Translate");
    if (fRecAngularCk != null)
        fRecAngularCk.setName("Act.Body.Check.Rotate");
    if (fPrimitveChoice != null)
        fPrimitveChoice.setName("Act.Joint.Pop.Primitive");
         // Sets the initial enabled states from the radio pair and the primitive selection that
         // were just loaded.
         itemStateChanged(null);
  }
  /*************************************
   * object clean up before getting killed  
   **************************************/
    public void cancel() {
       }
    public void setLock(String state) {
     }

    /**
     * Returns false, writing nothing, if a body actuator has neither force nor torque checked;
     * otherwise writes each control that exists to its block property and returns false if writing
     * throws.
     */
    public boolean apply() {

        BlockDialogData sBlock = getSimulinkBlock();
        if (sBlock != null) {
            MechanicalActuatorBlock
                thisBlock = (MechanicalActuatorBlock) sBlock;
            if (thisBlock != null) {
            // In the body layout both checkboxes always exist, so reading their state here cannot
            // meet a null field.
            if (thisBlock.getWhoAreYouToday().equals("Body")) {
                if ((!fRecForcesCheck.getState()) &&
                    (!fRecTorqueCheck.getState())){
                    PMMatlab.feval("errordlg",new Object[] {
                        "At least one of the Generalized forces must be selected.",
                                    "Body Actuator: Apply", "modal" },
                            null);
                    return false;
                }
            }
            }   // endif
            try {
                if (fReferenceFrame != null) {
                    sBlock.setPropertyValue("ReferenceFrame",
                    		fReferenceFrame.getSelectedItem());
                }
                // The primitive is written only when a real primitive is selected, so the unknown
                // label never replaces the stored value.
                if (fPrimitveChoice != null
                    && !getLabel("SA.Joint.Choice.Unknown").equals(fPrimitveChoice.getSelectedItem()))
                    sBlock.setPropertyValue("Primitive",
                    		fPrimitveChoice.getSelectedItem());
                if (fRecTorqueCheck != null)
                    sBlock.setPropertyValue("Torque",
                    		PMData.isOnOrOff(fRecTorqueCheck.getState()));
                if (fRecForcesCheck != null)
                    sBlock.setPropertyValue("Force",
                    		PMData.isOnOrOff(fRecForcesCheck.getState()));

		if (fTorqueUnitsPop != null)
                    sBlock.setPropertyValue("TorqueUnits", fTorqueUnitsPop.getSelectedItem());

		if (fForceUnitsPop != null)
                    sBlock.setPropertyValue("ForceUnits", fForceUnitsPop.getSelectedItem());

                if (fRecAngularCk != null)
                    sBlock.setPropertyValue("Angle",
                    		PMData.isOnOrOff(fRecAngularCk.getState()));
                if (fRecLinearCk != null)
                    sBlock.setPropertyValue("CoordPosition",
                    		PMData.isOnOrOff(fRecLinearCk.getState()));

		if (fPosPop != null)
                    sBlock.setPropertyValue("CoordPositionUnits", fPosPop.getSelectedItem());

		if (fVeloPop != null)
                    sBlock.setPropertyValue("VelocityUnits", fVeloPop.getSelectedItem());

		if (fAccelPop != null)
                    sBlock.setPropertyValue("AccelerationUnits", fAccelPop.getSelectedItem());

		if (fArcPop != null)
                    sBlock.setPropertyValue("AngleUnits", fArcPop.getSelectedItem());

		if (fArcVeloPop != null)
                    sBlock.setPropertyValue("ArcVelocityUnits", fArcVeloPop.getSelectedItem());

		if (fArcAccPop != null)
                    sBlock.setPropertyValue("ArcAccelerationUnits", fArcAccPop.getSelectedItem());

		// "Event" is written only if neither radio button is on; otherwise Force takes priority
		// over Motion.
		String aVal = "Event";
		if (fForceOption.getState()) {
		    aVal = "Force";
		} else
		if (fMotionOption.getState()) {
		    aVal = "Motion";
		}
		sBlock.setPropertyValue("ActuationStyle", aVal);
		// Runs last, after every property has been set on sBlock.
		sBlock.pushDataToBlock();
	    } catch (Exception ex) {
		// Any failure while writing is printed and apply returns false.
		System.out.println("DEBUG: Apply Exception:\n" + ex.toString());
		return false;
	    }
	 }

	// Also reached when the panel has no block, in which case nothing is written.
	return true;
    }  // end apply
    /**
     * Fixed-size blank canvas used to reserve grid cells; it keeps the panel reference it was
     * given.
     */
    private static class Spacer extends MWCanvas
        {
	private final MechanicalActuatorBlockBPP outer;
	public Spacer(MechanicalActuatorBlockBPP xx)
	    {
	    // Without explicit sizes a spacer is 16 by 16.
	    this(xx, 16, 16);
	    }
	public Spacer(MechanicalActuatorBlockBPP xx, int width, int height)
	    {
	    super(width, height);
	    outer = xx;
	    }
    
	// Keeps the spacer from shrinking below its preferred size.
        public Dimension getMinimumSize()
	    { 
	    return getPreferredSize();
	    }
	}	// end sub class Spacer  
}
