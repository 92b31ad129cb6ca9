/*
 * Each time the control it listens to fires, passes -1.0 to the spline parameter panel's
 * adjustParameter.
 */
package com.mathworks.toolbox.curvefit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DecrementParameterAction implements ActionListener
{
	private final CreateAFit.SplineParameterPanel panel;
	DecrementParameterAction(CreateAFit.SplineParameterPanel p)
	{
		this.panel = p;
	}

	public void actionPerformed(ActionEvent ev)
	{
		panel.adjustParameter(-1.0);
	}
}
