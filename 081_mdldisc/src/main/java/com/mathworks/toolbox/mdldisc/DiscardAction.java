/*
 * Clears the preset flag on the selected node's DiscItem, disables the discard button and repaints
 * the tree; it does nothing without a loaded model or a selection, and init must supply the window
 * first.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class DiscardAction extends DiscAction
{
    MdlDiscWindow discTool = null;

    public DiscardAction()
    {
        super("Discard");
    }
    
    public void init(MdlDiscWindow discTool)
    {
        this.discTool = discTool;
    }

    public void actionPerformed(ActionEvent e)
    {
        // give up if no model loaded
        if (!discTool.mdlDiscTree.isLoaded)
            return;

        DynamicDiscNode ddn = (DynamicDiscNode)discTool.mdlDiscTree.getLastSelectedPathComponent();
        if (ddn == null)
            return;

        ddn.getDiscItem().isPreset = false;
        discTool.discardButton.setEnabled(false);
        discTool.mdlDiscTree.repaint();
    }
}
