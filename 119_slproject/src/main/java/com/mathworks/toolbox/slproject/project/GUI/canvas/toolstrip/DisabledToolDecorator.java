/*
 * Toolstrip decorator that disables any tool component it is applied to, whatever its location.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;

import javax.swing.JComponent;

public class DisabledToolDecorator implements TSToolSet.ToolDecorator
{
	@Override
	public void decorateTool(JComponent aToolInterface, TSToolSet.ToolLocation aToolLocation)
	{
		aToolInterface.setEnabled(false);
	}
}
