package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Dialog panel for a point-curve constraint block: a connection group naming the point and curve
 * sides, and a spline group for break points, units, end conditions and extrapolation.
 */
@SuppressWarnings("serial")
public class PointCurveConstraintBPP extends BlockParamPanel
{
    private static final String kUnknownBlockName = "(Not Connected)";

    private static final String kUnknownBlockText = "";

    // declare internal flags for GUI handle
    final private static double INVALID_HANDLE = -1.0;
    /**
     * Both handle values are negative sentinels compared with ==. INVALID_HANDLE means no editor
     * is open; TEMPORARY_HANDLE means a launch has been sent but its result has not arrived yet.
     */
    final private static double TEMPORARY_HANDLE = -2.0;


    private int fNumPorts = 0;
    private MWComboSpinnerInt fNumberSAPorts = null;

    private UnitsChoice fBreaksUnitsChoice;
    private PMQuickChoice fEndCondChoice;
    private MWCombobox fXbreaks;
    private MWCombobox fYbreaks;
    private MWCombobox fZbreaks;
    private MWCheckbox fCanExtrap;

    // Buttons for optional "Edit Spline" feature
    private MWButton fEditSplineButton;
    /**
     * Moves INVALID -> TEMPORARY in openSplineEditor, then to the real figure handle or back to
     * INVALID in the open observer. It returns to INVALID only when a close succeeds.
     */
    private double fGUIHandle = INVALID_HANDLE;


    public PointCurveConstraintBPP() {
    }
    public PointCurveConstraintBPP(BlockDialogData blkDialogData)
    {
        super(blkDialogData);
        initialize();
    }

    public void setLock(String name)
    {
    }

    private MWGroupbox makeDirectionPanel()
    {
        // Get the number of connection ports
        String numberSAPorts =
            getBlockPropertyValueAsString("NumSAPorts");

        // A missing or non-numeric NumSAPorts falls back to 0 ports.
        try {
            fNumPorts = Integer.parseInt(numberSAPorts);
        } catch (Exception ex) {
            fNumPorts = 0;
        }

        MWGroupbox pdPanel = new MWGroupbox("Connection parameters");

        MWLabel portsLbl = new MWLabel("Number of sensor ports:");
        fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);

        PointCurveConstraint blk =
            (PointCurveConstraint) getSimulinkBlock();

        String blkname = blk.getName();
        BlockDialogData[] neighbors = blk.getNeighbors();
        String[] neighborNames = blk.getFrames();

        // label for the point location
        MWLabel ptLabel = new MWLabel("Point location: ");

        // label for the curve location
        MWLabel curveLabel = new MWLabel("Curve location: ");

        String ptBlockInLabel = null;
        String pointName = null;
        MWLabel ptBlockIn = null;
        MWLabel curveBlockIn = null;

        // Every branch reads neighborNames[0] and [1], so getFrames must return at least two
        // names.
        if (neighbors.length == 2) {
            ptBlockIn = new MWLabel("the origin of " + neighborNames[0] + "@" + neighbors[0].getNameRelativeTo(blkname));
            curveBlockIn = new MWLabel(neighborNames[1]+"@"+neighbors[1].getNameRelativeTo(blkname));
        } else if (neighbors.length == 1) {
            // a frame name starting with "<" has no connected neighbor;
            // the single neighbor then belongs to the other side
            if (neighborNames[0].startsWith("<")) {
                // this is a simple point
                ptBlockIn = new MWLabel(neighborNames[0]);
                // Here the single neighbor is on the curve side, so neighbors[0] is paired with
                // the second frame name.
                curveBlockIn = new MWLabel(neighborNames[1]+"@"+neighbors[0].getNameRelativeTo(blkname));
            } else {
                // this is a simple curve
                ptBlockIn = new MWLabel("the origin of " + neighborNames[0] + "@" + neighbors[0].getNameRelativeTo(blkname));
                curveBlockIn = new MWLabel(neighborNames[1]);
            }
        } else {
            ptBlockIn = new MWLabel(neighborNames[0]);
            curveBlockIn = new MWLabel(neighborNames[1]);
        }

        // The grid fills row by row, so the add order must stay label, value, label, value.
        pdPanel.setLayout(new GridLayout(3,2));
        pdPanel.add(ptLabel);
        pdPanel.add(ptBlockIn);
        pdPanel.add(curveLabel);
        pdPanel.add(curveBlockIn);
        pdPanel.add(portsLbl);

