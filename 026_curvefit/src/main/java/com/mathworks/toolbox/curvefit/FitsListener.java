package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.bean.UDDObject;

/**
 * A FitsListener is notified when the state of the Fits changes.
 */
public interface FitsListener {
  /**
   * A FitsListener is notified when the state of a Fits changes.
   * @param FitsUDD The Fits being modified.
   * @param action The action taking place on the Fits.
   */
  void fitsStateChanged(UDDObject[] FitsUDD, int action);
}
