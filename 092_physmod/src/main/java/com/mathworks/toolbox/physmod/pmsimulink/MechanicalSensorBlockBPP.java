/*
 * Builds and applies the parameter dialog of a mechanical sensor block, laid out as a body sensor
 * or a joint sensor depending on what the block reports. Each measurement row is a checkbox plus a
 * units choice made by addCheckedPopup, which appends its widgets, property names and output width
 * to five parallel vectors at one shared index. makeContentPanel must run first so fBackPanel
 * exists. For joints, the primitive choice drives adjustVisibilities, which swaps row groups in
 * the property panel. A transformation event for this block clears that state and rebuilds, and
 * apply writes the built widgets back as block properties.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;
import com.mathworks.toolbox.physmod.pmutil.TransformationEvent;
import com.mathworks.toolbox.physmod.pmutil.TransformationListener;
import com.mathworks.toolbox.physmod.pmwt.PropertyValuePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class MechanicalSensorBlockBPP
    extends BlockParamPanel
    implements TransformationListener, ItemListener
{
    private static final int GAPS = 5;

    /**
     * Resource keys passed to getLabel for the displayed text; the two mux keys also become the
     * names of the mux checkboxes.
     */
    private static final String MEASUREMENTS_HEADER = "Sense.Gbox";
    
    private static final String FRAME_MEASURE_PROMPT = "Sense.Body.Label.WF";
    private static final String FRAME_REFERENCE_PROMPT = "Sense.Body.Label.Ref";

    private static final String CHOOSE_INERTIAL = "SA.Body.Choice.Abs";
    private static final String CHOOSE_RELATIVE = "SA.Body.Choice.Rel";

    private static final String JOINT_PRIMITIVE_PROMPT = "Sense.Joint.Label.Primitive";
    private static final String JOINT_MUX_KEY = "Sense.Joint.Check.Mux";
    private static final String BODY_MUX_KEY  = "Sense.Body.Check.Mux";
    /**
     * Outer group box that holds the whole layout; it is null until makeContentPanel runs, and
     * theMoonIsFull rebuilds nothing while it is null.
     */
    MWGroupbox fBackPanel = null;
    /**
     * Grid of measurement rows. Each new layout replaces it, and addCheckedPopup and
     * adjustVisibilities add rows to the current one and remove rows from it.
     */
    PropertyValuePanel fPropertyPanel;
    //For joints:
    PropertyValuePanel fReactionsPanel;
    /**
     * These choices stay null in a layout that doesn't build them, which is how apply knows which
     * properties to skip.
     */
    MWChoice fReferenceFrame;
    MWChoice fPrimitveChoice;
    //For bodies:
    MWCheckbox fMuxChoice;
    private MWChoice fReactionSensedSide = null;
    private MWChoice fReactionReferenceFrame = null;

    /**
     * Parallel vectors: index i in each one belongs to the same row, holding the checkbox, its
     * units choice, the two property names and the row's output width as a string.
     */
    private java.util.Vector fCheckboxList;
    private java.util.Vector fPopupList;
    private java.util.Vector fCheckboxProps;
    private java.util.Vector fPopupProps;
    private java.util.Vector fWidthList;

    /**
     * Lists the widths of rows whose checkbox is ticked and reported as showing by AWT. For
     * example, a ticked position row and a ticked pose row on a body give "[ 3 9 ]", and no
     * qualifying rows give "[ ]".
     */
    public String getOutputVector() {
	String OV = "[ ";
	for (int i = 0; i < fCheckboxList.size(); i++) {
	    MWCheckbox b = (MWCheckbox)fCheckboxList.elementAt(i);
	    if (b.getState() && b.isShowing()) {
		OV += (fWidthList.elementAt(i) + " ");
	    }
	}
	OV += "]";
	return OV;
    }


    /**
     * Row indices returned by addCheckedPopup in the joint layout, grouped by primitive;
     * adjustVisibilities compares each row index against them to pick the rows for the selected
     * primitive.
     */
    private int fX;	//Prismatic stuff...
    private int fV;
    private int fA;
    private int fF;
    private int fAX;	//Revolute stuff...
    private int fAV;
    private int fAA;
    private int fAF;
    private int fQ;	//Spherical stuff...
    private int fQdt;
    private int fQddt;

    //Random and always visible...
    private int fRF;
    /**
     * The value -1 marks the reaction torque row as not yet built, so adjustVisibilities skips it
     * until addSensingReactionsFields assigns a real index.
     */
    private int fRT;
    
    /**
     * Leaves the panel unbuilt and unsubscribed; the block-taking constructor below also runs
     * initialize and registers with the block.
     */
    public MechanicalSensorBlockBPP() {
	super();
	fCheckboxList = new java.util.Vector(11);
	fPopupList = new java.util.Vector(11);
	fCheckboxProps = new java.util.Vector(11);
	fPopupProps = new java.util.Vector(11);
	fWidthList = new java.util.Vector(11);
	fRT = -1;
    }

    public MechanicalSensorBlockBPP(BlockDialogData b) {
	super(b);
	fCheckboxList = new java.util.Vector(11);
	fPopupList = new java.util.Vector(11);
	fCheckboxProps = new java.util.Vector(11);
	fPopupProps = new java.util.Vector(11);
	fWidthList = new java.util.Vector(11);
	fRT = -1;
	// Registration casts the block to MechanicalSensorBlock, so any other BlockDialogData type
	// fails here with a ClassCastException.
	initialize();
	((MechanicalSensorBlock)b).addTransformationListener(this);
    }

    private static final String getLabel(String s) {
	return PMData.getLabel(s);
    }

    /**
     * Within this class, only the primitive choice registers this listener. A choice event maps
     * the first letter of the selection to a layout: R is revolute 0, P is prismatic 1, S is
     * spherical 2 and W is weld 3. U keeps the current rows, and any other letter or an empty
     * selection ends in a caught exception that leaves the layout unchanged. Events from any other
     * source rebuild the whole panel.
     */
    public void itemStateChanged(ItemEvent e) {
	String theChoice;
	if (e.getSource() instanceof MWChoice) {
	    theChoice = fPrimitveChoice.getSelectedItem();
	    try {
		if (theChoice.charAt(0) == 'R') {
		    adjustVisibilities(0);
		} else if (theChoice.charAt(0) == 'P') {
		    adjustVisibilities(1);
		} else if (theChoice.charAt(0) == 'S') {
		    adjustVisibilities(2);
		} else if (theChoice.charAt(0) == 'W') {
		    adjustVisibilities(3);
		} else if (theChoice.charAt(0) == 'U') {
		} else {
		    throw new java.lang.Exception("Invalid Primitive found.");
		}
	    } catch (Exception ex) {
	    }
	} else {
	    // An event built with this panel's own block as its source passes the source check in
	    // theMoonIsFull and forces a full rebuild.
	    theMoonIsFull(new TransformationEvent(getSimulinkBlock(),null,null));
	}
	validate();
	repaint();
    }


    /**
     * Rebuilds only when the event's source is this panel's block and both panels already exist.
     * Clearing the vectors, resetting fRT and nulling the choices keeps indices from the old
     * layout out of the new one, and makes apply skip widgets the new layout doesn't create.
     */
    public void theMoonIsFull(TransformationEvent p1) {
	if ((p1.getSource() != null) & p1.getSource().equals(getSimulinkBlock())
	    & fBackPanel != null & fPropertyPanel != null) {
	    fBackPanel.removeAll();
	    fPropertyPanel.removeAll();
	    fCheckboxList.removeAllElements();
	    fPopupList.removeAllElements();
	    fCheckboxProps.removeAllElements();
	    fPopupProps.removeAllElements();
	    fWidthList.removeAllElements();
	    fRT = -1;
	    fReferenceFrame = fPrimitveChoice = fReactionSensedSide = fReactionReferenceFrame = null;
	    makeCustomContent();
	}
    }

    /**
     * The group box is created before makeCustomContent because both layout builders add into it;
     * each builder also replaces this BorderLayout with one that has no gaps.
     */
    public java.awt.Component makeContentPanel() {
	fBackPanel = new MWGroupbox(getLabel(MEASUREMENTS_HEADER));
	fBackPanel.setLayout(new BorderLayout(0,10));
	makeCustomContent();
	return fBackPanel;
    }

    public void makeCustomContent() {
	// Anything other than a MechanicalSensorBlock reporting Body or Joint leaves the group box
	// empty.
	if ((getSimulinkBlock() != null) && ((getSimulinkBlock()) instanceof MechanicalSensorBlock)) {
	    MechanicalSensorBlock b = (MechanicalSensorBlock)getSimulinkBlock();
	    if (b.getWhoAreYouToday().equals("Body")) {
		makeBodyPanel(b);
	    } else if (b.getWhoAreYouToday().equals("Joint")) {
		makeJointPanel(b);
	    }
	}
	this.validate();
    }
    
    /**
     * Body layout: a reference frame choice, six measurement rows and a mux checkbox, with no rows
     * hidden by primitive.
     */
    public void makeBodyPanel(MechanicalSensorBlock b) {
	fBackPanel.setLabel(getLabel(MEASUREMENTS_HEADER));
	
	fPropertyPanel = new PropertyValuePanel(4);
	fPropertyPanel.setHGap(50);
	//First row: the measured frame and its reference.
	fPropertyPanel.addPVPair(getLabel(FRAME_MEASURE_PROMPT), new MWLabel("(see block diagram)"));
	MWLabel tempLabel = new MWLabel(getLabel(FRAME_REFERENCE_PROMPT));
	String[] bodyItemList = {getLabel(CHOOSE_INERTIAL), getLabel(CHOOSE_RELATIVE)};
	fReferenceFrame = new PMQuickChoice(bodyItemList, bodyItemList[0]);
	// The stored value is mapped to a label by substring. Text containing Absolute selects the
	// inertial label and text containing Relative selects the relative one; other non-empty text
	// is selected as is, and an empty value keeps the first item.
	String temp = getBlockPropertyValueAsString("ReferenceFrame");
	if (temp.length() > 0) {
	    if (temp.indexOf("Absolute") >= 0) {
		temp = getLabel(CHOOSE_INERTIAL);
	    }
	    if (temp.indexOf("Relative") >= 0) {
		temp = getLabel(CHOOSE_RELATIVE);
	    }
	    fReferenceFrame.select(temp);
	}
	fPropertyPanel.addPVPair(tempLabel, fReferenceFrame);
	//make a spacer...
	fPropertyPanel.addPVPair(new MWCanvas(new Dimension(30,10)), new MWCanvas());
	//All others are added via calls to addCheckedPopup...
	addCheckedPopup(" [ x; y; z ] " + getLabel("Label.Pos"), "CoordPosition", "Label.Pos", 3, "CoordPositionUnits", "Pop.Units.Pos"
			, "3");
	addCheckedPopup(" [ x'; y'; z' ] " + getLabel("Label.Velo"), "Velocity", "Label.Velo", 4, "VelocityUnits" , "Pop.Units.Velo"
			, "3");
	addCheckedPopup(" [ \u03b8x'; \u03b8y'; \u03b8z' ] " + getLabel("Label.AngleVelo"), "ArcVelocity", "Label.AngleVelo", 8
			, "ArcVelocityUnits", "Pop.Units.AngleVelo", "3");
	// The pose row outputs a 3 x 3 matrix, so its width is 9; its units choice is hidden, which
	// leaves only the checkbox visible.
	int gosh = addCheckedPopup(" [ 3 x 3 ] " + getLabel("Label.Pose"), "Pose", "Label.Pose", 7
			, "QuaternionUnits", "Pop.Units.Angle", "9");
	((MWChoice)fPopupList.elementAt(gosh)).setVisible(false);

	addCheckedPopup(" [ x''; y''; z'' ] " + getLabel("Label.Accel"), "Acceleration", "Label.Accel", 5, "AccelerationUnits", "Pop.Units.Accel"
			, "3");
	addCheckedPopup(" [ \u03b8x''; \u03b8y''; \u03b8z'' ] " + getLabel("Label.AngleAccel"), "ArcAcceleration", "Label.AngleAccel", 9
			, "ArcAccelerationUnits", "Pop.Units.AngleAccel", "3");
	// Muxed is read through PMData.isTrue to set the mux checkbox, and apply writes it back with
	// isOnOrOff.
	String s = getBlockPropertyValueAsString("Muxed");
	fMuxChoice = new MWCheckbox(getLabel(BODY_MUX_KEY), PMData.isTrue(s));
	fBackPanel.setLayout(new BorderLayout());
	fBackPanel.add(fPropertyPanel, BorderLayout.CENTER);
	fBackPanel.add(fMuxChoice, BorderLayout.SOUTH);
	fMuxChoice.setName(BODY_MUX_KEY);
	fReferenceFrame.setName("Sense.Body.Pop.Ref");
	tempLabel.setName("SA.Body.Text.WF");	
    }

    

    private void makeJointPanel(MechanicalSensorBlock b) {
	fBackPanel.setLabel(getLabel(MEASUREMENTS_HEADER));
	// An empty stored primitive is treated as None, which the loop below replaces with the first
	// supported primitive.
	String s = getBlockPropertyValueAsString("Primitive");
	if(s.length() < 1)
	    s = "None";
	//Before we do anything, we need to find out which primitives are supported by the block
	//and what they are so we can display them in a Menu.
	fPrimitveChoice = new MWChoice();
	try {
	    // A null or non-JointBlock answer throws and lands in the catch, which shows a single
	    // Unknown item that apply never writes back as the primitive.
	    BlockDialogData blah = b.getPossiblePrimitives();
	    if (blah == null || (!(blah instanceof JointBlock))) {
		throw new Exception("Oops");
	    }
	    JointPrimitive[] primitives = ((JointBlock)blah).getPrimitives();
	    if ((primitives != null) && (primitives.length > 0)) {
		// fnord records whether the stored name matches a supported primitive, ignoring case; if
		// none matches, the first primitive is chosen. For example, with primitives R1 and P1, a
		// stored P1 stays selected, while a stored X falls back to R1.
		boolean fnord = false;
		for (int i = 0; i < primitives.length; i++) {
		    fPrimitveChoice.addItem(primitives[i].getName());
		    if (i == 0 && s.equalsIgnoreCase("None")) {
			s = primitives[i].getName();
		    }
		    if (fnord == false && s.equalsIgnoreCase(primitives[i].getName())) {
			fnord = true;
		    }
		}
		if (fnord == false) {
		    s = primitives[0].getName();
		}
	    }
	    fPrimitveChoice.select(s);
	} catch (Exception e) {
	    fPrimitveChoice.addItem(PMData.getLabel("SA.Joint.Choice.Unknown"));
	}
	fPrimitveChoice.addItemListener(this);
	fPrimitveChoice.setName("Sense.Joint.Pop.Primitive");

	///Now we can start simply adding to our Property Panel:
	fPropertyPanel = new PropertyValuePanel(4);
	fPropertyPanel.setHGap(20);
	fPropertyPanel.addPVPair(new MWLabel(getLabel(JOINT_PRIMITIVE_PROMPT)), fPrimitveChoice);

	fPropertyPanel.addPVPair(new MWCanvas(new Dimension(5, 5)), new MWCanvas());
	// This order fixes the row indices. Revolute rows get 0 to 3, prismatic rows 4 to 7, spherical
	// rows 8 to 10, and the reaction torque and force rows 11 and 12.
	addRevoluteFields();
	addPrismaticFields();
	addSphericalFields();
	addSensingReactionsFields();
	
	//A second panel holds the choices for the side and the
	//coordinate system the reactions are measured in:
	fReactionsPanel = new PropertyValuePanel(4);
	fReactionsPanel.setHGap(20);
	String whiteSpace = new String("      ");
	MWLabel tempLabel2 = new MWLabel(whiteSpace+"Reactions measured on:");
	String[] sideList = {"Base","Follower"};
	String TestString = getBlockPropertyValueAsString("ReactionSensedSide");
	// Both reaction choices start from the stored property text, which is passed to PMQuickChoice
	// as the initial item.
	fReactionSensedSide = new PMQuickChoice(sideList, TestString);
	fReactionsPanel.addPVPair(tempLabel2, fReactionSensedSide);
	MWLabel tempLabel3 = new MWLabel(whiteSpace+"With respect to coordinate system: ");
	String[] frameList = {PMData.getLabel(CHOOSE_INERTIAL), PMData.getLabel(CHOOSE_RELATIVE)};
	String TestString3 = getBlockPropertyValueAsString("ReactionReferenceFrame"); 
	fReactionReferenceFrame = new PMQuickChoice(frameList,TestString3);
	fReactionsPanel.addPVPair(tempLabel3, fReactionReferenceFrame);
	fMuxChoice = new MWCheckbox(getLabel(JOINT_MUX_KEY), PMData.isTrue(getSimulinkBlock().getProperty("Muxed").getValueAsString()));
	fMuxChoice.setName(JOINT_MUX_KEY);
	
	// Uses the same first-letter mapping as itemStateChanged. When s starts with none of these
	// letters, for example None after a failed lookup, the caught exception skips this step and
	// every row added above stays in the panel.
	try {
	    if (s.charAt(0) == 'R') {
		adjustVisibilities(0);
	    } else if (s.charAt(0) == 'P') {
		adjustVisibilities(1);
	    } else if (s.charAt(0) == 'S') {
		adjustVisibilities(2);
	    } else if (s.charAt(0) == 'W') {
		adjustVisibilities(3);
	    } else if (s.charAt(0) == 'U') {
	    } else {
		throw new java.lang.Exception("Invalid Primitive found.");
	    }
	} catch (Exception e) {
	}
	fBackPanel.setLayout(new BorderLayout());
	fBackPanel.add(fPropertyPanel, BorderLayout.NORTH);
	fBackPanel.add(fReactionsPanel, BorderLayout.CENTER);
	fBackPanel.add(fMuxChoice, BorderLayout.SOUTH);
    }
    

    /*
     * What we do here is remove all of the checkboxes/menus that have been 
     * added to fPropertyPanel and then add the ones we wish to be visible at this point.
     * gee: 0 revolute, 1 prismatic, 2 spherical, 3 weld.
     */ 
    private void adjustVisibilities(int gee) {
	MWChoice um;
	MWCheckbox tempCheck;

	if ((fRT > -1) && (fRT < fPopupList.size())) {
	    tempCheck = (MWCheckbox)fCheckboxList.elementAt(fRT);
	    fPropertyPanel.removePVPair(tempCheck);
	}
	if ((fRF > -1) && (fRF < fPopupList.size())) {
	    tempCheck = (MWCheckbox)fCheckboxList.elementAt(fRF);
	    fPropertyPanel.removePVPair(tempCheck);
	}
	
	for (int i = 0; i < fPopupList.size(); i++) {
	    tempCheck = (MWCheckbox)fCheckboxList.elementAt(i);
	    um = (MWChoice)fPopupList.elementAt(i);
	    if ((i == fX) || (i == fV) || (i == fA) || (i == fF)) {
		if (gee == 1) {
		    fPropertyPanel.addPVPair(tempCheck, um);
		} else {
		    fPropertyPanel.removePVPair(tempCheck);
		}
	    } else if ((i == fAX) || (i == fAV) || (i == fAA) || (i == fAF)) {
		if (gee == 0) {
		    fPropertyPanel.addPVPair(tempCheck, um);
		} else {
		    fPropertyPanel.removePVPair(tempCheck);
		}
	    } else if ((i == fQ) || (i == fQdt) || (i == fQddt)) {
		if (gee == 2) {
		    fPropertyPanel.addPVPair(tempCheck, um);
		} else {
		    fPropertyPanel.removePVPair(tempCheck);
		}
	    }
	}
	//If we've already created the reaction checkbox...
	if ((fRT > -1) && (fRT < fPopupList.size())) {
	    tempCheck = (MWCheckbox)fCheckboxList.elementAt(fRT);
	    um = (MWChoice)fPopupList.elementAt(fRT);
	    fPropertyPanel.addPVPair(tempCheck, um);
	}
	if ((fRF > -1) && (fRF < fPopupList.size())) {
	    tempCheck = (MWCheckbox)fCheckboxList.elementAt(fRF);
	    um = (MWChoice)fPopupList.elementAt(fRF);
	    fPropertyPanel.addPVPair(tempCheck, um);
	}
	this.validate();
	this.repaint();
    }
    
    /**
     * Revolute and prismatic rows each output one value, which gives width 1; their computed
     * torque and force labels are built from lower-cased label text.
     */
    private void addRevoluteFields() {
	fAX = addCheckedPopup(getLabel("Label.Angle"), "Angle", "Label.Angle", 7
			      , "AngleUnits", "Pop.Units.Angle", "1");
	fAV = addCheckedPopup(getLabel("Label.AngleVelo"), "ArcVelocity", "Label.AngleVelo", 8
			      , "ArcVelocityUnits", "Pop.Units.AngleVelo", "1");
	fAA = addCheckedPopup(getLabel("Label.AngleAccel"), "ArcAcceleration", "Label.AngleAccel", 9
			      , "ArcAccelerationUnits", "Pop.Units.AngleAccel", "1");
	fAF = addCheckedPopup("Computed " + getLabel("Label.Torque").toLowerCase(), "Torque", "Label.Torque", 10
			      , "TorqueUnits", "Pop.Units.Torque", "1");
    }

    /**
     * Quaternion rows output 4 values each and share the QuaternionUnits property, which apply
     * writes once per row in row order; their units choices are hidden, so only the checkboxes
     * show.
     */
    private void addSphericalFields() {
	fQ = addCheckedPopup(getLabel("SA.Joint.Choice.Quaternion0"), "Quaternion", "SA.Joint.Choice.Quaternion0", 7
			      , "QuaternionUnits", "Pop.Units.Angle", "4");
	fQdt = addCheckedPopup(getLabel("SA.Joint.Choice.Quaternion1"), "QuaternionDT", "SA.Joint.Choice.Quaternion1", 7
			      , "QuaternionUnits", "Pop.Units.Angle", "4");
	fQddt = addCheckedPopup(getLabel("SA.Joint.Choice.Quaternion2"), "QuaternionDDT", "SA.Joint.Choice.Quaternion2", 7
				, "QuaternionUnits", "Pop.Units.Angle", "4");
	//Hide them to start:
	((MWChoice)fPopupList.elementAt(fQ)).setVisible(false);
	((MWChoice)fPopupList.elementAt(fQdt)).setVisible(false);
	((MWChoice)fPopupList.elementAt(fQddt)).setVisible(false);
    }
    private void addPrismaticFields() {
	fX = addCheckedPopup(getLabel("Label.Pos"), "CoordPosition", "Label.Pos", 3
			     , "CoordPositionUnits", "Pop.Units.Pos", "1");
	fV = addCheckedPopup(getLabel("Label.Velo"), "Velocity", "Label.Velo", 4
			     , "VelocityUnits", "Pop.Units.Velo", "1");
	fA = addCheckedPopup(getLabel("Label.Accel"), "Acceleration", "Label.Accel", 5
			     , "AccelerationUnits", "Pop.Units.Accel", "1");
	fF = addCheckedPopup("Computed " + getLabel("Label.Force").toLowerCase(), "Force", "Label.Force", 6
			     , "ForceUnits", "Pop.Units.Force", "1");
    }
    
    /**
     * Reaction rows output three components each and, unlike the primitive rows,
     * adjustVisibilities puts them back for every primitive.
     */
    private void addSensingReactionsFields() {
         fRT = addCheckedPopup("Reaction torque", "ReactionMoment", "Label.Torque", 10
                              , "ReactionMomentUnits", "Pop.Units.Torque", "3");
	 fRF = addCheckedPopup("Reaction force", "ReactionForce", "Label.Force", 6
                              , "ReactionForceUnits", "Pop.Units.Force", "3");
    }

    /**
     * Creates one measurement row, appends it to all five parallel vectors and returns its index,
     * which is the vector size before the append. fPropertyPanel must already exist, because the
     * row is added to it at once and shows until adjustVisibilities removes it. The checkbox state
     * and the units selection come from the checkboxProp and choiceProp block properties when
     * those exist; otherwise the widget defaults stay.
     */
    private int addCheckedPopup(String text, String checkboxProp, String checkboxLabel, int labelType, String choiceProp
				 , String choiceLabel, String howMany) {
	int returnVal = fPopupList.size();
	MWChoice menu = null;
	MWCheckbox oBOY = new MWCheckbox(text);
	menu = new UnitsChoice(labelType);
	// The checkbox and the units choice are named with their label keys rather than their display
	// text.
	oBOY.setName(checkboxLabel);
	com.mathworks.toolbox.physmod.pmsimulink.BlockProperty gr8b8 = getSimulinkBlock().getProperty(checkboxProp);
	if (gr8b8 != null) {
	    oBOY.setState(PMData.isTrue(gr8b8.getValueAsString()));
	}
	menu.setName(choiceLabel);
	gr8b8 = getSimulinkBlock().getProperty(choiceProp);
	if (gr8b8 != null) {
	    menu.select(gr8b8.getValueAsString());
	}
	fPropertyPanel.addPVPair(oBOY, menu);
	fCheckboxList.addElement(oBOY);
	fPopupList.addElement(menu);
	fCheckboxProps.addElement(checkboxProp);
	fPopupProps.addElement(choiceProp);
	fWidthList.addElement(howMany);
	return returnVal;
   }

    //Required methods:
    public void cancel() {
    }

    public void setLock(String isLocked) {
    }

    /**
     * Fields are written only if the current layout built them, so a body panel never writes joint
     * properties. OutputVector counts only visible ticked rows, but the checkbox and units of
     * every row, hidden or not, are written. pushDataToBlock runs only if every set succeeds.
     * Exceptions are printed, and the method then returns false.
     */
    public boolean apply() {
	BlockDialogData blk = getSimulinkBlock();
	if (blk != null) {
	    try {
		if (fReferenceFrame != null) {		    
		    blk.setPropertyValue("ReferenceFrame", fReferenceFrame.getSelectedItem());
		}
		// The Unknown placeholder from a failed primitive lookup is never stored as the Primitive
		// property.
		if (fPrimitveChoice != null
		    && !PMData.getLabel("SA.Joint.Choice.Unknown").equals(fPrimitveChoice.getSelectedItem())) {
		    blk.setPropertyValue("Primitive", fPrimitveChoice.getSelectedItem());
		}
		if (fMuxChoice != null) {
		    blk.setPropertyValue("Muxed", PMData.isOnOrOff((fMuxChoice.getState())));
		}
		if (fReactionSensedSide != null) {
		    blk.setPropertyValue("ReactionSensedSide", fReactionSensedSide.getSelectedItem());
		}
		if (fReactionReferenceFrame != null) {
		    blk.setPropertyValue("ReactionReferenceFrame", fReactionReferenceFrame.getSelectedItem());
		}
                    blk.setPropertyValue("OutputVector", getOutputVector());
		int howMany = fCheckboxList.size();
		MWCheckbox mwcb = null;
		MWChoice gd = null;
		String will = null;
		// Index i pairs the same row across the four vectors, writing each checkbox property
		// through isOnOrOff and each units property as the selected item.
		for (int i = 0; i < howMany; i++) {
		    mwcb = (MWCheckbox)fCheckboxList.elementAt(i);
		    gd = (MWChoice)fPopupList.elementAt(i);
		    will = (String)fCheckboxProps.elementAt(i);
		    blk.setPropertyValue(will, PMData.isOnOrOff(mwcb.getState()));
		    will = (String)fPopupProps.elementAt(i);
		    blk.setPropertyValue(will, gd.getSelectedItem());
		}
		blk.pushDataToBlock();
	    } catch (Exception ex) {
		System.out.println("DEBUG: Apply Exception:\n" + ex.toString());
		return false;
	    }
	}
	return true;
    }
}
