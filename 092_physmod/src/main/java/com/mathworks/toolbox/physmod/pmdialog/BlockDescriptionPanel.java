/*
 * Builds a panel, once in its constructor, that shows a block's description as styled text inside
 * a group box titled with the block's name.
 */
package com.mathworks.toolbox.physmod.pmdialog;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.widgets.StyledTextLabel;

import java.awt.BorderLayout;

public class BlockDescriptionPanel extends MWPanel
{
    // Image resources for Up and Down arrows
    private MWImageResource fArrowUpLite = null;
    private MWImageResource fArrowUpDark = null;
    private MWImageResource fArrowDownLite = null;
    private MWImageResource fArrowDownDark = null;
    private MWImageCanvas fArrowImageCanvas = null;
    private MWGroupbox fOuterBox = null;
    private StyledTextLabel fWrapText = null;
    private MWLabel fText = null;
    private boolean fDisplayState = true;
    private boolean fHolding = false;
    private boolean fOnTop = false;


    public BlockDescriptionPanel(String blockName, String desc)
    {
        // Both BorderLayouts here use 5-pixel gaps between regions.
        super(new BorderLayout(5,5));

        // A null block name falls back to the title "Description"; an empty string is used as
        // given.
        fOuterBox = new MWGroupbox( (blockName == null) ? "Description" : blockName);
        fOuterBox.setLayout(new BorderLayout(5,5));
        fWrapText = new StyledTextLabel(desc);
        fWrapText.setFont(Decorations.getFont(0));
        fOuterBox.add(fWrapText,BorderLayout.CENTER);

        // Putting the group box in the center region makes it take all the space the panel gets.
        add(fOuterBox,BorderLayout.CENTER);
    }
}
