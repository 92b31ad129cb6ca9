/*
 * Parameter panel for a linear driver constraint that adds a world-axis choice to the generic
 * driver panel. makeContentPanel takes the group box built by the superclass, creates a choice of
 * X, Y and Z preselected from the block's GlobalCoordinate property, and stacks both boxes in one
 * panel. apply writes the selected axis back to GlobalCoordinate before delegating to the
 * superclass. makeContentPanel must therefore run before apply, because it is what creates the
 * choice.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LinearDriverConstraintBPP extends GenericDriverConstraintBPP
{

    private PMQuickChoice fGlobalCoordinate;


    /**
     * Constructor
     */
    public LinearDriverConstraintBPP()
    {
        super();

    } // CTOR

    /**
     * Constructor
     */
    public LinearDriverConstraintBPP(BlockDialogData blockInfo)
    {
        super(blockInfo);

    } // CTOR

    /**
     * Assemble the panel
     */
    public Component
    makeContentPanel() {

        // The superclass result is cast to MWGroupbox, so this panel relies on the superclass
        // returning a group box.
        MWGroupbox gbDesc = (MWGroupbox)super.makeContentPanel();

        // Create the parameters group box
        MWGroupbox gbParams = new MWGroupbox("Parameters");
        gbParams.setLayout(new GridBagLayout());

        MWLabel lGC = new MWLabel("World axis:");
        String globalCoordinate = getBlockPropertyValueAsString("GlobalCoordinate");
        fGlobalCoordinate = new
            PMQuickChoice(new String[] {"X", "Y", "Z"}, globalCoordinate);

        gbParams.add(lGC, BlockParamPanel.walls(0, 0, 1, 1, 1.0, 0.0,
                                                5,
                                                10,
                                                GridBagConstraints.NORTHWEST));
        gbParams.add(fGlobalCoordinate,
                     BlockParamPanel.walls(0, 1, 1, 1, 0.5, 0.0,
                                           5,
                                           10,
                                           GridBagConstraints.NORTHWEST));


        // A 5-pixel vertical gap separates the description box at the top from the parameters box
        // below it.
        MWPanel comp = new MWPanel();
        comp.setLayout(new BorderLayout(0, 5));
        comp.add(gbDesc, BorderLayout.NORTH);
        comp.add(gbParams, BorderLayout.CENTER);

        return (Component)comp;
    } // makeContentPanel


    /**
     * Apply the settings to the Simulink block
     */
    public boolean
    apply() {

        BlockDialogData mdd = getSimulinkBlock();

        // With no Simulink block, nothing is written and the superclass apply is skipped, yet the
        // method still reports true.
        if (mdd != null) {

            mdd.setPropertyValue("GlobalCoordinate",
                                 fGlobalCoordinate.getSelectedItem());
            super.apply();
        }

        return (true);

    } // apply
}
