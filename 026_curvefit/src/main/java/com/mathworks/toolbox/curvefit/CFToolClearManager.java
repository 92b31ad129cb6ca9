/*
 * Keeps one shared list of CFToolClearListener objects and calls each one's cfToolClearing when
 * listenerTrigger runs. CFFrame, for example, registers itself and disposes on that call.
 */
package com.mathworks.toolbox.curvefit;

import java.util.Vector;

public class CFToolClearManager  {

private Vector listeners = new Vector();
static CFToolClearManager fCFToolClearManager = null;

public static CFToolClearManager getCFToolClearManager() {
    if (fCFToolClearManager == null) {
        fCFToolClearManager = new CFToolClearManager();
    }
    return fCFToolClearManager;
}


public synchronized void addListener(CFToolClearListener listener) {
    // indexOf compares with equals, so registering an equal listener twice has no effect.
    if (listeners.indexOf(listener) == -1) {
        listeners.addElement(listener);
    }
}

public synchronized void removeListener(CFToolClearListener listener) {
    int element = listeners.indexOf(listener);
    
    if (element == -1) { // not found
        return;
    } else {
        listeners.removeElementAt(element);
    }
}

// triggers all registered listeners
public  void listenerTrigger() 
{
    // The size is read again on each pass, so listeners appended during the loop are also called.
    for (int i = 0; i < listeners.size(); i++) {
                       CFToolClearListener e = (CFToolClearListener) listeners.elementAt(i);
                       e.cfToolClearing();
    }
}
}
