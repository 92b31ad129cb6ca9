package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;
import java.util.Iterator;

//
// Action class to show or hide the text (position) of blocks.  It either
// shows or hides the text of all the selected blocks
//

public class ShowTextAction extends BDEAbstractAction {

    /**
     * Picks the branch in actionPerformed: true restores each block's last text position, false
     * sets position 5.
     */
    private boolean showText = true;

    public ShowTextAction(BDEAppContext context, boolean showText)
    {
        super("Show block name", "hide.gif", context);
        this.showText = showText;
    }

    // Show or hide the text of the blocks the action applies to
    public void actionPerformed(ActionEvent e)
    {
        Diagram focusDiagram = context.getFocusDiagram();

        if (focusDiagram != null)
        {
            // Painting is deferred so blocks are not repainted one at a time;
            // stopDeferringPainting after the loop must always pair with it.
            focusDiagram.deferPainting();

            for (Iterator it = focusDiagram.getActionElements().iterator(); it.hasNext(); )
            {
                Object element = it.next();

                if (element instanceof Block)
                {
                    Block block = (Block) element;

                    if (showText)
                        block.setTextPosition(block.getLastTextPosition());
                    else
                    {
                        // Blocks already at 5 are left untouched, so hiding twice changes nothing.
                        if (block.getTextPosition() != 5)
                            block.setTextPosition(5);
                    }
                }
            }

            focusDiagram.stopDeferringPainting();
        }
    }
}