        MWPanel p5 = new MWPanel(new BorderLayout());
        // This spinner is the one placed in the panel and read by apply().
        fNumberSAPorts = new MWComboSpinnerInt( fNumPorts, 0, 99);
        p5.add(fNumberSAPorts, BorderLayout.WEST);
        pdPanel.add(p5);

        return pdPanel;
    }

    public Component makeContentPanel()
    {
        MWGroupbox grp1 = makeDirectionPanel();
        MWGroupbox grp2 = new MWGroupbox("Spline specification");

        // get data
        String units = getBlockPropertyValueAsString(
            "Units");

        String endConditions = getBlockPropertyValueAsString(
            "EndConditions");

        String extrapolate = getBlockPropertyValueAsString(
            "CanExtrapolate");

        fBreaksUnitsChoice = new UnitsChoice(3, units);

        // Choice order is significant: selected index + 1 is the end-condition code sent to the
        // editor, and setEndConds subtracts 1. For example, "periodic" is index 2, code 3.
        fEndCondChoice = new PMQuickChoice(new String[]{
            "natural",
            "not-a-knot",
            "periodic"}, endConditions );
        fEndCondChoice.addItemListener(new choiceEndCondListener());

        fCanExtrap = new MWCheckbox("Allow the point to fall off the curve");

        // make a text box for the breaks, and fill out the history menus
        String curBreaks = getBlockPropertyValueAsString(
            "Xbreaks");
        // Shows the current value, and the history menu starts with a single blank entry.
        fXbreaks = new MWCombobox(curBreaks, new String[] {" "});

        curBreaks = getBlockPropertyValueAsString(
            "Ybreaks");
        fYbreaks = new MWCombobox(curBreaks, new String[]{" "});

        curBreaks = getBlockPropertyValueAsString(
            "Zbreaks");
        fZbreaks = new MWCombobox(curBreaks, new String[]{" "});

        // extrapolation
        String extraVal = getBlockPropertyValueAsString(
            "CanExtrapolate");
        fCanExtrap.setState(PMData.isTrue(extraVal));

        // periodic curves cannot extrapolate
        boolean isPeriodic = isSplinePeriodic();
        // Has to run after fEndCondChoice is built, because isSplinePeriodic reads it.
        disableExtrapolation( isPeriodic );

        // spline editor button
        fEditSplineButton = new MWButton("Edit spline");
        fEditSplineButton.setActionCommand("EditSpline");
        fEditSplineButton.addActionListener(new editSplineListener());

        //add elements
        MWLabel xBreaksLabel = new MWLabel("Break points");
        MWLabel xLabel = new MWLabel( "   X:   ");
        MWLabel yLabel = new MWLabel( "   Y:   ");
        MWLabel zLabel = new MWLabel( "   Z:   ");
        MWLabel unitsLabel = new MWLabel("Units:");
        MWLabel endCndLabel = new MWLabel( "End conditions: ");

        grp2.setLayout(new GridLayout(0,1));
        grp2.add(xBreaksLabel);

        MWPanel xp = new MWPanel(new BorderLayout());
        xp.add(xLabel,BorderLayout.WEST);
        xp.add(fXbreaks, BorderLayout.CENTER);
        grp2.add(xp);

        MWPanel y = new MWPanel(new BorderLayout());
        y.add(yLabel,BorderLayout.WEST);
        y.add(fYbreaks, BorderLayout.CENTER);
        grp2.add(y);

        MWPanel z = new MWPanel(new BorderLayout());
        z.add(zLabel,BorderLayout.WEST);
        z.add(fZbreaks, BorderLayout.CENTER);
        grp2.add(z);

        MWPanel unitsPanel = new MWPanel(new GridLayout(1,3));
        unitsPanel.add(unitsLabel);
        MWLabel unitsBlankLabel1 = new MWLabel(" ");
        unitsPanel.add(unitsBlankLabel1);
        unitsPanel.add(fBreaksUnitsChoice);
        grp2.add(unitsPanel);

        MWPanel conds = new MWPanel(new GridLayout(1,3));
        MWLabel blankLabel = new MWLabel(" ");
        conds.add(endCndLabel);
        conds.add(blankLabel);
        conds.add(fEndCondChoice);
        grp2.add(conds);

        grp2.add(fCanExtrap);

        MWPanel p = new MWPanel(new BorderLayout());
        p.add(fEditSplineButton, BorderLayout.EAST);

        grp2.add(p);

        // Add everything to the Content panel
        MWPanel contentPanel = new MWPanel();
        contentPanel.setLayout(new BorderLayout(0,5));
        contentPanel.add(grp1, BorderLayout.NORTH);
        contentPanel.add(grp2, BorderLayout.CENTER);

        return contentPanel;
    }

    /**
     * set the x-breakpoints of the spline
     * @param xBrks the new x-breakpoints
     */
    private void setXbreaks(String xBrks)
    {
        // Pushes the previous text to the top of the history before replacing it, so the old
        // breaks can be picked again. For example, "0 1 2" is shown as "[0 1 2]".
        fXbreaks.insertItem(fXbreaks.getText(), 0);
        fXbreaks.setText("[" + xBrks + "]");
    }

    /**
     * set Y breaks to the spline
     * @param yBrks the y-breakpoints of the new spline
     */
    private void setYbreaks(String yBrks)
    {
        fYbreaks.insertItem(fYbreaks.getText(), 0);
        fYbreaks.setText("[" + yBrks + "]");
    }

    /**
     * set the end conditions
     * @param endCnd the endconditions of the spline
     */
    private void setEndConds(String endCnd)
    {
        // endCnd is a 1-based code, so "2" selects "not-a-knot". Non-numeric text throws
        // NumberFormatException.
        fEndCondChoice.select
            ( (new Integer( Integer.parseInt(endCnd) - 1)).intValue() );
    }

    /**
     * set the spline data
     */
    public void setSplineData(String xBrks, String yBrks, String endCnd)
    {
        setXbreaks(xBrks);
        setYbreaks(yBrks);
        setEndConds(endCnd);
    }

    private boolean isSplinePeriodic()
    {
        Object selItem = fEndCondChoice.getSelectedItem();
        // The literal must match the "periodic" entry in the end-condition choice.
        return ( selItem.equals(
            "periodic" ) );
    }

    /**
     * private method to disable the extrapolation box
     */
    private void disableExtrapolation(boolean disable)
    {
        fCanExtrap.setEnabled(!disable);
    }
    /**
     * Enables or disables the dialog inputs, e.g. while the spline
     * editor is shown.
     */
    private void enableDialogInputs(boolean enable)
    {
        fBreaksUnitsChoice.setEnabled(enable);

        fXbreaks.setEnabled(enable);
        fYbreaks.setEnabled(enable);
        fZbreaks.setEnabled(enable);

        fEndCondChoice.setEnabled(enable);

        //unless periodic, allow checking for extrapolation
        fCanExtrap.setEnabled(enable && !isSplinePeriodic());
      }

    /**
     * Call spline editor as soon as button is pressed
     */
    private void openSplineEditor()
    {
        //IMPORTANT: check for INVALID_HANDLE as feval is asynchronous -
        //must deal with multiple presses before callback command is executed
        if (fGUIHandle == INVALID_HANDLE) {
            // set handle instantaneously as eval is executed
            fGUIHandle = TEMPORARY_HANDLE;
            // call feval to open spline editor dialog
            String fileAction = "mech_editSpline2d";
            // Break texts are sent bracketed, the end condition as a 1-based code, and the units
            // without Unicode.
            Object[] actionInputs = new Object[] { this,
                                                   getSimulinkBlock().getBlockName(),
                                                   "[" + fXbreaks.getText() + "]",
                                                   "[" + fYbreaks.getText() + "]",
                                                   Integer.toString(fEndCondChoice.getSelectedIndex() + 1),
                                                   fBreaksUnitsChoice.getSelectedItemWithoutUnicode() };
            // Asks for 2 outputs, which the open observer reads as a success flag and then the
            // handle or the error text.
            PMMatlab.fevalConsoleOutput ( fileAction, actionInputs,
                                          2, new openSplineEditorObserver() );
        }
    } // End open Spline


    /**
     * This class is a completion observer for the open spline
     * editor eval call and sets the return values properly based
     * on whether the eval was successful or not.
     */
    private class openSplineEditorObserver implements CompletionObserver {

        /**
         * argument 0 means the eval ran. result[0] == 1.0 means the editor opened and result[1]
         * holds its handle; otherwise result[1] holds a message string.
         */
        public void completed( int argument
                               , Object observedObject) {
            //if eval is successful
            if ( argument == 0 )
            {
                Object result[] = (Object[])observedObject;

                // determine whether file as started successfully or not
                double[] operationSuccessful = (double[]) result[0];
                if (operationSuccessful[0] == 1.0){
                    //file has started successfully - set the handle
                    double[] aFlag = (double[]) result[1];
                    fGUIHandle = aFlag[0];
                    // The inputs stay disabled until the close observer sees a successful close.
                    enableDialogInputs(false);
                } else {
                    // error has occurred executing file - thus reset
                    // GUI-handle and raise error dialog
                    fGUIHandle = INVALID_HANDLE;
                    PMMatlab.feval("errordlg", new Object[] {
                                       (String) result[1],
                                       "Point-Curve Constraint: Edit spline", "modal" } , null);
                }
            } else {
                //there was an error on eval - reset the GUI handle
                fGUIHandle = INVALID_HANDLE;
            }
        }
    } // End class openSplineEditorObserver


    /**
     * This class is an observer for the close spline
     * editor eval call and sets the return values properly.
     */
    private class closeSplineEditorObserver implements CompletionObserver {
        /**
         * Only a returned 1.0 clears the handle and re-enables the inputs. Otherwise the handle is
         * kept, so a later close can try again.
         */
        public void completed( int argument
                               , Object observedObject) {
            //if eval is successful, and eval returns 1
            if( argument == 0)
            {
                double[] result = (double[]) observedObject;
                if (result[0] == 1.0) {
                    //set handle to default invalid value
                    fGUIHandle = INVALID_HANDLE;
                    enableDialogInputs(true);
                }
            }
          }
    } // End class closeSplineEditorObserver


    /**
     * This listener opens the spline editor, or raises it if it is
     * already open
     */
    private class editSplineListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if ("EditSpline".equals(e.getActionCommand()))
            {
                // After any failed open, the handle is INVALID again, so pressing the button
                // retries.
                if (fGUIHandle == INVALID_HANDLE )
                {
                    openSplineEditor();
                } else if ( fGUIHandle == TEMPORARY_HANDLE) {
                    // editor is still being opened
                } else {
                    //if a valid handle, then raise the spline editor
                    raiseSplineEditor();
                }
            }
        }
    }

    private class choiceEndCondListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // periodic curves cannot extrapolate
            disableExtrapolation(isSplinePeriodic());
        }
    }

    /**
     * Raise spline editor as soon as button is pressed
     */
    private void raiseSplineEditor()
    {
        //IMPORTANT: handle must be valid
        if ((fGUIHandle != INVALID_HANDLE) && (fGUIHandle != TEMPORARY_HANDLE)) {

            // The handle is passed to "figure" to bring the existing editor window to the front.
            Object[] actionInputs = new Object[] { new Double(fGUIHandle) };
            // call feval to bring "Edit Spline" dialog to front
            PMMatlab.feval("figure", actionInputs, null);
        }
    } // End raise Splines


    /**
     * Respond to a call to close the spline editor
     */
    public void closeSplineEditor()
    {
        //IMPORTANT: handle must be valid
        if ((fGUIHandle != INVALID_HANDLE) && (fGUIHandle != TEMPORARY_HANDLE)) {

            String fileAction = "close";
            Object[] actionInputs = new Object[] { new Double(fGUIHandle) };
            PMMatlab.fevalConsoleOutput ( fileAction, actionInputs
                                          , 1
                                          , new closeSplineEditorObserver() );
        }
    } // End Close Spline Editor

    /**
     * @return true
     */
    public boolean apply()
    {
        // Get Simulink BlockDialogData and set the parameter values
        BlockDialogData simBlkData = getSimulinkBlock();
        // With no block there is nothing to write, but apply still reports success.
        if (simBlkData==null)
            return true;

        // Values stored from Content panel
        simBlkData.setPropertyValue(
            "Xbreaks", fXbreaks.getText());
        simBlkData.setPropertyValue(
            "Ybreaks", fYbreaks.getText());
        simBlkData.setPropertyValue(
            "Zbreaks", fZbreaks.getText());

        // units of the break points
        simBlkData.setPropertyValue( "Units",
                                     fBreaksUnitsChoice.getSelectedItemWithoutUnicode() );

        // get end conditions setting
        simBlkData.setPropertyValue( "EndConditions",
                                     fEndCondChoice.getSelectedItem() );

        // can we allow state vectors away from the curve?
        boolean canExtrap = fCanExtrap.getState();
        simBlkData.setPropertyValue( "CanExtrapolate",
                                     PMData.isOnOrOff(canExtrap));

        // Also refreshes fNumPorts from the spinner.
        fNumPorts = fNumberSAPorts.getVal();
        simBlkData.setPropertyValue( "NumSAPorts",
                                     String.valueOf(fNumPorts) );

        // Pushed only after every property has been set.
        simBlkData.pushDataToBlock();
        return true;
    }

    public void cancel()
    {
    }
}
