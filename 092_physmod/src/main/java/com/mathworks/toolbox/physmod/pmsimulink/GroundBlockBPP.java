/*
 * Edits a ground block's coordinate position, its units, and whether an environment port is shown.
 * makeContentPanel seeds a text field, a unit choice and a checkbox from the block's
 * CoordPosition, CoordPositionUnits and ShowEnvPort properties and arranges them in one grid-bag
 * group. apply writes the three values back as properties and then calls pushDataToBlock once. The
 * widget fields are set only in makeContentPanel, so it must run before apply.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Note, this class uses BlockDialogData.setPropertyValue() followed by a pushDataToBlock().
 */
public class GroundBlockBPP extends BlockParamPanel
{
    private static final String SHOW_ENV_KEY = "Ground.ShowEnv.Check";
   
    /**
     * Widgets created by makeContentPanel and read back in apply.
     */
    private UnitsChoice fPositionUnitsChoice;
    private MWTextField fPositionField;
    private MWCheckbox fShowEnvPort; 

    /*
      **************
      * Constructors
      **************
     */


    public GroundBlockBPP()
    {
        super();
    }


    /**
     * Passes the block up and calls initialize; the no-argument constructor skips both.
     */
    public GroundBlockBPP(BlockDialogData dat)
    {
        super(dat);
        initialize();
    }



    /*
      ********************
      * Construct GUI Bits
      ********************
     */
    public Component makeContentPanel()
    {
        String posValString   = getBlockPropertyValueAsString( "CoordPosition" );
        String posUnitsString = getBlockPropertyValueAsString( "CoordPositionUnits" );
        String showEnvPortStr = getBlockPropertyValueAsString( "ShowEnvPort" );
        
        // Establish UnitPopups
        fPositionUnitsChoice = new UnitsChoice
            ( 3, posUnitsString );
        
        // Establish Value Editors
        fPositionField = new MWTextField 
            ( posValString );
        boolean showEnvCheck = false;
        // A missing ShowEnvPort property leaves the box unchecked; otherwise PMData.isTrue decides
        // from the stored text.
        if(showEnvPortStr != null)
        {
            showEnvCheck = PMData.isTrue(showEnvPortStr);
        }
        fShowEnvPort   = new MWCheckbox  
            ( PMData.getLabel("Gnd.Label.ShowEnvironmentPort"),
              showEnvCheck);
        
        // Name Controls
        fPositionUnitsChoice.setName( "Pop.Units.Pos" );
        fPositionField.setName( "Gnd.Edit.Pos" );
        
        // Make content Panel
        MWLabel posLab     = new MWLabel( PMData.getLabel( "Gnd.Label.Pos" ) );      
        MWGroupbox gBox   = new MWGroupbox( PMData.getLabel( "Gnd.Gbox" ) );
        gBox.setLayout(new GridBagLayout());
        
        // Row 0
        GridBagConstraints c;
        c = walls( 0,0,1,2, 0,0, 5, 5, 18);
        c.fill = GridBagConstraints.NONE;
        
        // Row 1 Pos
        gBox.add( posLab, walls( 0,1,2,1, 1, 0, 5, 10, 18) );
        gBox.add( fPositionField, walls( 1,1,1,1, 1, 0, 5, 10, 18) );
        gBox.add( fPositionUnitsChoice, walls( 1,2,1,1, 0, 0, 5, 10, 18) );


        // The checkbox carries its own label text from PMData, so it needs no separate label cell.
        gBox.add( fShowEnvPort, walls( 2,1,1,1, 0, 0,  5, 10, 18) );
        
        return gBox;
    }



    /*
      *********************
      * BlockParamPane Api
      *********************
     */

    /**
     * Applies changes made in the dialog.  
     */

    public boolean apply()
    {
        // Returns true whether or not a block is attached; with none, nothing is written.
        boolean rv = true;
        if (getSimulinkBlock() != null)
        {
            // Push properties to simulinkblocks
            String txt      = fPositionField.getText();
            getSimulinkBlock().setPropertyValue( "CoordPosition", txt );
            // Stores the units from getSelectedItemWithoutUnicode rather than the displayed item
            // text.
            txt             = fPositionUnitsChoice.getSelectedItemWithoutUnicode();
            getSimulinkBlock().setPropertyValue( "CoordPositionUnits", txt );        
        
            boolean  envPortState = fShowEnvPort.getState();
            // Converts the checkbox state into the property's on/off text with PMData.isOnOrOff.
            txt = PMData.isOnOrOff(envPortState);
            getSimulinkBlock().setPropertyValue( "ShowEnvPort", txt);        
        
            // Pushed once, after all three properties are set, so the block receives them
            // together.
            getSimulinkBlock().pushDataToBlock();
        }
        
        return rv;
    }
    

    /**
     * Cancels changes made in the dialog.
     *
     */
    public void cancel()
    {
    }


    /**
     * Changes this panel's locked state.
     */
    public void setLock(String locked)
    {
    }


} // end class

/*
        Local Variables: ***
        mode: java ***
        c-indent-level: 4 ***
        c-continued-statement-offset: 4 ***
        c-brace-offset: -4 ***
        c-brace-imaginary-offset: 0 ***
        c-argdecl-indent: 4 ***
        c-label-offset: -4 ***
        End: ***
*/
