/*
 * Shows two checkboxes, one for mass actuation and one for inertia actuation, each next to a units
 * choice. makeContentPanel reads Mass, MassUnits, Inertia and InertiaUnits from the block to set
 * the widgets. apply rejects the state where both boxes are clear: it shows a modal error dialog
 * through MATLAB and returns false. Otherwise it writes the four properties and pushes them to the
 * block. All visible text except the error message comes from PMData labels looked up by the key
 * constants.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.Component;
import java.awt.GridLayout;

public class VariableMassInertiaActuatorBlockBPP extends BlockParamPanel {
    
    // Constants
    
    private static final String GBOX_KEY = "VMI.Gbox";
    
    /**
     * These are lookup keys passed to PMData.getLabel, not the text that is displayed.
     */
    private static final String kMASS        = "Label.Mass";
    private static final String kINERTIA    = "Label.Inertia";
    private static final String kPROP_LABEL = "VMI.MassInertia.Label";
    
    // Private variables
    
    private MWCheckbox  fMassCheck      = null;
    /**
     * Declared but never assigned or used in the code shown.
     */
    private MWLabel     fMassText       = null;
    private MWChoice    fMassUnitsPop     = null;
    
    private MWCheckbox  fInertiaCheck   = null;
    private MWLabel     fInertiaText    = null;
    private MWChoice    fInertiaUnitsPop  = null;
    
    
    // private methods
    
    private static final String getLabel(String key)
    {
        // Routes every label lookup through PMData so the keys stay in one place.
        return PMData.getLabel(key);
    }
    
    /**
    * Construct this object.
    */
    public VariableMassInertiaActuatorBlockBPP(BlockDialogData pClientBlock) {
        super(pClientBlock);
        initialize();
    }// constructor
    
    
    /**
    * Make the content panel for the dialog.
    */
    public Component makeContentPanel()
    {
        MWPanel q;
        MWGroupbox gbox;
        
        // Create all GUI elements
        
        gbox = new MWGroupbox();
        
        q = new MWPanel();
        
        // The cast needs the panel's block to be a VariableMassInertiaActuatorBlock; any other
        // block type throws ClassCastException.
        VariableMassInertiaActuatorBlock block =
                (VariableMassInertiaActuatorBlock) getSimulinkBlock();
        
        // Each value is cast to String, so a property stored as another type throws
        // ClassCastException here.
        String pMass       = (String) block.getPropertyValue("Mass");
        String pMassUnits  = (String) block.getPropertyValue("MassUnits");
        
        String pInertia    = (String) block.getPropertyValue("Inertia");
        String pInerUnits  = (String) block.getPropertyValue("InertiaUnits");
        
        
        fMassCheck = new MWCheckbox( getLabel(kMASS) );
        fMassUnitsPop = new UnitsChoice(1);
        
        fInertiaCheck = new MWCheckbox( getLabel(kINERTIA) );
        fInertiaUnitsPop = new UnitsChoice(11);
        
        // Setup values
        
        fMassCheck.setState( PMData.isTrue(pMass) );
        fMassUnitsPop.select(pMassUnits);
        
        fInertiaCheck.setState( PMData.isTrue(pInertia) );
        fInertiaUnitsPop.select(pInerUnits);
        
        //-----  Layout GUI
        
        q.setLayout(new GridLayout(2, 2));
        // The 2 by 2 grid fills row by row: the mass checkbox and its units first, then the
        // inertia checkbox and its units.
        q.add(fMassCheck);
        q.add(fMassUnitsPop);
        q.add(fInertiaCheck);
        q.add(fInertiaUnitsPop);
        
        // Two rows in the group box, with the explanatory label above the checkbox grid.
        gbox.setLayout(new GridLayout(2, 1));
        gbox.add( new MWLabel( getLabel(kPROP_LABEL) ) );
        gbox.add(q);
        
        gbox.setLabel( getLabel(GBOX_KEY) );
        
        return gbox;
    }// makeContentPanel
    
    public void cancel()
    {
    }//cancel
    
    public void setLock(String string)
    {
    }//setLock
    
    /**
    * Data validation goes here.  Valid data is written to the block.
    */
    public boolean apply()
    {
        BlockDialogData block = getSimulinkBlock();
        
        if (block != null) {
            
            // Mass | Inertia: at least one must be checked
            
            if ( !( fMassCheck.getState() || fInertiaCheck.getState() ) )
            {
                // MATLAB's errordlg takes the message, the title and the "modal" mode. For
                // example, when both boxes are cleared, this dialog appears, nothing is written,
                // and the dialog's apply gets false.
                PMMatlab.feval( "errordlg",
                        new Object[] {
                    "At least one of Mass and Inertia tensor actuations must be selected.",
                    "Variable Mass & Inertia Actuator: Apply",
                    "modal" }, null);
                
                // Returning before the try block leaves every block property as it was.
                return false;
            }
            // The GUI has been checked - write to block.
            try {
                
                block.setPropertyValue(
                        "Mass",
                        PMData.isOnOrOff( fMassCheck.getState() )
                        );
                // Units here are written with getSelectedItem, while the other panels use
                // getSelectedItemWithoutUnicode.
                block.setPropertyValue(
                        "MassUnits",
                        fMassUnitsPop.getSelectedItem()
                        );
                
                block.setPropertyValue(
                        "Inertia",
                        PMData.isOnOrOff( fInertiaCheck.getState() )
                        );
                block.setPropertyValue(
                        "InertiaUnits",
                        fInertiaUnitsPop.getSelectedItem()
                        );
                
                // Any exception while writing is printed. Properties set before it stay set,
                // and apply returns false.
                block.pushDataToBlock();
                
            } catch (Exception e) {
                System.out.println("DEBUG: Apply Exception:\n" + e.toString());
                return false;
            }//end try-catch-block
        }
        // This true is also returned when the panel has no block, in which case nothing is checked
        // or written.
        return true;
    }// apply
}// VariableMassInertiaActuatorBlockBPP
/***** End of VariableMassInertiaActuatorBlockBPP.java ********************************************************************/
