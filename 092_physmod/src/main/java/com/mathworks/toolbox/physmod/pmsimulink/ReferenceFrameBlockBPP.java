package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;
import com.mathworks.toolbox.physmod.pmwt.PropertyValuePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Dialog panel for a reference frame block with two exclusive modes. Inertial mode (FrameType
 * "WORLD") edits gravity and dimension. Grounded mode (any other FrameType) edits a location.
 */
public class ReferenceFrameBlockBPP extends BlockParamPanel implements ItemListener {
///////////////////////
// Instance Variables.
///////////////////////
/*
* Radio buttons and related components.
*/
private MWCheckbox fInertialOption;
private MWCheckbox fGroundOption;
/*
* 2D/3D dimension selection.
*/
private MWChoice fDimensionChoice;
/*
* Inertial frame components.
*/
private UnitsChoice fGravityUnitsChoice;
private MWTextField fGravityField;
private UnitsChoice fPositionUnitsChoice;
private MWTextField fPositionField;
/*
* Images for Inertial and Ground presentation.
*/
private MWImageCanvas fInertialImage = null;
private MWImageCanvas fGroundImage = null;
//
//
////////////////
// Constructors.
////////////////
/**
* Private constructor. Use constructor that takes <code>BlockDialogData</code> object
* parameter instead.
*/
private ReferenceFrameBlockBPP() {
super();
}//end constructor
/**
* Construct the panel for the given block data.
*
* @param pClientBlock
*/
public ReferenceFrameBlockBPP(BlockDialogData pClientBlock) {
super(pClientBlock);
//call in constructors to initialize all widgets in this panel
initialize();
}//end constructor
//
public void itemStateChanged(ItemEvent e) {
// Are we changing between inertial mode and ground mode?
setAsInertialFrame( ( (Object) fInertialOption).equals(e.getSource()));
}//end itemStateChanged
/**
* Enable/Disable inertial and grounded components if an inertial frame is selected/deselected.
*/
private void setAsInertialFrame(boolean pInertialFrame) {
// Enable/disable inertial components.
fDimensionChoice.setEnabled(pInertialFrame);
fGravityUnitsChoice.setEnabled(pInertialFrame);
fGravityField.setEnabled(pInertialFrame);
// The image doesn't exist yet on the first call from makeContentPanel().
if ( fInertialImage != null) {
fInertialImage.setVisible(pInertialFrame);
}
// Enable/disable grounded components.
fPositionUnitsChoice .setEnabled(!pInertialFrame);
fPositionField.setEnabled(!pInertialFrame);
// The image doesn't exist yet on the first call from makeContentPanel().
if ( fGroundImage != null) {
fGroundImage.setVisible(!pInertialFrame);
}
}//end setAsInertialFrame
/**
* Create the panel that contains all passed-in block name components.
*/
public Component makeContentPanel() {
//
final String kINERTIAL_LABEL_KEY = "Inertial Frame (Absolute)";
final String kGROUND_LABEL_KEY = "Grounded Point (Relative to Inertial)";
final String kDIMENSION_LABEL_KEY = "Simulation Dimension";
final String kFORCE_METHOD_LABEL_KEY = "Force Method";
final String kGRAVITY_LABEL_KEY = "Gravity Vector";
final String kLOCATION_LABEL_KEY = "Location";
//
String frameType = getBlockPropertyValueAsString("FrameType");
String dimension = getBlockPropertyValueAsString("Dimension");
String gravity = getBlockPropertyValueAsString("Gravity");
String gravityUnits = getBlockPropertyValueAsString("GravityUnits");
String pos = getBlockPropertyValueAsString("CoordPosition");
String posUnits = getBlockPropertyValueAsString("CoordPositionUnits");
/*
* Construct and lay out components.
* The exclusive group guarantees that if one radio button is pressed,
* the other(s) are "unselected".
*/
MWExclusiveGroup group = new MWExclusiveGroup();
//read value from block and set UI
boolean boolInertialFrame = "WORLD".equals(frameType);
//checkboxes
fInertialOption = new MWCheckbox(kINERTIAL_LABEL_KEY,
boolInertialFrame,
group);
// Both checkboxes share one exclusive group, so selecting one clears the other. A null or unknown
// FrameType fails the "WORLD" test and starts in grounded mode.
fGroundOption = new MWCheckbox(kGROUND_LABEL_KEY,
!boolInertialFrame,
group);
//choices
String[] choiceNames = new String[] {
"2-D",
"3-D"};
// The dimension choice offers only "2-D" and "3-D" and starts on the block's stored Dimension.
fDimensionChoice = new PMQuickChoice(choiceNames,
dimension);//default
//pop-ups
fGravityUnitsChoice = new UnitsChoice(5,
gravityUnits); //specify units
fGravityField = new MWTextField(gravity); //specify default
fPositionUnitsChoice = new UnitsChoice(3,
posUnits); //specify units
fPositionField = new MWTextField(pos); //specify default
//listen to radio selection options
fInertialOption.addItemListener(this);
// The panel hears both radio buttons. Any event whose source is not fInertialOption switches to
// grounded mode.
fGroundOption.addItemListener(this);
PropertyValuePanel inertialPanel = new PropertyValuePanel(3);
inertialPanel.addPVPair(kGRAVITY_LABEL_KEY, fGravityField);
inertialPanel.addPVPair(PMData.getLabel("Label.Units"), fGravityUnitsChoice);
inertialPanel.addPVPair(kDIMENSION_LABEL_KEY, fDimensionChoice);
// This runs before the image canvases exist. The null checks in setAsInertialFrame let this first
// call touch only the fields and choices.
setAsInertialFrame(boolInertialFrame);
// Assemble the inertial components into the inertial panel.
MWPanel frameGraphicPanel = new MWPanel(new BorderLayout());
String theInertialImageName = "resources/InertialFrameIcon20x40.gif";
MWImageResource theImageResource = new MWImageResource(theInertialImageName,
this);
fInertialImage = new MWImageCanvas(theInertialImageName, 20, 20);
fInertialImage.setImageResource(theImageResource);
MWPanel framePanel = new MWPanel(new BorderLayout() );
framePanel.add(new MWCanvas(20, 5), BorderLayout.NORTH);
framePanel.add(fInertialImage, BorderLayout.CENTER);
frameGraphicPanel.add(fInertialOption, BorderLayout.NORTH);
frameGraphicPanel.add(framePanel, BorderLayout.WEST);
frameGraphicPanel.add(inertialPanel, BorderLayout.CENTER);
// Grounded frame panel.
PropertyValuePanel groundedPanel = new PropertyValuePanel(3);
groundedPanel.addPVPair(kLOCATION_LABEL_KEY, fPositionField);
groundedPanel.addPVPair(PMData.getLabel("Label.Units"), fPositionUnitsChoice);
// Assemble the ground components into the ground panel.
MWPanel groundGraphicPanel = new MWPanel(new BorderLayout() );
// The name variable is reused for the ground icon. The inertial canvas already holds its own
// resource, so reassigning does not change it.
theInertialImageName = "resources/GroundFrameIcon20x40.gif";
theImageResource = new MWImageResource(theInertialImageName,
this);
fGroundImage = new MWImageCanvas(theInertialImageName, 20, 20);
fGroundImage.setImageResource(theImageResource);
// framePanel is rebound for the ground column. The first instance is already added to
// frameGraphicPanel and stays there.
framePanel = new MWPanel(new BorderLayout() );
framePanel.add(new MWCanvas(20, 5), BorderLayout.NORTH);
framePanel.add(fGroundImage, BorderLayout.CENTER);
groundGraphicPanel.add(fGroundOption, BorderLayout.NORTH);
groundGraphicPanel.add(framePanel, BorderLayout.WEST);
groundGraphicPanel.add(groundedPanel, BorderLayout.CENTER);
// Assemble the frame components into the frame panel.
MWGroupbox gBox = new MWGroupbox("Frame Parameters");
gBox.setLayout(new BorderLayout());
gBox.add(frameGraphicPanel, BorderLayout.CENTER);
// The inertial section fills the centre and the grounded section sits below it.
gBox.add(groundGraphicPanel, BorderLayout.SOUTH);
return gBox;
}//end makeContentPanel
/**
* Pretty self-explanatory. Called when the "Apply" button is pressed.
* Gets the data in the fields, and sets this to the Simulink block
*
* @return always true
*/
public boolean apply() {
BlockDialogData data = this.getSimulinkBlock();
// With no block data nothing is written, but apply still reports success.
if (data != null) {
// Check to see if we are world or grounded.
String frameType = (fInertialOption.getState() ? "WORLD" : "Ground");
// Only "WORLD" is read back as inertial, so the grounded value just has to differ from it.
data.setPropertyValue("FrameType", frameType);
// Fetch 2D/3D selection.
String dimension = fDimensionChoice.getSelectedItem();
// Every field is written whatever the mode, so values in disabled fields are saved as they stand.
data.setPropertyValue("Dimension", dimension);
// Fetch gravity parameters.
String pGravity = fGravityField.getText();
data.setPropertyValue("Gravity", pGravity);
String pGravityUnits = fGravityUnitsChoice.getSelectedItemWithoutUnicode();
data.setPropertyValue("GravityUnits", pGravityUnits);
// Fetch ground location parameters.
String pPosition = fPositionField.getText();
data.setPropertyValue("CoordPosition", pPosition);
String pPositionUnits =
fPositionUnitsChoice.getSelectedItemWithoutUnicode();
data.setPropertyValue("CoordPositionUnits", pPositionUnits);
//push properties out
data.pushDataToBlock();
}
return true;
}//end apply
/**
 * Edits reach the block only through apply, so cancel has nothing to undo.
 */
public void cancel() {
//do nothing for now...
}
// setLock()
public void setLock(String pValue) {
}
}//end class ReferenceFrameBlockBPP
/***** End of ReferenceFrameBlockBPP.java *********************************************************************************/
