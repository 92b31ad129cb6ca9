/*
 * Shared contract for the axis canvases and panels: a native window handle, a paint-enabled flag
 * and a paint hook.
 */
package com.mathworks.hg.peer;

import java.awt.Graphics;

public interface AxisComponent
{
   public Graphics getUIJGraphics();
   public boolean getPaintEnabled();
   public long getNativeWindowHandle();
   public void paintCallback( Graphics g );
   public void setNativeWindowHandle(long pWindow);
   public void setPaintEnabled(boolean on);
}
