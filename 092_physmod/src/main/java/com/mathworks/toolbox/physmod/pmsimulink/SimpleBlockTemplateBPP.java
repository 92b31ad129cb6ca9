/*
 * Edits a block's position. makeContentPanel fills a text field and a units choice from
 * CoordPosition and CoordPositionUnits, then places them in a grid bag under an image and a label.
 * apply writes the two values back and pushes them to the block. When the panel has no block data,
 * apply writes nothing and still returns true.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class SimpleBlockTemplateBPP extends BlockParamPanel {

    /**
     * Both widgets are assigned in makeContentPanel and read back in apply.
     */
    private UnitsChoice fPositionUnitsChoice;
    private MWTextField fPositionField;
    
    /**
     * Skips initialize, so a panel made this way builds no widgets and both fields stay null.
     */
    public SimpleBlockTemplateBPP() {
            super();
    }//end constructor

    /**
     * Constructs the parameter panel for the given block data.
     */
    public SimpleBlockTemplateBPP(BlockDialogData pClientBlock) {
            super(pClientBlock);
            initialize();
    }//end constructor

    /**
     * Create the content panel  (Gnd Parameters) for this Parameter panel.
     *
     * @return  The panel containing all parameters.
     */
    public Component makeContentPanel() {
        MWGroupbox gBox = new MWGroupbox(PMData.getLabel("Gnd.Gbox"));

        String pos = getBlockPropertyValueAsString("CoordPosition");
        String posUnits = getBlockPropertyValueAsString("CoordPositionUnits");

        fPositionUnitsChoice = new UnitsChoice(3, posUnits);	
        fPositionField = new MWTextField(pos);
        
        // Gives the two widgets fixed component names, which can be read back with getName.
        fPositionUnitsChoice.setName("Pop.Units.Pos");
        fPositionField.setName("Gnd.Edit.Pos");

        MWLabel myLabel = new MWLabel(PMData.getLabel("Gnd.Label.Pos"));
        MWImageCanvas canvas = new MWImageCanvas();
        MWImageResource imgRes = new MWImageResource("resources/Physmod.jpg", this);
        canvas.setImageResource(imgRes);
            
        gBox.setLayout(new GridBagLayout());
        GridBagConstraints gblc = walls(0,0,2,1,0,0,5,5,GridBagConstraints.NORTH);
        // With fill NONE the image keeps its natural size and is not stretched to fill its grid
        // cell.
        gblc.fill = GridBagConstraints.NONE;
        gBox.add(canvas, gblc);    
        gBox.add(myLabel , walls(1,0,2,1,1,0,5,10,GridBagConstraints.NORTHWEST));
        gBox.add(fPositionField, walls(2,0,1,1,1,0,5,10,GridBagConstraints.NORTHWEST));
        gBox.add(fPositionUnitsChoice, walls(2,1,1,1,0,0,5,10,GridBagConstraints.NORTHWEST));
        return gBox;
    }//end makeContentPanel


    /**
     * Set parameters in block dialog data.
     * @return always true
     */
    public boolean apply() {
        BlockDialogData data = this.getSimulinkBlock();
        // When there is no block data, both the write and the push are skipped.
        if (data != null) {
            String pPosition = fPositionField.getText();
            data.setPropertyValue(
                    "CoordPosition", pPosition);
            String pPositionUnits = fPositionUnitsChoice.getSelectedItemWithoutUnicode();
            data.setPropertyValue(
                    "CoordPositionUnits", pPositionUnits);
            // Pushes only after both properties are set, so the block gets the position and its
            // units together.
            data.pushDataToBlock();
        }
        return true;
    }//end apply

    /**
     * Edits stay in the widgets until apply writes them, so cancel has nothing to undo on the
     * block.
     */
    public void cancel() {
            //do nothing for now...
    }

    // setLock()
    public void setLock(String pValue){
    }

}//end class SimpleBlockTemplateBPP
/***** End of SimpleBlockTemplateBPP.java *********************************************************************************/
