package com.mathworks.hg.peer;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.DebugGraphics;

/**
 *  Use AxisCanvas for the native container
 */

public class AxisCanvas extends Canvas implements AxisComponent {

    /**
     * The native graphics handle
     */
    private long fNativeWindowHandle = 0;

    public AxisCanvas(GraphicsConfiguration config) {
        super(config);

        // Outside MATLAB the library is not loaded, so calling paint or updateCanvasWindow would
        // throw UnsatisfiedLinkError.
        if (Matlab.isMatlabAvailable()) {
            System.loadLibrary("nativehg");
        }
    }

    public AxisCanvas() {
        this(null);
    }

    // ----- AxisComponent interface ----

    /**
     * Gets the native graphics handle
     */
    public long getNativeWindowHandle() {
        return fNativeWindowHandle;
    }

    /**
     * Sets the native graphics handle
     */
    public void setNativeWindowHandle(long nativeWinHandle) {
        fNativeWindowHandle = nativeWinHandle;
    }

    /**
     * Whether the native handle is set and not just pending
     */
    public boolean isNativeWindowHandleValid() {
        // 0 means no handle. -1 means pending, set by addNotify until native code supplies the
        // real value.
        return fNativeWindowHandle != 0 && fNativeWindowHandle != -1;
    }

    /**
     * allows bypassing of the HGDebugGraphics
     */
    public Graphics getUIJGraphics() {
        return super.getGraphics();
    }

    public Graphics getGraphics() {
        HGDebugGraphics hgdg = new HGDebugGraphics(super.getGraphics());
        // clearRect calls through this wrapper are dropped, since fClearRect starts false.
        hgdg.setDebugOptions(DebugGraphics.NONE_OPTION);
        return hgdg;
    }
    
    /**
     * Skips the default background clear and paints directly.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public native void paint(Graphics g);

    private native void updateCanvasWindow();

    public void paintCallback(Graphics g) {
    }

    /**
     * Marks the native handle as pending until native code sets it
     */
    public void addNotify() {
        // The peer must exist before the native window update on Windows.
        super.addNotify();
        fNativeWindowHandle = -1;
        if (PlatformInfo.isWindows()) {
            updateCanvasWindow();
        }
    }

    /**
     * Invalidates the native handle
     */
    public void removeNotify() {
        // Invalidated before the peer is destroyed, so native code stops using the handle first.
        fNativeWindowHandle = 0;
        super.removeNotify();
    }

    class HGDebugGraphics extends DebugGraphics {

        private boolean fClearRect = false;

        public HGDebugGraphics(Graphics g) {
            super(g);
        }

        public void clearRect(int x, int y, int width, int height) {
            if (fClearRect) {
                super.clearRect(x, y, width, height);
            } else {
                if (getDebugOptions() != 0
                        && getDebugOptions() != NONE_OPTION) {
                    System.out.println("NOT Clearing rect: "
                            + (new Rectangle(x, y, width, height)));
                }
            }
        }

    }// Class HGDebugGraphics

}
