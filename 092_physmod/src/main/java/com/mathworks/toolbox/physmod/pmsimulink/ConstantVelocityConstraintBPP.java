/*
 * Builds and applies the parameter panel for ConstantVelocityConstraint. makeContentPanel reads
 * the block's current property strings into widgets: a connection box that shows the base and
 * follower frames and holds an integer spinner for the sensor/actuator port count, and a
 * three-column grid of units choices, coefficient text fields and coordinate-system choices for
 * base and follower. apply copies each widget's value back under the same property names, writes
 * the port count last, and then calls pushDataToBlock, where the connector tags are rebuilt. The
 * widget fields are assigned only in makeContentPanel, so apply relies on it having run first.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

public class ConstantVelocityConstraintBPP extends BlockParamPanel {
    private MWComboSpinnerInt    fNumberSAPorts       = null;
    /**
     * Port count last read from or written to NumSAPorts; it carries the value from
     * makeContentPanel through to apply.
     */
    private int fNumPorts = 0;

    private UnitsChoice fUnits_Omega;
    private UnitsChoice fUnits_V;
    private MWTextField fCoefs_OmegaBase;
    private PMQuickChoice fCsys_OmegaBase;
    private MWTextField fCoefs_VBase;
    private PMQuickChoice fCsys_VBase;
    private MWTextField fCoefs_OmegaFollower;
    private PMQuickChoice fCsys_OmegaFollower;
    private MWTextField fCoefs_VFollower;
    private PMQuickChoice fCsys_VFollower;

    public ConstantVelocityConstraintBPP(){super();}

    public ConstantVelocityConstraintBPP(BlockDialogData blockDialogData) {
        super(blockDialogData);
        initialize();
    }
    /**
     * Locking has no effect on this panel.
     */
    public void setLock(String value) {}

    public Component makeContentPanel() {
        MWGroupbox fBackPanel = null;
        MWLabel fLabel = null;


        /********************* Connection **********************/
        // connection group box
        fBackPanel = new MWGroupbox("Connection parameters");

        fLabel = new MWLabel("Number of sensor / actuator ports:");

        // creation of NumSAPorts spinner
        String numSAPorts = this.getBlockPropertyValueAsString("NumSAPorts");
        try{
            // An unparsable or null NumSAPorts falls back to 0, which is also the spinner's
            // minimum; the spinner accepts 0 to 99.
            fNumPorts = Integer.parseInt(numSAPorts);
        }catch(Exception e) {
            fNumPorts = 0;
        }
        fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);

        //layout of frames text boxes
        ConstantVelocityConstraint block = (ConstantVelocityConstraint)getSimulinkBlock();
        // The cast assumes the panel was built for a ConstantVelocityConstraint; any other block
        // type throws ClassCastException here.
        String myname = block.getName();
        BlockDialogData[] neighbors = block.getNeighbors();
        // getFrames returns two empty strings when no frames were set, so indexes 0 and 1 below
        // exist in that case.
        String[] frameLabels = block.getFrames();
        MWLabel baseLabel = new MWLabel("Current base: ");
        MWLabel followerLabel = new MWLabel("Current follower: ");
        MWLabel baseFrameNameLabel = (MWLabel)null;
        MWLabel followerFrameNameLabel = (MWLabel)null;

        // With two neighbors each frame is shown as frame@neighbor, the base using neighbors[0]
        // and the follower neighbors[1], with names taken relative to this block; for example,
        // frame "B" with a neighbor named "Body1" shows "B@Body1".
        if(neighbors.length == 2){
            baseFrameNameLabel = new MWLabel(
                        new StringBuffer().append(frameLabels[0]).append("@").append(neighbors[0].getNameRelativeTo(myname)).toString());
            followerFrameNameLabel = new MWLabel(
                        new StringBuffer().append(frameLabels[1]).append("@").append(neighbors[1].getNameRelativeTo(myname)).toString());
        }else if (neighbors.length == 1){
            // With one neighbor, a base label starting with "<" is shown bare and the neighbor is
            // attached to the follower; otherwise the neighbor is attached to the base and the
            // follower is shown bare.
            if(frameLabels[0].startsWith("<")){
                baseFrameNameLabel = new MWLabel(frameLabels[0]);
                followerFrameNameLabel = new MWLabel(
                        new StringBuffer().append(frameLabels[1]).append("@").append(neighbors[0].getNameRelativeTo(myname)).toString());
            }else {
                baseFrameNameLabel = new MWLabel(
                        new StringBuffer().append(frameLabels[0]).append("@").append(neighbors[0].getNameRelativeTo(myname)).toString());
                followerFrameNameLabel = new MWLabel(frameLabels[1]);
            }
        }else {
            // With no neighbors, or more than two, both labels are shown as stored.
            baseFrameNameLabel = new MWLabel(frameLabels[0]);
            followerFrameNameLabel = new MWLabel(frameLabels[1]);
        }

        // Three rows of label/value pairs: base, follower, then the port spinner.
        fBackPanel.setLayout(new GridLayout(3,2));
        fBackPanel.add(baseLabel);
        fBackPanel.add(baseFrameNameLabel);
        fBackPanel.add(followerLabel);
        fBackPanel.add(followerFrameNameLabel);
        fBackPanel.add(fLabel);
        MWPanel tmpPanel = new MWPanel(new BorderLayout());
        // This second spinner is the one added to the panel and read by apply.
        fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);
        tmpPanel.add(fNumberSAPorts, "West");
        fBackPanel.add(tmpPanel);


        /*********************Velocity description **********************/

        // velocity group box
        MWGroupbox gBoxConstant = new MWGroupbox("Parameters");
        // Zero rows with three columns lets the grid grow by row as components are added, so the
        // order of the adds below fills each row left to right; the empty labels pad the units
        // rows to three cells.
        gBoxConstant.setLayout(new GridLayout(0, 3));

        fLabel = new MWLabel("Angular velocity units:");
        MWLabel fLabel2 = new MWLabel("Linear velocity units:");
        String units_Omega_message = getBlockPropertyValueAsString("Unit_Omega");
        // Each units choice is preselected with the block's stored Unit_Omega or Unit_V string.
        fUnits_Omega = new UnitsChoice(8, units_Omega_message);
        String units_V_message = getBlockPropertyValueAsString("Unit_V");
        fUnits_V = new UnitsChoice(4, units_V_message);
        gBoxConstant.add(fLabel);
        gBoxConstant.add(fUnits_Omega);
        gBoxConstant.add(new MWLabel(""));
        gBoxConstant.add(fLabel2);
        gBoxConstant.add(fUnits_V);
        gBoxConstant.add(new MWLabel(""));

        MWLabel baseLabel_2 = new MWLabel("Velocity coefficients for base");
        MWLabel followerLabel_2 = new MWLabel("Velocity coefficients for follower");
        MWLabel baseCoord0 = new MWLabel("[x y z]", 1);
        MWLabel baseCoord1 = new MWLabel("Fixed in csys", 1);
        MWLabel followerCoord0 = new MWLabel("[x y z]", 1);
        MWLabel followerCoord1 = new MWLabel("Fixed in csys", 1);
        MWLabel baseLabelA = new MWLabel("     Angular velocity:");
        MWLabel baseLabelL = new MWLabel("     Linear velocity:");
        MWLabel followerLabelA = new MWLabel("     Angular velocity:");
        MWLabel followerLabelL = new MWLabel("     Linear velocity:");

        // Coordinate-system choices offer WORLD or the body's own frame and start at the stored
        // Csys_* value.
        String[] baseStrings = {"WORLD","Base"};
        String[] followerStrings = {"WORLD","Follower"};

        gBoxConstant.add(baseLabel_2);
        gBoxConstant.add(baseCoord0);
        gBoxConstant.add(baseCoord1);

        // Each row pairs a coefficient text field with a csys choice; both are read from matching
        // Coef_* and Csys_* properties, and apply writes them back under the same names.
        String coefBaseOmegaMessage = getBlockPropertyValueAsString("Coef_Omega_Base");
        fCoefs_OmegaBase = new MWTextField(coefBaseOmegaMessage);
        String csysBaseOmegaMessage = getBlockPropertyValueAsString("Csys_Omega_Base");
        fCsys_OmegaBase = new PMQuickChoice(baseStrings, csysBaseOmegaMessage);

        gBoxConstant.add(baseLabelA);
        gBoxConstant.add(fCoefs_OmegaBase);
        gBoxConstant.add(fCsys_OmegaBase);

        String coefBaseVelocityMessage = getBlockPropertyValueAsString("Coef_V_Base");
        fCoefs_VBase = new MWTextField(coefBaseVelocityMessage);
        String csysBaseVelocityMessage = getBlockPropertyValueAsString("Csys_V_Base");
        fCsys_VBase = new PMQuickChoice(baseStrings, csysBaseVelocityMessage);

        gBoxConstant.add(baseLabelL);
        gBoxConstant.add(fCoefs_VBase);
        gBoxConstant.add(fCsys_VBase);

        gBoxConstant.add(followerLabel_2);
        gBoxConstant.add(followerCoord0);
        gBoxConstant.add(followerCoord1);

        String coefFollowerOmegaMessage = getBlockPropertyValueAsString("Coef_Omega_Follower");
        fCoefs_OmegaFollower = new MWTextField(coefFollowerOmegaMessage);
        String csysFollowerOmegaMessage = getBlockPropertyValueAsString("Csys_Omega_Follower");
        fCsys_OmegaFollower = new PMQuickChoice(followerStrings, csysFollowerOmegaMessage);

        gBoxConstant.add(followerLabelA);
        gBoxConstant.add(fCoefs_OmegaFollower);
        gBoxConstant.add(fCsys_OmegaFollower);

        String coefFollowerVelocityMessage = getBlockPropertyValueAsString("Coef_V_Follower");
        fCoefs_VFollower = new MWTextField(coefFollowerVelocityMessage);
        String[] followerCsysStrings = {"WORLD","Follower"};
        String csysFollowerVelocityMessage = getBlockPropertyValueAsString("Csys_V_Follower");
        fCsys_VFollower = new PMQuickChoice(followerStrings, csysFollowerVelocityMessage);

        gBoxConstant.add(followerLabelL);
        gBoxConstant.add(fCoefs_VFollower);
        gBoxConstant.add(fCsys_VFollower);

        MWPanel contentPanel = new MWPanel();
        // The connection box sits above the parameter grid with a 5-pixel vertical gap.
        contentPanel.setLayout(new BorderLayout(0, 5));
        contentPanel.add(fBackPanel, "North");
        contentPanel.add(gBoxConstant, "Center");

        return contentPanel;
    }

    /**
     * Writes the unit and csys selections and the coefficient texts, then the port count, before
     * pushDataToBlock, so the tag rebuild there sees the new NumSAPorts; returns true whether or
     * not a block is attached.
     */
    public boolean apply() {

        // Update the block dialog with changes
        BlockDialogData simulinkBlock = getSimulinkBlock();
        if(simulinkBlock != null) {
            simulinkBlock.setPropertyValue("Unit_Omega", fUnits_Omega.getSelectedItem());
            simulinkBlock.setPropertyValue("Unit_V", fUnits_V.getSelectedItem());
            
            simulinkBlock.setPropertyValue("Coef_Omega_Base", fCoefs_OmegaBase.getText());
            simulinkBlock.setPropertyValue("Csys_Omega_Base", fCsys_OmegaBase.getSelectedItem());
            simulinkBlock.setPropertyValue("Coef_V_Base", fCoefs_VBase.getText());
            simulinkBlock.setPropertyValue("Csys_V_Base", fCsys_VBase.getSelectedItem());
            
            simulinkBlock.setPropertyValue("Coef_Omega_Follower", fCoefs_OmegaFollower.getText());
            simulinkBlock.setPropertyValue("Csys_Omega_Follower", fCsys_OmegaFollower.getSelectedItem());
            simulinkBlock.setPropertyValue("Coef_V_Follower", fCoefs_VFollower.getText());
            simulinkBlock.setPropertyValue("Csys_V_Follower", fCsys_VFollower.getSelectedItem());
            

            // sensor/actuator ports
            fNumPorts = fNumberSAPorts.getVal();
            simulinkBlock.setPropertyValue("NumSAPorts", String.valueOf(fNumPorts));
            simulinkBlock.pushDataToBlock();
        }
        return true;
    }

    /**
     * Nothing to undo: widget values reach the block only in apply.
     */
    public void cancel(){}

}
