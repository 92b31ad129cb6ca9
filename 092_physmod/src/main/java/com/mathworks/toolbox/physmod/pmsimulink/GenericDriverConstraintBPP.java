/*
 * Builds and applies the connection dialog of a generic driver constraint block. It shows the
 * current base and follower connections and lets the user set how many sensor/actuator ports the
 * block has. apply stores the spinner's count as NumSAPorts and calls pushDataToBlock, which for
 * GenericDriverConstraint rebuilds the block's left and right connector tags from that count.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

public class GenericDriverConstraintBPP extends BlockParamPanel
{
    protected static final String kUnknownBlockName = "(Not Connected)";
    protected static final String kUnknownBlockText = "";

    /**
     * Spinner bounded to 0 through 99 ports; apply reads its value.
     */
    private MWComboSpinnerInt fNumberSAPorts  = null;

    /**
     * Count parsed when the panel is built and replaced by the spinner value on apply.
     */
    protected int fNumPorts = 0;

    public GenericDriverConstraintBPP()
    {
        super();
    }

    public GenericDriverConstraintBPP(BlockDialogData dat)
    {
        super(dat);
        initialize();
    }

    public void setLock(String code)
    {

    }

    public Component makeContentPanel()
    {
        //  Make GroupBox for settings associated with Sensor Ports
        MWGroupbox sensorPortGroupbox = new MWGroupbox("Connection parameters");

        MWLabel portsLabel = new MWLabel("Number of sensor / actuator ports:  ");

        String xStr = getBlockPropertyValueAsString("NumSAPorts");

        // Any parse failure, including a null property, leaves the count at 0.
        try
        {
            fNumPorts = Integer.parseInt(xStr);
        }
        catch (Exception e)
        {
            fNumPorts = 0;
        }

        fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);

        // Only a GenericDriverConstraint supplies the neighbours and frames used below; any other
        // block type fails this cast.
        GenericDriverConstraint block = (GenericDriverConstraint)getSimulinkBlock();
        String blockName = block.getName();
        BlockDialogData[] neighbors = block.getNeighbors();
        String[] frames = block.getFrames();

        MWLabel baseConnectLabel = new MWLabel("Current base: ");
        MWLabel followerConnectLabel = new MWLabel("Current follower: ");

        MWLabel xLabel = null;
        MWLabel yLabel = null;
        // Labels follow the same scheme as the gear dialog: frame@neighbour for each connected
        // side, and with one neighbour a frame starting with '<' is shown alone on its side.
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

        sensorPortGroupbox.setLayout(new GridLayout(3, 2));
        sensorPortGroupbox.add(baseConnectLabel);
        sensorPortGroupbox.add(xLabel);
        sensorPortGroupbox.add(followerConnectLabel);
        sensorPortGroupbox.add(yLabel);
        sensorPortGroupbox.add(portsLabel);

        // The WEST slot keeps the spinner at its preferred width inside the grid cell.
        MWPanel tPanel = new MWPanel(new BorderLayout());

        fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);

        tPanel.add(fNumberSAPorts, BorderLayout.WEST);

        sensorPortGroupbox.add(tPanel);

        // There is no radii group here, so the connection group is the whole content panel.
        return sensorPortGroupbox;
    }

    public boolean apply()
    {
        BlockDialogData dat = getSimulinkBlock();

        if(dat != null)
        {
            // Set a new num ports property and push it to the block
            fNumPorts = fNumberSAPorts.getVal();

            dat.setPropertyValue("NumSAPorts", String.valueOf(fNumPorts));
            dat.pushDataToBlock();
        }

        // Returns true even when there is no block to write to.
        return true;
    }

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
