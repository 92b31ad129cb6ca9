package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.matlab.guide.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The group of alignment control components (buttons, labels, text fields) for 
 * vertical/horizontal distribution/alignment.
 * This is used to group all the controls that position components by 
 * their widths or heights (in LAF).
 *
 */
class AlignmentGroup extends MWGroupbox implements ItemListener {
    
    /**
     * Indexed by command value, not by button position: NAMES[8] is "Distribute Left" for
     * LEFT_DISTRIBUTION. Entry 6 matches DISTRIBUTIONS, which no button uses.
     */
    private static final String[] NAMES = {
        "Align Off",
        "Align Left",
        "Align Center",
        "Align Right",
        "Align Top",
        "Align Bottom",
        "Distribute Begin",
        "Distribute Inside",
        "Distribute Left",
        "Distribute Center",
        "Distribute Right",
        "Distribute Top",
        "Distribute Bottom",
    };
    
    
    private MWLabel fTopLabel;
    private Vector fButtons;
    private MWCheckbox fFixedDistCB;
    private MWTextField fFixedDistValueTF;
    private MWLabel fPixText;
    /**
     * The last value that parsed as an integer, starting at 20 pixels.
     */
    private int fDistance = 20;


    /**
     * sIconPath: String corresponding to the path in the jar to the gifs for the align toolbar
     */
    private static String sIconPath =
        "/com/mathworks/toolbox/matlab/guide/resources/";

    /**
     * Shared by every group and keyed by file name, so an icon used by both groups, such as
     * NoAlign.gif, is loaded once.
     */
    private static Hashtable sImages = new Hashtable(16);

    //---------------------------------------------------------------------------
    protected void setup( 
        String groupStrParam, 
        String[] buttonImagesParam, 
        int[] buttonCommandsParam 
        ) 
    {
        // Linked to this group before any button exists, because every selection change calls back
        // into doDistEnableStates.
        MWExclusiveAlignmentGroup exAlignGroup = new MWExclusiveAlignmentGroup();
        exAlignGroup.setAlignGroup(this);
        setLabel( groupStrParam ); 
        setName(groupStrParam);
        
        //normal stuff for this element
        setLayout(new BorderLayout());   

        // create the exclusive radio buttons
        fButtons = new Vector(buttonImagesParam.length);
        MWButton button;
        // create the buttons for align in one panel
        GridPanel alignButtonPanel = new GridPanel(GridPanel.HORIZONTAL, 0); 
        alignButtonPanel.setName(groupStrParam + " " +
                ResourceManager.getString("panel.aligngridpanel"));
        // create the buttons for distribute in one panel
        GridPanel distButtonPanel = new GridPanel(GridPanel.HORIZONTAL, 0); 
        distButtonPanel.setName(groupStrParam + " " +
                ResourceManager.getString("panel.distributegridpanel"));
        // now create the buttons and stick them in the proper panels
        for (int ii=0; ii<buttonImagesParam.length; ii++) {
            button = new MWButton(getIcon(buttonImagesParam[ii]), exAlignGroup);
            // Joins the group label with the command's NAMES entry, so buttons in the two groups
            // get distinct names.
            button.setName(groupStrParam + " " + NAMES[buttonCommandsParam[ii]]);
            button.setCommand(buttonCommandsParam[ii]);
            fButtons.addElement(button);
            // The first four entries (OFF plus three alignments) go in the Align row and the rest
            // in the Distribute row, so the command arrays must keep that order.
            if (ii < 4) {                               // align buttons
                alignButtonPanel.add(button);
            } else {                                    // distribute buttons
                distButtonPanel.add(button);
            } //end if
        } //for

        // put the align buttons on the align panel
        MWPanel alignPanel = new MWPanel(new BorderLayout());
        alignPanel.setName(groupStrParam + " " +
                ResourceManager.getString("panel.alignpanel"));
        // put the "Align" label on the "align buttons" panel
        String labelStr = ResourceManager.getString("label.align");
        MWLabel label = new MWLabel(labelStr);
        label.setName(groupStrParam + " " + labelStr);
        alignPanel.add(label,BorderLayout.WEST);
        // A 4-pixel gap between the row label and its buttons.
        alignPanel.add(new Separator(4), BorderLayout.CENTER);
        alignPanel.add(alignButtonPanel, BorderLayout.EAST);

        // put the distribute buttons on the distribute panel
        MWPanel distPanel = new MWPanel(new BorderLayout());
        distPanel.setName(groupStrParam + " " +
                ResourceManager.getString("panel.distributepanel"));
        // put the "Distribute" label on the "distribute buttons" panel
        String distStr = ResourceManager.getString("label.distribute");
        MWLabel distLabel = new MWLabel(distStr);
        distLabel.setName(groupStrParam + " " + distStr);
        distPanel.add(distLabel,BorderLayout.WEST);
        distPanel.add(new Separator(4), BorderLayout.CENTER);
        distPanel.add(distButtonPanel, BorderLayout.EAST);

        // panel holding the fixed spacing controls
        FlowLayout flow = new FlowLayout(FlowLayout.LEFT);
        flow.setHgap(0);
        MWPanel flowPanel = new MWPanel(flow);

        String spacingStr = ResourceManager.getString("checkbox.set_spacing");
        fFixedDistCB = new MWCheckbox(spacingStr + " ");
        // Toggling the checkbox reruns the enable logic, so the text field follows the checkbox
        // state.
        fFixedDistCB.addItemListener(this);
        fFixedDistCB.setState(false);
        fFixedDistCB.setName(groupStrParam + " " + spacingStr);
        flowPanel.add(fFixedDistCB);

        // Create text field.
        String editStr = ResourceManager.getString("textfield.edit_spacing");
        fFixedDistValueTF = new MWTextField(Integer.toString(fDistance),6);
        fFixedDistValueTF.addFocusListener(new FocusAdapter() {
            // Text that parses when the field loses focus becomes the new distance, and negative
            // numbers are accepted. Any other text is replaced by the last valid value.
            public void focusLost(FocusEvent evt) {
                int number = 0;
                String val = fFixedDistValueTF.getText();
                try {
                    number = Integer.parseInt(val);
                    fDistance = number;
                } catch (NumberFormatException e) {
                    //Put distance text back to the last valid value.
                    fDistance = number = fDistance;
                    fFixedDistValueTF.setText(Integer.toString(number));
                }
            }
        });
        fFixedDistValueTF.setName(groupStrParam + " " + editStr);
        flowPanel.add(fFixedDistValueTF);
        String pixStr = ResourceManager.getString("label.pixels");
        fPixText = new MWLabel(" " + pixStr);
        fPixText.setName(groupStrParam + " " + pixStr);
        flowPanel.add(fPixText);
        // put the align and distribute panels into their grid
        GridPanel horPanel = new GridPanel(GridPanel.VERTICAL,0);
        horPanel.add(alignPanel);
        horPanel.add(distPanel);

        // put the grid of align and distribute buttons and the fixed spacing panel 
        // onto this control group panel
        MWPanel headPanel = new MWPanel(new BorderLayout());
        headPanel.add(horPanel, BorderLayout.CENTER);
        headPanel.add(flowPanel, BorderLayout.SOUTH);

        // turn on the "off" button of this group, which is always at index 0 
        ((MWButton)fButtons.elementAt(0)).setState(true);        
        add(headPanel,BorderLayout.CENTER);
    }
    
