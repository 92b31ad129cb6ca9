package com.mathworks.toolbox.simulink.selectiondialog;

/**
 * 
 * <P>BlockSelectionPanel class defines the layout panel and its associate components
 * for the block selection dialog box. Its only function is to consist of several
 * sub-panels. </P>
 * 
 */
public final class BlockSelectionPanel extends SelectionPanel
{
}
