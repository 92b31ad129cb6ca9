/*
 * Builds and applies the units panel for a ConstraintActuatorBlock. makeContentPanel and apply
 * both branch on the block's driver class name with the same three cases: "AngleDriver" gets
 * angle, angular velocity and angular acceleration units; "ConstantVelocity" gets velocity and
 * acceleration units; any other name gets position, velocity and acceleration units. Each case
 * creates, reads and writes back only its own choices, so the two methods must agree on the
 * branch. apply then calls pushDataToBlock.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;

public class ConstraintActuatorBlockBPP extends BlockParamPanel {

    private static final String GBOX_KEY = "Act.Gbox";

    private MWChoice fPosPop = null;
    private MWChoice fVeloPop = null;
    private MWChoice fAccelPop = null;
    private MWChoice fArcPop = null;
    private MWChoice fArcVeloPop = null;
    private MWChoice fArcAccPop = null;

    /**
     * Label texts are looked up from PMData by key for each panel instance; only the labels for
     * the chosen branch are added.
     */
    private MWLabel fPosLabel = new MWLabel(PMData.getLabel("Label.Pos"), 0);
    private MWLabel fVeloLabel = new MWLabel(PMData.getLabel("Label.Velo"), 0);
    private MWLabel fAccelLabel = new MWLabel(PMData.getLabel("Label.Accel"), 0);
    private MWLabel fArcLabel = new MWLabel(PMData.getLabel("Label.Angle"), 0);
    private MWLabel fArcVeloLabel = new MWLabel(PMData.getLabel("Label.AngleVelo"), 0);
    private MWLabel fArcAccLabel = new MWLabel(PMData.getLabel("Label.AngleAccel"), 0);

    /**
     * Group box built by makeContentPanel and returned as the whole content.
     */
    MWGroupbox fBackPanel = null;

    public ConstraintActuatorBlockBPP(){super();}

    public ConstraintActuatorBlockBPP(BlockDialogData blockDialogData) {
        super(blockDialogData);
        initialize();
    }
    public void setLock(String value) {}

    public Component makeContentPanel(){
        // The cast assumes a ConstraintActuatorBlock, whereas apply checks with instanceof and
        // treats any other block as the default branch.
        ConstraintActuatorBlock simulinkBlock = (ConstraintActuatorBlock)getSimulinkBlock();
        String driverClassName = simulinkBlock.getDriverClassName();

        int nPop=2, gboxRow = 3;
        int rows = 20;
        double weighty = 0.5;
        GridBagConstraints c = new GridBagConstraints();

        fBackPanel = new MWGroupbox(PMData.getLabel(GBOX_KEY));
        // Two rows for ConstantVelocity and three otherwise, matching the number of label/choice
        // pairs added below; for example, AngleDriver adds three pairs into a 3x2 grid.
        if(driverClassName.equals("ConstantVelocity")) {
            nPop = 2;
        }else {
            nPop = 3;
        }
        GridLayout gridLay = new GridLayout(nPop, 2);
        fBackPanel.setLayout(gridLay);

        // equals is called on the driver name, so it must not be null; the default "" takes the
        // last branch.
        if(driverClassName.equals("AngleDriver")) {
            String currentArcUnit;
            // Current units are read as strings from the block's properties and preselected in
            // each choice.
            currentArcUnit = (String)simulinkBlock.getPropertyValue("AngleUnits");
            String currentArcVeloUnit = (String)simulinkBlock.getPropertyValue("ArcVelocityUnits");
            String currentArcAccelUnit = (String)simulinkBlock.getPropertyValue("ArcAccelerationUnits");
            fArcPop = new UnitsChoice(7 , currentArcUnit);
            fArcVeloPop = new UnitsChoice(8 , currentArcVeloUnit);
            fArcAccPop = new UnitsChoice(9 , currentArcAccelUnit);

            fBackPanel.add(fArcLabel);
            fBackPanel.add(fArcPop);
            fBackPanel.add(fArcVeloLabel);
            fBackPanel.add(fArcVeloPop);
            fBackPanel.add(fArcAccLabel);
            fBackPanel.add(fArcAccPop);
        } else if(driverClassName.equals("ConstantVelocity")) {
            String currentVelocityUnit = (String)simulinkBlock.getPropertyValue("VelocityUnits");
            String currentAccelUnit = (String)simulinkBlock.getPropertyValue("AccelerationUnits");
            fVeloPop = new UnitsChoice(4 , currentVelocityUnit);
            fAccelPop = new UnitsChoice(5 , currentAccelUnit);
            fBackPanel.add(fVeloLabel);
            fBackPanel.add(fVeloPop);
            fBackPanel.add(fAccelLabel);
            fBackPanel.add(fAccelPop);
        }else {
            String currentPositionUnit = (String)simulinkBlock.getPropertyValue("CoordPositionUnits");
            String currentVelocityUnit = (String)simulinkBlock.getPropertyValue("VelocityUnits");
            String currentAccelUnit = (String)simulinkBlock.getPropertyValue("AccelerationUnits");
            fPosPop = new UnitsChoice(3,currentPositionUnit);
            fVeloPop = new UnitsChoice(4 , currentVelocityUnit);
            fAccelPop = new UnitsChoice(5 , currentAccelUnit);
            fBackPanel.add(fPosLabel);
            fBackPanel.add(fPosPop);
            fBackPanel.add(fVeloLabel);
            fBackPanel.add(fVeloPop);
            fBackPanel.add(fAccelLabel);
            fBackPanel.add(fAccelPop);
        }
        return fBackPanel;
    }

    public boolean apply(){
        BlockDialogData simulinkBlock = getSimulinkBlock();
        if(simulinkBlock != null) {
            
            String driverClassName = "";
        	if(simulinkBlock instanceof ConstraintActuatorBlock){
        		driverClassName = ((ConstraintActuatorBlock)simulinkBlock).getDriverClassName();
        	}
            
            if(driverClassName.equals("AngleDriver")) {
                // Only the choices created for this branch are read; the choices for the other
                // branches are still null.
                simulinkBlock.setPropertyValue("AngleUnits", fArcPop.getSelectedItem());
                simulinkBlock.setPropertyValue("ArcVelocityUnits", fArcVeloPop.getSelectedItem());
                simulinkBlock.setPropertyValue("ArcAccelerationUnits", fArcAccPop.getSelectedItem());
            }
            else if(driverClassName.equals("ConstantVelocity")) {
                simulinkBlock.setPropertyValue("VelocityUnits",fVeloPop.getSelectedItem());
                simulinkBlock.setPropertyValue("AccelerationUnits",fAccelPop.getSelectedItem());
            }
            else {
                simulinkBlock.setPropertyValue("CoordPositionUnits",fPosPop.getSelectedItem());
                simulinkBlock.setPropertyValue("VelocityUnits",fVeloPop.getSelectedItem());
                simulinkBlock.setPropertyValue("AccelerationUnits",fAccelPop.getSelectedItem());
            }
            // Pushed once after all units are set; the method returns true even when no block is
            // attached.
            simulinkBlock.pushDataToBlock();
        }
        return true;
    }

    /**
     * Nothing to undo: the block changes only in apply.
     */
    public void cancel() {}
}
