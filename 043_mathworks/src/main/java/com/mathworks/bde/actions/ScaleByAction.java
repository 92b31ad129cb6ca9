package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;

/**
 * Action to zoom (scale) the diagram view by a multiplicative factor.
 */
public final class ScaleByAction extends BDEAbstractAction {
	private final double scale;

	/**
	 * @param scale how much to multiply the current scale by.  Use 0.9 to
	 * scale down by 10% and 1.1 to scale up by 10%.
	 */
	public ScaleByAction(BDEAppContext theContext, double scale) {
		super("Scale", theContext);
		this.scale = scale;
	}

	/**
	 * The factor multiplies the current scale rather than replacing it, so repeats compound: 1.1
	 * applied twice gives 1.21 times the start.
	 */
	public void actionPerformed(ActionEvent e) {
		DiagramView model = context.getFocusView();
		if (model != null)
			model.setScale(model.getScale() * scale);
	}

}
