package com.mathworks.toolbox.curvefit;

/**
 * The FitsTableListener is an interface for any class that wants to be told
 * when the selection in the fits table changes.
 */
public interface FitsTableListener {

  /**
   * state is FitsTable.NONE, ONE or MULTI.
   */
  public void fitsTableItemSelected(int state);

}
