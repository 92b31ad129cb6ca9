package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.bean.UDDObject;

/**
 * Callback for changes in a fit's outliers state, keyed by the fit's UDDObject handle.
 */
public interface OutliersListener {

	// Called when the outliers state of a fit changes.
	public void outliersStateChanged(UDDObject ID, int state, String cfMethod, String cfMode);
}
