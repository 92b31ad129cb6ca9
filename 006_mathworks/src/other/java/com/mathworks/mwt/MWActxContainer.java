/*
 * getHWND asks for the native window handle only while the canvas has a peer: addNotify sets the
 * flag after the peer exists, removeNotify clears it first, and otherwise -1 is returned.
 */
package com.mathworks.mwt;

import com.mathworks.util.NativeJava;

import java.awt.Canvas;

public class MWActxContainer extends Canvas {
  private boolean fhwnd_valid = false;

  public long getHWND() {
    if (!this.fhwnd_valid) return -1;
    long hwnd = 0;
    hwnd = NativeJava.hWndFromComponent(this);
    return hwnd;
  }

  public void addNotify() {
    super.addNotify();
    this.fhwnd_valid = true;
  }

  public void removeNotify() {
    this.fhwnd_valid = false;
    super.removeNotify();
  }
}
