/*
 * Builds a toolbar button with a component name, a tooltip, an icon and a raised bevel border. The
 * no-argument constructor keeps the button's defaults.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJButton;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

//Class that extend MJButton with jButton-like look
class LUTToolBarButton extends MJButton
{
	public LUTToolBarButton() 
    {
	}
		
	public LUTToolBarButton(String compName,String toolTip,ImageIcon icon)
	{
		super.setName(compName);
		super.setToolTipText(toolTip);
		
		super.setIcon(icon);
		
		super.setBorder(BorderFactory.createRaisedBevelBorder());
	}
}