    //---------------------------------------------------------------------------
    private Image getIcon(
        String objStrParam
        )
    {

        // The image is loaded on the first request only.
        if( !sImages.containsKey(objStrParam) ) {
            MWImageResource imgResource = new MWImageResource(sIconPath + objStrParam);
            sImages.put(objStrParam, imgResource.getImage());
        }
        return (Image)sImages.get(objStrParam);

    } //getIcon

    //---------------------------------------------------------------------------
    protected int getSelButtonCommand(
        ) 
    {
        // Stays -1 when no button is selected. If several were selected, the last one in the
        // Vector would win.
        int cmd = -1;
        MWButton button;

        for ( int i=0; i<fButtons.size(); i++ ) {
            button = (MWButton) fButtons.elementAt(i);
            if (button.getState()) {
                cmd = button.getCommand();
            } //end if
        } //end for
        return cmd;
    } //getSelButtonCommand

    //---------------------------------------------------------------------------
    protected boolean getUseFixedDistValue() {
        return fFixedDistCB.getState();
    } //getUseFixedDistValue

    //---------------------------------------------------------------------------
    protected int getFixedDistValue() {
        Integer val = new Integer(0);
        // Reads the field text directly; text that is not an integer falls back to the last valid
        // value.
        try {
            return Integer.parseInt(fFixedDistValueTF.getText());
        } catch (NumberFormatException e) {
            return fDistance;
        }
    } //getFixedDistValue

    //---------------------------------------------------------------------------
    protected void doDistEnableStates() {
        // Only commands above DISTRIBUTIONS (7 to 12) enable the spacing controls. OFF and the
        // alignments (0 to 5) disable them.
        if((getSelButtonCommand() > AlignmentPanel.DISTRIBUTIONS)) {
            setDistEnabled(true);
        } else {
            setDistEnabled(false);
        } //end if
    } //doDistEnableStates

    //---------------------------------------------------------------------------
    private void setDistEnabled(
        boolean enParam
        ) 
    {
        fFixedDistCB.setEnabled(enParam);
        // the spacing field is only editable when fixed spacing is checked
        fFixedDistValueTF.setEnabled(enParam && fFixedDistCB.getState());
        // When enabled, focus moves into the field with its text selected so a new value can be
        // typed over it. Otherwise focus leaves the disabled field.
        if (fFixedDistValueTF.isEnabled()) {
            fFixedDistValueTF.requestFocus();
            fFixedDistValueTF.selectAll();
        } else {
            fFixedDistValueTF.transferFocus();
        } //end if
        if (fPixText != null) {
            fPixText.setEnabled(enParam); // sets the align/distribute panel's text
            fPixText.repaint();
        } //end if
    } //setDistEnabled

    //---------------------------------------------------------------------------
    public void itemStateChanged(
        ItemEvent eventParam
        ) 
    {    
        // Fired only by the checkbox. Button selection reaches doDistEnableStates through
        // MWExclusiveAlignmentGroup.
        doDistEnableStates();
    } //itemStateChanged

} //class AlignmentGroup
