/*
 * Callback interface through which a listener receives a FileEvent holding the previous and the
 * current file.
 */
package com.mathworks.toolbox.matlab.guide.serialization;

import java.util.EventListener;

// FileListener -------------------------------------------------------------

public interface FileListener extends EventListener {
  public void fileChanged(FileEvent e);
}
