package com.mathworks.toolbox.nnet;

import com.mathworks.jmi.Matlab;

/**
 * The bridge between the Network/Data Manager and the engine: the engine opens the manager here,
 * and every user action goes to the engine's nntool as an event name and its arguments. An event
 * that asks for values passes a Vector, which the engine fills before postEvent returns.
 */
public class NNTGUI {
  static NNManager nnManager;

  /** Opens the manager (the engine's call). */
  public static void openManager() {
    if (nnManager == null)
      nnManager = new NNManager();
    nnManager.setVisible(true);
  }

  public static void postEvent(String event, Object... args) {
    Object[] rhs = new Object[args.length + 1];
    rhs[0] = event;
    System.arraycopy(args, 0, rhs, 1, args.length);
    try {
      Matlab.mtFeval("nntool", rhs, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
