/*
 * Builds and applies the parameter dialog of a gear constraint block. makeContentPanel reads the
 * block's stored properties, its connected neighbours and its frame names, and lays out two
 * groups: a read-only view of the current base and follower connections with a sensor port count
 * spinner, and editable pitch-circle radius fields with unit choices for base and follower. apply
 * reads the widgets that makeContentPanel stores in fields, so makeContentPanel must have run
 * before apply. apply copies each edited value back into the block's properties and then pushes
 * them to the block in one call.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

public class GearConstraintBPP extends BlockParamPanel {

    /**
     * Sensor port count spinner that apply reads and writes to the block as NumSAPorts.
     */
    private MWComboSpinnerInt fNumberSAPorts  = null;
    
    /**
     * Port count parsed from the NumSAPorts property; it seeds the spinner and is overwritten with
     * the spinner value on apply.
     */
    private int     fNumPorts       = 0;

    private MWTextField    fBaseRadius;
    private UnitsChoice     fBaseRadiusUnits;
    
    private MWTextField    fFollowerRadius;
    private UnitsChoice     fFollowerRadiusUnits;
    
    /**
     * Creates the panel without a block and without calling initialize, unlike the block
     * constructor below.
     */
    public GearConstraintBPP() {
        super();
    }

    public GearConstraintBPP(BlockDialogData dat)
    {
        super(dat);
        initialize();
    }
    
    /**
     * The lock code is ignored; nothing in this panel changes when it is locked.
     */
    public void setLock(String code)
    {
    }

    public Component makeContentPanel()
    {
    	  //  Make GroupBox for settings associated with Sensor Ports
         MWGroupbox sensorPortGroupbox = new MWGroupbox("Connection parameters");
       
         MWLabel portsLabel = new MWLabel("Number of sensor ports:");
         
         String xStr = getBlockPropertyValueAsString("NumSAPorts");
         
         // A missing or non-numeric property, such as null or "two", falls back to 0 because
         // parseInt's exception is caught; "3" yields 3.
         try {fNumPorts = Integer.parseInt(xStr);} catch (Exception e) { fNumPorts = 0;}
         
         fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);

         // The block is cast without a check, so this panel only works on a GearConstraint; any
         // other block type throws ClassCastException here.
         GearConstraint block = (GearConstraint)getSimulinkBlock();
         String blockName = block.getName();
         BlockDialogData[] neighbors = block.getNeighbors();
         String[] frames = block.getFrames();

         MWLabel baseConnectLabel = new MWLabel("Current base: ");
         MWLabel followerConnectLabel = new MWLabel("Current follower: ");

         MWLabel xLabel = null;
         MWLabel yLabel = null;
         // Connection labels read frame@neighbour, with the neighbour's name taken relative to
         // this block. With two neighbours both sides get that form. With one neighbour, a frame
         // starting with '<' is treated as the unconnected side and shown bare, and the neighbour
         // is paired with the other frame. With none, both frames are shown bare. frames needs at
         // least two entries in every case.
         if(neighbors.length == 2)
         {
             xLabel = new MWLabel(frames[0] +
                                  "@" +
                                  neighbors[0].getNameRelativeTo(blockName));
             
             yLabel = new MWLabel(frames[1] +
                                  "@" +
                                  neighbors[1].getNameRelativeTo(blockName));
             
         }
         else if(neighbors.length == 1)
         {
              if(frames[0].startsWith("<"))
              {
                   xLabel = new MWLabel(frames[0]);
                   yLabel = new MWLabel(frames[1] +
                                        "@" +
                                        neighbors[0].getNameRelativeTo(blockName));
              }
              else
              {
                   xLabel = new MWLabel(frames[0] +
                                        "@" +
                                        neighbors[0].getNameRelativeTo(blockName));
                   yLabel = new MWLabel(frames[1]);
              }
         }
         else
         {
              xLabel = new MWLabel(frames[0]);
              yLabel = new MWLabel(frames[1]);
         }

         // Three rows of two cells, filled left to right: base label and value, follower label and
         // value, then the ports label and the spinner panel.
         sensorPortGroupbox.setLayout(new GridLayout(3, 2));
         sensorPortGroupbox.add(baseConnectLabel);
         sensorPortGroupbox.add(xLabel);
         sensorPortGroupbox.add(followerConnectLabel);
         sensorPortGroupbox.add(yLabel);
         sensorPortGroupbox.add(portsLabel);
         
         // Placing the spinner at BorderLayout.WEST keeps it at its preferred width instead of
         // stretching it across the grid cell.
         MWPanel tPanel = new MWPanel(new BorderLayout());
         
         fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);
         
         tPanel.add(fNumberSAPorts, BorderLayout.WEST);
         
         sensorPortGroupbox.add(tPanel);
         
        //  Make GroupBox for settings associated with base and follower radii
        MWGroupbox radiiGroupbox = new MWGroupbox("Parameters");
        radiiGroupbox.setLayout(new GridBagLayout());

        // The radii rows run base heading, base radius, base units, then follower heading,
        // follower radius, follower units.
        MWLabel baseGearLabel = new MWLabel("Pitch circle located at base");
        MWLabel followerGearLabel = new MWLabel("Pitch circle located at follower");

        radiiGroupbox.add(baseGearLabel, BlockParamPanel.walls(0,0,1,1,0,0,5,10,18));
        radiiGroupbox.add(followerGearLabel, BlockParamPanel.walls(3,0,1,1,0,0,5,10,18));
      
        MWLabel baseRadiusLabel = new MWLabel("     Radius: ");
        MWLabel baseRadiusUnitsLabel = new MWLabel("     Units:  ");

        String baseRadius = getBlockPropertyValueAsString("BaseRadius");
        // The stored radius text is shown as is and written back verbatim by apply, so any
        // expression the block accepts passes through unchanged.
        fBaseRadius = new MWTextField(baseRadius);

        radiiGroupbox.add(baseRadiusLabel, BlockParamPanel.walls(1,0,1,1,0,0,5,10,18));
        radiiGroupbox.add(fBaseRadius, BlockParamPanel.walls(1,1,1,1,1,0,5,10,18));

        String baseRadiusUnits = getBlockPropertyValueAsString( "BaseRadiusUnits" );
        // The stored units string preselects the choice; the follower units below are built the
        // same way.
        fBaseRadiusUnits = new UnitsChoice(3, baseRadiusUnits);

        radiiGroupbox.add(baseRadiusUnitsLabel, BlockParamPanel.walls(2,0,1,1,0,0,5,10,18));
        radiiGroupbox.add(fBaseRadiusUnits, BlockParamPanel.walls(2,1,1,1,1,0,5,10,18));

        MWLabel followerRadiusLabel = new MWLabel("     Radius: ");
        MWLabel followerRadiusUnitsLabel = new MWLabel("     Units:  ");

        String followerRadius = getBlockPropertyValueAsString("FollowerRadius");
        fFollowerRadius = new MWTextField(followerRadius);

        radiiGroupbox.add(followerRadiusLabel, BlockParamPanel.walls(4,0,1,1,0,0,5,10,18));
        radiiGroupbox.add(fFollowerRadius, BlockParamPanel.walls(4,1,1,1,1,0,5,10,18));

        String followerRadiusUnits = getBlockPropertyValueAsString("FollowerRadiusUnits");
        fFollowerRadiusUnits = new UnitsChoice(3, followerRadiusUnits);

        radiiGroupbox.add(followerRadiusUnitsLabel, BlockParamPanel.walls(5,0,1,1,0,0,5,10,18));
        radiiGroupbox.add(fFollowerRadiusUnits, BlockParamPanel.walls(5,1,1,1,1,0,5,10,18));

        //  Add sensor and radii panes to layout panel
        MWPanel balooPanel = new MWPanel();
        // Leaves a five-pixel vertical gap between the groups; the radii group in CENTER takes any
        // extra height.
        balooPanel.setLayout(new BorderLayout(0,5));
        balooPanel.add(sensorPortGroupbox, BorderLayout.NORTH);
        balooPanel.add(radiiGroupbox, BorderLayout.CENTER);

        return balooPanel;
    }

    /**
     * Writes the four radius properties and then the port count, and pushes only after that, so
     * the block receives all edits together. With no block nothing is written, and the result is
     * true either way.
     */
    public boolean apply()
    {
        boolean rv = true;
        BlockDialogData dat = getSimulinkBlock();

        if(dat != null)
        {
            String baseRadius = fBaseRadius.getText();
            dat.setPropertyValue("BaseRadius", baseRadius);

            // Stores the unit string from getSelectedItemWithoutUnicode rather than the item text
            // the choice displays.
            String baseRadiusUnits = fBaseRadiusUnits.getSelectedItemWithoutUnicode();
            dat.setPropertyValue("BaseRadiusUnits", baseRadiusUnits);

            String followerRadius = fFollowerRadius.getText();
            dat.setPropertyValue("FollowerRadius", followerRadius);

            String followerRadiusUnits = fFollowerRadiusUnits.getSelectedItemWithoutUnicode();
            dat.setPropertyValue("FollowerRadiusUnits", followerRadiusUnits);

            // Keeps fNumPorts in step with the value being stored; it is written as a decimal
            // string, so 4 becomes "4".
            fNumPorts = fNumberSAPorts.getVal();

            dat.setPropertyValue("NumSAPorts", String.valueOf(fNumPorts));
            
            dat.pushDataToBlock();
        }
        return rv;
    }

    /**
     * Nothing to undo here: edits live only in the widgets until apply writes them.
     */
    public void cancel()
    {
    }

}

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
