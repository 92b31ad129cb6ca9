/*
 * Callback for the eval started by PrefsPanel.initPrefsPanel.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.jmi.CompletionObserver;

// Receives the evaluated preference values and passes each one to its descriptor.
class PrefsGetObserver implements CompletionObserver {
  private PrefsDescriptor[] fPrefsDesc;
  
  public PrefsGetObserver(PrefsDescriptor[] pd) {
    super();
    fPrefsDesc = pd;
  }
  
  /**
   * A null result is ignored; otherwise element i goes to descriptor i, stopping at the shorter of
   * the two arrays.
   */
  public void completed(int nArgsOut, Object returnValue) {
    Object[]  a      = (Object[])returnValue;
    Object    o;

    if (a == null) return;

    int       nLimit = Math.min(a.length, fPrefsDesc.length);

    for (int i = 0; i < nLimit; ++i) {
      o = a[i];
      fPrefsDesc[i].configPrefsWidget(o);
    }
    
  }
}
