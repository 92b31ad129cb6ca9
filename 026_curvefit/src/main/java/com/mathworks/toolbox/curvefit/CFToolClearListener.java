/*
 * Callback that CFToolClearManager invokes on each registered object when clearing.
 */
package com.mathworks.toolbox.curvefit;

public interface CFToolClearListener {
    public void cfToolClearing();
}
