package com.mathworks.toolbox.sl3d.vrcanvas;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.sl3d.icons.SL3DIcon;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;

public class VRGLCanvas extends GLCanvas implements GLEventListener, MouseListener, MouseMotionListener, FocusListener {

    // Creation properties
    static public final int HAS_WINDOW_ICON = 0x01;
    static public final int REQUESTS_FOCUS_AFTER_RESHAPE = 0x02;

    private int canvasAttribs = 0;

    private enum eventType {
        KEY_DOWN,
        MOUSE_MOVED,
        MOUSE_CLICKED,
        MOUSE_DRAGGED,
        MOUSE_RELEASED
    };

    private enum eventModifier {
        MODIFIER_UNKNOWN,
        MODIFIER_SHIFT_DOWN
    };

    /**
     * Mouse actions passed to the native code in addition to the event type.
     */
    private enum additionalEventType {
        MOUSE_UNKNOWN,
        MOUSE_PRESSED,
        MOUSE_RELEASED,
        MOUSE_EXITED,
        MOUSE_ENTERED
    }

    private enum keyEventType {
        CAM_MOVE_FORWARD,
        CAM_MOVE_BACKWARD,
        CAM_PAN_UP,
        CAM_PAN_DOWN,
        CAM_PAN_LEFT,
        CAM_PAN_RIGHT,
        SLIDE_UP,
        SLIDE_DOWN,
        SLIDE_LEFT,
        SLIDE_RIGHT,
        EXAMINE_ROT_UP,
        EXAMINE_ROT_DOWN,
        EXAMINE_ROT_LEFT,
        EXAMINE_ROT_RIGHT,
        CAM_TILT_LEFT,
        CAM_TILT_RIGHT
    }

    //navigation panel type
    private enum navPanelType {
        NAVPANEL_NONE,
        NAVPANEL_MINIMIZED,
        NAVPANEL_OPAQUE,
        NAVPANEL_TRANSLUCENT,
        NAVPANEL_HALFBAR,
        NAVPANEL_BAR
    }

    private static boolean fullscreenNpeThrown = false;
    static final boolean iswin = PlatformInfo.isWindows();
    static final boolean iswayland = System.getenv("WAYLAND_DISPLAY") != null;
    /** Whether the host found only a software OpenGL; the host sets it. */
    public static boolean issoftwareopengl = false;
    private static boolean ismac = PlatformInfo.isMacintosh();
    navPanelType navPanel;
    private int navPanelGap;
    /**
     * Indexed by navPanelType ordinal, so the order must match the enum: six entries for six
     * constants.
     */
    private final static int[] navPanelReservedHeights = { 0, 0, 0, 0, 30, 64 };
    private long pointerToNativeCanvas;

    static private boolean bigendian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    static private HashMap<Long, GLAutoDrawable> sharedDrawables = new HashMap<Long, GLAutoDrawable>();
    private MJFrame fullscreenFrame = null;
    private Dimension canvasSize;
    private boolean GLcontextAvailable = false;

    private ToolTipManager toolTipManager = null;
    private boolean showToolTips = false;

    /**
     * Permits can pile up above one, because several release sites exist and only requestRedraw
     * drains them.
     */
    private Semaphore drawEvent = new Semaphore(1);  // Starts with one available permit.
    private Semaphore GLcontextEvent = new Semaphore(0); // Starts with no available permit.
    private boolean redrawRequested = false;

    private boolean keyboardNavigationInProgress = false;
    private boolean newPivotNeeded = true;

    public static void loadNativeLibrary(final String vrLibName) {
        System.load(vrLibName);
        nativeInitializeJNIMethods();
    }


    /**
     * Creates a canvas whose GL context is shared with the other canvases of the same scene.
     * @param renderingToolkitId identifier of the scene
     * @param renderingAPI creation attributes of the canvas
     * @param windowSize initial width and height
     * @param isfullscreen whether the native canvas starts in fullscreen
     * @return the new canvas
     */
    public static VRGLCanvas create(final int renderingToolkitId, final int renderingAPI, final int[] windowSize, final boolean isfullscreen) {
        // There is one shared drawable per scene pointer. Every canvas of the same scene shares
        // its GL context with the first drawable stored here.
        GLAutoDrawable drawable = sharedDrawables.get(nativeGetScenePointer(renderingToolkitId));
        GLCapabilities capabilities = new GLCapabilities(GLProfile.getDefault(GLProfile.getDefaultDevice()));

        //in case no drawable exists vor this scene we create a dummy drawable
        if(drawable == null) {
            drawable = GLDrawableFactory.getFactory(GLProfile.getDefault()).createDummyAutoDrawable(null, true, capabilities, null);
            drawable.display();
            sharedDrawables.put(nativeGetScenePointer(renderingToolkitId), drawable);
        }

        VRGLCanvas glcanvas = new VRGLCanvas(renderingToolkitId, renderingAPI, windowSize, isfullscreen, capabilities);
        glcanvas.setSharedAutoDrawable(drawable);

        return glcanvas;
    }

    /** The capabilities the chooser asks for at least: double buffered, 8-bit colour and accumulation, 16-bit depth. */
    static GLCapabilities defaultCaps(final GLProfile profile, final boolean softwareOnly) {
        GLCapabilities caps = new GLCapabilities(profile);
        caps.setDoubleBuffered(true);
        caps.setDepthBits(16);
        caps.setRedBits(8);
        caps.setGreenBits(8);
        caps.setBlueBits(8);
        caps.setAccumRedBits(8);
        caps.setAccumGreenBits(8);
        caps.setAccumBlueBits(8);
        caps.setHardwareAccelerated(!softwareOnly);
        return caps;
    }

    /** The world's shared drawable, made on first use, whose GL context all its canvases share. */
    static GLAutoDrawable getSharedDrawable(final int world, final GLProfile profile, final GLCapabilities caps) {
        GLAutoDrawable drawable = sharedDrawables.get(nativeGetScenePointer(world));
        if (drawable == null) {
            drawable = GLDrawableFactory.getFactory(profile).createDummyAutoDrawable(null, true, caps, null);
            drawable.display();
            sharedDrawables.put(nativeGetScenePointer(world), drawable);
        }
        return drawable;
    }

    /** Sends a callback to the engine function with its arguments, without waiting. */
    void callMatlabAsynchronously(final String function, final Object[] args) {
        new com.mathworks.jmi.Matlab().fevalNoOutput(function, args);
    }

    VRGLCanvas(final int renderingToolkitId, final int creationStyle, final int[] windowSize, final boolean isfullscreen, GLCapabilities capabilities) {
        super(capabilities);

        // Each missing dimension defaults to 200 pixels, so an empty array gives a 200 x 200
        // canvas.
        final int[] windowBounds = {windowSize.length > 0 ? windowSize[0] : 200, windowSize.length > 1 ? windowSize[1] : 200};
        setSize(new Dimension(windowBounds[0],windowBounds[1]));

        // Buffers are not swapped automatically after display. Swapping happens only through
        // wsSwapBuffers().
        setAutoSwapBufferMode(false);
        // The Java and VRML C++ canvases have a strong one-to-one relation.
        this.pointerToNativeCanvas = nativeCreateCanvas(renderingToolkitId, windowBounds, isfullscreen);
        // Default properties
        this.canvasAttribs = creationStyle;
        navPanel = navPanelType.NAVPANEL_NONE;

        addGLEventListener(this);
        addFocusListener(this);
        this.setFocusable(true);
    }

    public byte[] capture(int excludeFromCaptureSouthAreaHeight) {
        return capture(excludeFromCaptureSouthAreaHeight, true);
    }

    public byte[] capture(int excludeFromCaptureSouthAreaHeight, boolean captureFromVisibleCanvas) {
        int w = this.getWidth();
        int h = this.getHeight();

        // The array is always returned at this size. It stays zero-filled when the call is off the
        // Event Dispatch Thread or before init. If excludeFromCaptureSouthAreaHeight exceeds the
        // height, the size is negative and the allocation throws.
        byte[] b = new byte[w*(h-excludeFromCaptureSouthAreaHeight)*3];

        // GL reads happen only on the Event Dispatch Thread after init, under the scene lock.
        if (EventQueue.isDispatchThread() && GLcontextAvailable) {

            acquireSceneLock();

            GLContext context = this.getContext();
            context.makeCurrent();

            if (ismac && getChosenGLCapabilities().isFBO()) {
                context.release();
                context.makeCurrent();
            }

            GL gl = getGL();
            if (gl != null) {
                // Rows are packed with no padding, so the buffer of w * rows * 3 bytes matches
                // exactly. With the default alignment of 4, a width of 5 gives 15-byte rows padded
                // to 16, and the read would overrun the buffer.
                gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
                gl.glPixelStorei(GL2.GL_PACK_ROW_LENGTH, 0);
                gl.glPixelStorei(GL2.GL_PACK_SKIP_ROWS, 0);
                gl.glPixelStorei(GL2.GL_PACK_SKIP_PIXELS, 0);

                ByteBuffer pixelsRGB = ByteBuffer.allocate(w * (h-excludeFromCaptureSouthAreaHeight) * 3);
                int bufferToReadFrom[] = new int[1];

                // The current read buffer is saved here and restored after the read. With an FBO
                // the read buffer is left unchanged; otherwise it is switched to the front
                // (visible) buffer.
                if (captureFromVisibleCanvas) {
                    gl.glGetIntegerv(GL2.GL_READ_BUFFER,bufferToReadFrom,0);
                    if (!getChosenGLCapabilities().isFBO()) {
                        gl.getGL2().glReadBuffer(GL.GL_FRONT);
                    }
                }

                // GL reads from the bottom-left corner, so starting at y =
                // excludeFromCaptureSouthAreaHeight drops that many rows from the bottom of the
                // canvas. The rows come out bottom-up.
                gl.glReadPixels(0, excludeFromCaptureSouthAreaHeight, w, h-excludeFromCaptureSouthAreaHeight, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, pixelsRGB);

                if (captureFromVisibleCanvas) {
                    gl.getGL2().glReadBuffer(bufferToReadFrom[0]);
                }

                // Convert pixelsRGB into byte array.
                pixelsRGB.get(b);
            }
            context.release();
            releaseSceneLock();
        }

        return b;
    }

    /**
     * Waits up to 0.5 seconds for a draw event, and up to 5 more seconds if a redraw has been requested.
     * Requires redraw() or repaint() prior to execution.
     */
    public void drawnow() {
        boolean gotDrawEvent = false;
        try {
            // drawEvent carries the display handshake. requestRedraw() drains all permits, and
            // display(), init, dispose, addNotify and removeNotify each release one. A permit
            // taken here is given back at once, so other waiters and later calls are not blocked
            // by it.
            gotDrawEvent = drawEvent.tryAcquire(500, TimeUnit.MILLISECONDS);
            if (!gotDrawEvent && redrawRequested) {
                // A redraw is pending: wait longer for the paint event.
                gotDrawEvent = drawEvent.tryAcquire(5, TimeUnit.SECONDS);
            }
            if (gotDrawEvent) {
                drawEvent.release();
            }
        } catch (InterruptedException e) {
        }
    }

    private static int computeNavPanelGap(navPanelType oldPanel, navPanelType newPanel) {
        // The gap is the difference in reserved height between the new and old panel. NONE to BAR
        // gives 64 - 0 = 64; BAR to HALFBAR gives 30 - 64 = -34; the same panel gives 0.
        return navPanelReservedHeights[newPanel.ordinal()] - navPanelReservedHeights[oldPanel.ordinal()];
    }

    private static navPanelType getNavPanelType(String value) {
        navPanelType newPanel;
        // Matching ignores case. Any unrecognized value maps to NAVPANEL_NONE.
        value = value.toLowerCase();
        newPanel = navPanelType.NAVPANEL_NONE;
        if (value.equals("minimized")) {
            newPanel = navPanelType.NAVPANEL_MINIMIZED;
        }
        else if (value.equals("opaque")) {
            newPanel = navPanelType.NAVPANEL_OPAQUE;
        }
        else if (value.equals("translucent")) {
            newPanel = navPanelType.NAVPANEL_TRANSLUCENT;
        }
        else if (value.equals("halfbar")) {
            newPanel = navPanelType.NAVPANEL_HALFBAR;
        }
        else if (value.equals("bar")) {
            newPanel = navPanelType.NAVPANEL_BAR;
        }
        return newPanel;
    }

    public void setNavPanel(String newValue) {
        navPanelType newPanel = getNavPanelType(newValue);
        // The gap is replaced on every call, not added up, so it always reflects only the last
        // change.
        navPanelGap = computeNavPanelGap(navPanel, newPanel);
        navPanel = newPanel;
    }

    /**
     * Returns the height (in pixels) that has to be subtracted from all the on-screen coordinates
     * as a result of a change in height of the navigation panel.
     */
    public int getNavPanelVariation() {
        return navPanelGap;
    }

    public void setTooltips(String onoff) {
        // Only "on", in any case, turns tooltips on. Any other value turns them off and hides a
        // tip already showing.
        if (onoff.toLowerCase().equals("on")) {
            showToolTips = true;
        } else {
            showToolTips = false;
            if(toolTipManager!=null) {
                toolTipManager.hideTip();
            }
        }
    }

    /**
     * Redraws the canvas on the Event Dispatch Thread and waits until it is done.
     */
    public void redrawImmediately() throws Throwable {

        Runnable repaintRun = new Runnable() {
            public void run() {
                display();
            }
        };
        // Before init, or after dispose, this does nothing and returns at once.
        if (GLcontextAvailable) {
            AWTUtilities.invokeAndWait(repaintRun);
        }
    }

    /**
     * Wait for a GLContext to be created (at most 8 seconds) i.e. until init is called.
     */
    public static void waitForGLContextAvailable(VRGLCanvas canvas) {
        canvas.waitForGLContextAvailable();
    }

    private void waitForGLContextAvailable() {
        try {
            // Returns after 8 seconds even if no context was created; the timeout and interrupts
            // are not reported.
            GLcontextEvent.tryAcquire(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    /** Returns true if the default screen device supports full-screen exclusive mode. */
    public static boolean isFullScreenSupported() {
        GraphicsDevice defaultScreenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return defaultScreenDevice.isFullScreenSupported() && !fullscreenNpeThrown;
    }

    /** Makes the canvas fullscreen (on) or goes back on non fullscreen (off). This method should be called on the Event Dispatch Thread.
     * The boolean fullscreenNpeThrown is set to true if any NullPointerException is caught.
     */
    public boolean changeFullScreen(String newValue) {
        // Off the Event Dispatch Thread nothing changes and the method returns false.
        if (!EventQueue.isDispatchThread()) {
            return false;
        }
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();

        if (newValue.toLowerCase().equals("on")) {
            // Saves the windowed size so that "off" can restore the native canvas to it.
            canvasSize = this.getSize();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int[] windowBounds = {(int)screenSize.getWidth(), (int)screenSize.getHeight()};
            nativeResizeCanvas(this.pointerToNativeCanvas, windowBounds);
            this.setSize(screenSize);
            if (fullscreenFrame == null) {
                fullscreenFrame = new MJFrame();
                fullscreenFrame.setUndecorated(true); // Turn off window decorations.
            }
            fullscreenFrame.getContentPane().add(this);
            fullscreenFrame.show();
            fullscreenFrame.requestFocus();
            try {
                device.setFullScreenWindow(fullscreenFrame);
                if (ismac) { // Effectively stretching the contents of the canvas to full screen. This does not happen automatically in OS X.
                    fullscreenFrame.setVisible(false);
                    fullscreenFrame.setVisible(true);
                }
            } catch (NullPointerException e) {
                fullscreenNpeThrown = true;
            }
        }
        // This branch also runs right after a failed "on" in the same call, to take the frame out
        // of fullscreen and restore the saved size.
        if (newValue.toLowerCase().equals("off") || fullscreenNpeThrown) { // Disable fullscreen mode on error.
            if (canvasSize != null) {
                int[] windowSize = {(int)canvasSize.getWidth(), (int)canvasSize.getHeight()};
                nativeResizeCanvas(this.pointerToNativeCanvas, windowSize);
            }
            if (fullscreenFrame != null) {
                fullscreenFrame.remove(this);
                fullscreenFrame.hide();
            }
            try {
                device.setFullScreenWindow(null);
            } catch (Exception e) {
                fullscreenNpeThrown = true;
            }
        }
        // The flag is static and never reset. After one failure, every canvas reports it and
        // isFullScreenSupported() returns false from then on.
        return fullscreenNpeThrown;
    }

    /** Deletes a texture given its key. A failure due to a missing GLContext is ignored. */
    public void removeTexture(final int key) throws Throwable {

        Runnable repaintRun = new Runnable() {

            public void run() {
                try {

                    GLContext context = getContext();
                    context.makeCurrent();

                    GL gl = getGL();
                    if (gl != null) {
                        // The name is deleted only if it is a texture, so a key that was never a
                        // texture is left alone.
                        if (gl.glIsTexture(key)) {
                            gl.glDeleteTextures(1, new int[] {key}, 0);
                        }
                    }
                    // The context is released only if it is still current on this thread.
                    if (context == GLContext.getCurrent()) {
                        context.release();
                    }
                } catch (GLException e) {
                    // NOP - ignore, due to lack of GLContext.
                }
            }
        };

        // Runs at once on the Event Dispatch Thread; otherwise it is queued there and the method
        // returns before deletion.
        if (EventQueue.isDispatchThread()) {
            repaintRun.run();
        } else {
            EventQueue.invokeLater(repaintRun);
        }
    }

    /** Deletes a display list on the EDT. A failure due to a missing GLContext is ignored. */
    public void removeDisplayList(final int key) throws Throwable {
        Runnable repaintRun = new Runnable() {
            public void run() {
                try {
                    GLContext context = getContext();
                    context.makeCurrent();

                    GL gl = getGL();
                    if (gl != null) {
                        // Lists are deleted only if the key names an existing display list.
                        if (gl.getGL2().glIsList(key)) {
                            gl.getGL2().glDeleteLists(key, 1);
                        }
                    }
                    if (context == GLContext.getCurrent()) {
                        context.release();
                    }
                } catch (GLException e) {
                    // NOP - ignore, due to lack of GLContext.
                }
            }
        };
        
        if (EventQueue.isDispatchThread()) {
            repaintRun.run();
        } else {
            EventQueue.invokeLater(repaintRun);
        }

    }

    /** Set the mouse cursor over the current view.*/
    public void changeMouseCursor(final int cursorType) throws Throwable {
        Runnable runRepaint = new Runnable() {
            public void run() {
                // Checked when the task runs on the Event Dispatch Thread, not when it is queued.
                if (!GLcontextAvailable) {
                    return;
                }
                Cursor newCursor;
                // Codes other than 1 and 5 fall back to the default cursor.
                switch (cursorType) {
                case 1:
                    newCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
                    break;
                case 5:
                    newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                    break;
                default:
                    newCursor = Cursor.getDefaultCursor();
                }
                VRGLCanvas.this.setCursor(newCursor);
            }
        };
        EventQueue.invokeLater(runRepaint);
    }

    private Window getParentFigureWindow() {
        Component currentComp = this;
        while (!(currentComp==null || currentComp instanceof Window) ) {
            currentComp = currentComp.getParent();
        }
        if (currentComp!=null) {
            String className = currentComp.getClass().getName();
            // Only a window of this exact class gets the icons. Any other top-level window, or
            // none, leaves the icons unchanged.
            if (className.equals("com.mathworks.hg.peer.FigureFrameProxy$FigureFrame")) {
                return (Window)currentComp;
            }
        }
        return null;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The tooltip manager exists only between addNotify and removeNotify. removeNotify
        // requires addNotify to have run first.
        toolTipManager = new ToolTipManager(this);
        getParent().setVisible(true);
        // Releases a permit so that a drawnow() waiting before the canvas was shown can return.
        drawEvent.release();
        addMouseListener(this);
        addMouseMotionListener(this);

        if ((canvasAttribs & HAS_WINDOW_ICON) != 0) {
            Window mainWindow = getParentFigureWindow();
            if (mainWindow!=null) {
              mainWindow.setIconImages(Arrays.asList(
                      SL3DIcon.VR_MAIN_16.getIcon().getImage(),
                      SL3DIcon.VR_MAIN_32.getIcon().getImage(),
                      SL3DIcon.VR_MAIN_64.getIcon().getImage()));
            }
        }
    }

    @Override
    public void removeNotify() {
        removeMouseListener(this);
        removeMouseMotionListener(this);
        toolTipManager.inactivate();
        toolTipManager = null;
        super.removeNotify();
        // Released after the peer is removed, so waiters in drawnow() return instead of waiting
        // for a paint that will not come.
        drawEvent.release();
    }

    public void removeFromParent() {
        Container parentCont = this.getParent();
        if (parentCont != null) {
            parentCont.remove(this);
        }
    }

    /** Returns the pointer to the native canvas split into two ints, high part first on big-endian platforms. */
    public int[] getPointerToNativeCanvas() {
        int[] highAndLowBytesPtr = new int[2];
        // Splits the 64-bit pointer into two ints in native memory order. For example,
        // 0x0000000112345678 gives {0x12345678, 0x00000001} on little-endian and {0x00000001,
        // 0x12345678} on big-endian.
        highAndLowBytesPtr[0] = (int) (bigendian ? (pointerToNativeCanvas >> 32) : pointerToNativeCanvas);
        highAndLowBytesPtr[1] = (int) (bigendian ? pointerToNativeCanvas : (pointerToNativeCanvas >> 32));
        return highAndLowBytesPtr;
    }

    public void init(GLAutoDrawable arg0) {
        // Guarantee mutual exclusion with respect to the removenotify method.
        acquireSceneLock();
        setRealized(true); // Canvas suitable for rendering purposes
        nativeRegisterCanvas(this.pointerToNativeCanvas);
        GLcontextAvailable = true;
        // Each init releases one permit, which wakes one caller waiting in
        // waitForGLContextAvailable().
        GLcontextEvent.release(); // GLContext has just been created.
        drawEvent.release();

        releaseSceneLock();

        this.requestFocusInWindow();
    }

    public void dispose(GLAutoDrawable arg0) {
        // Guarantee mutual exclusion with respect to the nativeDisplay method.
        acquireSceneLock();
        // The flag is cleared under the lock first, so handlers that check it stop calling into
        // the native canvas before it is unregistered.
        GLcontextAvailable = false;
        nativeUnregisterCanvas(this.pointerToNativeCanvas);
        drawEvent.release();

        releaseSceneLock();
    }

    @Override
    public void print(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        BufferedImage backBufferImage = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        // Reads the buffer currently selected for reading rather than the front buffer. Expects w
        // * h * 3 bytes, which matches capture(0, false) for the current size.
        backBufferImage.getRaster().setDataElements(0, 0, w, h, capture(0, false)); // We are NOT capturing from the front buffer
        // The source rectangle runs from y = h down to 0, which flips the bottom-up rows of
        // capture() into top-down image order.
        g.drawImage(backBufferImage, 0, 0, w, h, 0, h, w, 0, null);
    }

    public void reshape(GLAutoDrawable arg0, int arg1, int arg2, int arg3, int arg4) {
        if (!EventQueue.isDispatchThread()) {
            return;
        }
        if (!GLcontextAvailable) {
            return;
        }
        if (getWidth() > 0 && getHeight() > 0) {
            // Focus is read before the native resize so that it can be restored afterwards.
            boolean hasFocus = this.hasFocus(); // To have the focus or not to have the focus, that's the question.

            int[] extents = new int[2];
            // The new width and height come from the reshape arguments, not from
            // getWidth()/getHeight().
            extents[0] = arg3;
            extents[1] = arg4;

            nativeResizeCanvas(this.pointerToNativeCanvas, extents);

            // With REQUESTS_FOCUS_AFTER_RESHAPE set, the canvas always takes the focus. Otherwise
            // it only keeps focus it already had.
            if ((canvasAttribs & REQUESTS_FOCUS_AFTER_RESHAPE) != 0) {
                this.requestFocusInWindow(); // Always take the focus after a resize.
            } else if (hasFocus) { // Otherwise keep the focus if the canvas had it.
                this.requestFocusInWindow();
            }
        }
    }

    public void requestRedraw() {
        if (GLcontextAvailable) {
            this.redrawRequested = true;
            // Clean the backlog of display requests.
            drawEvent.drainPermits();
            this.repaint();
        }
    }

    /**
     * Lets the native code check the sensitive spots, on the Event Dispatch Thread with the GL context current.
     */
    public void checkSensitive() {
        Runnable runSensitiveCheck = new Runnable() {
            public void run() {
                // The flag is checked on the Event Dispatch Thread when the task runs, not at
                // queue time.
                if (GLcontextAvailable) {

                    GLContext context = getContext();
                    context.makeCurrent();

                    GL gl = getGL();
                    if (gl != null) {
                        acquireSceneLock();
                        nativeCheckSensitive(pointerToNativeCanvas);
                        releaseSceneLock();
                    }
                    context.release();
                }
            }
        };
        EventQueue.invokeLater(runSensitiveCheck);
    }

    public void wsSwapBuffers() {
        swapBuffers();
    }

    public void acquireSceneLock() {
        nativeAcquireSceneLock(this.pointerToNativeCanvas);
    }

    public void releaseSceneLock() {
        nativeReleaseSceneLock(this.pointerToNativeCanvas);
    }

    /**
     * This method is invoked on the 'painting' call invoked by the Java event mechanism.
     * This is also called immediately after resize and creation of a window.
     */
    public void display(GLAutoDrawable arg0) {

        // Draws only on the Event Dispatch Thread, after init and with a positive size.
        if (!EventQueue.isDispatchThread()) {
            return;
        }
        if (!GLcontextAvailable) {
            return;
        }
        if (getWidth() > 0 && getHeight() > 0) {
            if (arg0.getGL() != null) {
    
                // Guarantee mutual exclusion with respect to the removenotify method. Do NOT call glClear here.
                acquireSceneLock();
    
                nativeDisplay(this.pointerToNativeCanvas);
    
                releaseSceneLock();

                // Cleared only after a native draw has actually run, which is what drawnow() waits
                // for.
                redrawRequested = false;
            }

            // Released whenever the canvas has a positive size, even if no GL was available, so
            // drawnow() does not wait for its full timeout.
            drawEvent.release();
        }
    }

    public void displayChanged(GLAutoDrawable arg0, boolean arg1, boolean arg2) {
    }

    /*
     * This event is generated when the release occurs.
     */
    public void mouseClicked(MouseEvent arg) {
        // Only a double click with the platform menu shortcut key held sets the rotation pivot.
        // That key is Ctrl, or Command on the Mac.
        if (arg.getClickCount() == 2 && (arg.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {

            acquireSceneLock();
            this.getContext().makeCurrent();
            if (this.getGL() != null) {
                this.nativeSetRotationPivot(this.pointerToNativeCanvas, arg.getX(), arg.getY());
            }
            this.getContext().release();
            releaseSceneLock();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // The && binds tighter than ||, so presses are handled when the fullscreen frame is
        // showing or when the canvas has the focus.
        if (fullscreenFrame != null && fullscreenFrame.isShowing() || this.hasFocus()) {
            if (!GLcontextAvailable) {
                return;
            }

            if (showToolTips && navPanel != navPanelType.NAVPANEL_NONE) {
                // Hide the tooltip when a button is pressed.
                toolTipManager.hideTip();
            }
     
            // Right-button (meta) presses return before the scene lock and GL context are touched.
            if (isItRightButtonAction(e)) { // Manage right-click
                return;
            }

            acquireSceneLock();

            this.getContext().makeCurrent();
            if (this.getGL() != null) {
                nativePropagateMouseAction(this.pointerToNativeCanvas, eventType.MOUSE_CLICKED.ordinal(),
                        (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK ? eventModifier.MODIFIER_SHIFT_DOWN.ordinal()
                                : eventModifier.MODIFIER_UNKNOWN.ordinal(), e.getX(), e.getY(), e.getButton(), additionalEventType.MOUSE_PRESSED.ordinal());

            }

            this.getContext().release();
            releaseSceneLock();

            requestRedraw();
        }
    }

    public void mouseReleased(MouseEvent arg0) {
        if (!GLcontextAvailable) {
            return;
        }
        if (!this.hasFocus()) {
            return;
        }

        if (showToolTips && navPanel != navPanelType.NAVPANEL_NONE) {
            // Hide the tooltip when a button is released.
            toolTipManager.hideTip();
        }
        
        if (isItRightButtonAction(arg0)) { // Manage right-click
            return;
        }

        acquireSceneLock();

        this.getContext().makeCurrent();
        if (this.getGL() != null) {
            nativePropagateMouseAction(this.pointerToNativeCanvas, eventType.MOUSE_RELEASED.ordinal(),
                    (arg0.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK ? eventModifier.MODIFIER_SHIFT_DOWN.ordinal()
                            : eventModifier.MODIFIER_UNKNOWN.ordinal(), arg0.getX(), arg0.getY(), arg0.getButton(), additionalEventType.MOUSE_RELEASED.ordinal());
        }
        this.getContext().release();
        releaseSceneLock();

        requestRedraw();
    }

    /**
     * This event is generated when the cursor enters the visible portion of the component.
     * @param e MouseEvent
     */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent arg0) {
    }

    public void mouseDragged(MouseEvent arg0) {
        if (!GLcontextAvailable) {
            return;
        }
        if (!this.hasFocus()) {
            return;
        }

        if (isItRightButtonAction(arg0)) { // Manage right-click
            return;
        }

        acquireSceneLock();

        this.getContext().makeCurrent();
        if (this.getGL() != null) {
            nativePropagateMouseAction(this.pointerToNativeCanvas, eventType.MOUSE_DRAGGED.ordinal(),
                    (arg0.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK ? eventModifier.MODIFIER_SHIFT_DOWN.ordinal()
                            : eventModifier.MODIFIER_UNKNOWN.ordinal(), arg0.getX(), arg0.getY(), arg0.getButton(), additionalEventType.MOUSE_UNKNOWN.ordinal());
        }

        this.getContext().release();
        releaseSceneLock();

        requestRedraw();
    }

    public void mouseMoved(MouseEvent arg0) {

        if (!GLcontextAvailable) {
            return;
        }
        if (!this.hasFocus()) {
            return;
        }

        if (isItRightButtonAction(arg0)) { // Manage right-click
            return;
        }

        acquireSceneLock();

        this.getContext().makeCurrent();
        if (this.getGL() != null) {
            // The native call returns the tooltip text for the cursor position.
            String currentTip = "";

            currentTip = nativePropagateMouseAction(this.pointerToNativeCanvas, eventType.MOUSE_MOVED.ordinal(),
                    (arg0.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK ? eventModifier.MODIFIER_SHIFT_DOWN.ordinal()
                            : eventModifier.MODIFIER_UNKNOWN.ordinal(), arg0.getX(), arg0.getY(), arg0.getButton(), additionalEventType.MOUSE_UNKNOWN.ordinal());

            if (showToolTips && navPanel != navPanelType.NAVPANEL_NONE) {

                // cursor is over a sensitive spot if the current tip is not empty
                if(!currentTip.isEmpty()) {
                    requestRedraw();
                }

                // Decorate the tool tip properties but do NOT change its visibility.
                toolTipManager.setToolTipProps(currentTip, arg0.getX(), arg0.getY());
            }
        }


        this.getContext().release();
        releaseSceneLock();
    }

    /**
     * Returns true for right-button (meta) mouse events, which the canvas ignores.
     * @param e MouseEvent
     */
    private static boolean isItRightButtonAction(MouseEvent e) {
        // AWT reports the right mouse button as the meta modifier, so this is true for
        // right-button events.
        return e.isMetaDown();
    }

    /**
     * Calls the native method nativeNavigate that moves the camera position according to the
     * given direction
     * @param direction the navigation step to perform
     */
    private void keyboardNavigate(keyEventType direction) {

        acquireSceneLock();
        getContext().makeCurrent();
        if (getGL() != null) {
            // startingNewMotion is true only for the first step after all arrow keys were
            // released. repivotRotation is true only for the first step after Ctrl/Meta is pressed
            // or released, and at start.
            nativeNavigate(pointerToNativeCanvas, direction.ordinal(), !keyboardNavigationInProgress, newPivotNeeded);
        }
        // Cleared even when no GL was available, so the pivot request is used up by this step.
        newPivotNeeded = false;
        getContext().release();
        releaseSceneLock();

        keyboardNavigationInProgress = true;
    }

    /**
     * Handles a key press. Returns the callback name, property and value to be run by the caller (empty if none).
     */
    public String[] processKeyPress(KeyEvent event) {
        // On the Mac the Meta key is taken into account as well.
        final int getModifiersExFlags = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        int modifiersExFlags = ismac ? getModifiersExFlags | InputEvent.META_DOWN_MASK : getModifiersExFlags;
        // Only Ctrl, Shift and Alt (plus Meta on the Mac) count. Any combination not listed below,
        // such as Ctrl+Shift, falls to the default case and does nothing.
        int getModifiersEx = event.getModifiersEx() & modifiersExFlags;
        int getKeyCode = event.getKeyCode();

        // Callback name, property and property value returned to the caller.
        String stringMLCALLBACK = "";
        String property = "";
        String value = "";

        // Holding Shift disables the sensitive spot selection. processKeyRelease enables it again
        // when Shift is released.
        if (getKeyCode == KeyEvent.VK_SHIFT) {
            nativeSetSensitiveStateChanged(pointerToNativeCanvas, false);
        }

        if (getKeyCode == KeyEvent.VK_CONTROL || (ismac && getKeyCode == KeyEvent.VK_META)) {
            newPivotNeeded = true;
        }

        switch (getModifiersEx) {

            case InputEvent.ALT_DOWN_MASK:
                switch (getKeyCode) {
                    case KeyEvent.VK_LEFT:
                        keyboardNavigate(keyEventType.SLIDE_LEFT);
                        break;
                    case KeyEvent.VK_RIGHT:
                        keyboardNavigate(keyEventType.SLIDE_RIGHT);
                        break;
                    case KeyEvent.VK_UP:
                        keyboardNavigate(keyEventType.SLIDE_UP);
                        break;
                    case KeyEvent.VK_DOWN:
                        keyboardNavigate(keyEventType.SLIDE_DOWN);
                        break;
                    default:
                        break;
                }
                // MODIFIER_ALT_DOWN:
                break;
            case InputEvent.SHIFT_DOWN_MASK:
                switch (getKeyCode) {
                    case KeyEvent.VK_LEFT:
                        keyboardNavigate(keyEventType.CAM_PAN_LEFT);
                        break;
                    case KeyEvent.VK_RIGHT:
                        keyboardNavigate(keyEventType.CAM_PAN_RIGHT);
                        break;
                    case KeyEvent.VK_UP:
                        keyboardNavigate(keyEventType.CAM_MOVE_FORWARD);
                        break;
                    case KeyEvent.VK_DOWN:
                        keyboardNavigate(keyEventType.CAM_MOVE_BACKWARD);
                        break;
                    case KeyEvent.VK_W:
                        property = "NavMode";
                        value = "walk";
                        stringMLCALLBACK = "set";
                        break;
                    case KeyEvent.VK_F:
                        property = "NavMode";
                        value = "fly";
                        stringMLCALLBACK = "set";
                        break;
                    case KeyEvent.VK_E:
                        property = "NavMode";
                        value = "examine";
                        stringMLCALLBACK = "set";
                        break;
                    case KeyEvent.VK_N:
                        property = "NavMode";
                        value = "none";
                        stringMLCALLBACK = "set";
                        break;
                    default:
                        break;
                }
                // MODIFIER_SHIFT_DOWN:
                break;

            case InputEvent.ALT_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK:
                switch (getKeyCode) {
                    case KeyEvent.VK_LEFT:
                        keyboardNavigate(keyEventType.CAM_TILT_LEFT);
                        break;
                    case KeyEvent.VK_RIGHT:
                        keyboardNavigate(keyEventType.CAM_TILT_RIGHT);
                        break;
                    default:
                        break;
                }
                // MODIFIER_ALT_DOWN | MODIFIER_SHIFT_DOWN:
                break;

            case InputEvent.CTRL_DOWN_MASK:
            // META_DOWN_MASK can only occur on the Mac, because elsewhere it is masked out above.
            case InputEvent.META_DOWN_MASK:
                switch (getKeyCode) {
                    case KeyEvent.VK_LEFT:
                        keyboardNavigate(keyEventType.EXAMINE_ROT_LEFT);
                        break;
                    case KeyEvent.VK_RIGHT:
                        keyboardNavigate(keyEventType.EXAMINE_ROT_RIGHT);
                        break;
                    case KeyEvent.VK_UP:
                        keyboardNavigate(keyEventType.EXAMINE_ROT_UP);
                        break;
                    case KeyEvent.VK_DOWN:
                        keyboardNavigate(keyEventType.EXAMINE_ROT_DOWN);
                        break;
                    case KeyEvent.VK_I:
                        stringMLCALLBACK = "capture";
                        break;
                    case KeyEvent.VK_R:
                        stringMLCALLBACK = "startstopRecording";
                        break;
                    case KeyEvent.VK_T:
                        stringMLCALLBACK = "playstopSim";
                        break;
                    case KeyEvent.VK_F:
                        property = "Fullscreen";
                        stringMLCALLBACK = "setOnOffProperty";
                        break;
                    case KeyEvent.VK_F10:
                        property = "CameraBound";
                        stringMLCALLBACK = "setOnOffProperty";
                        break;
                    default:
                        break;
                }
                // MODIFIER_CTRL_DOWN or MODIFIER_META_DOWN:
                break;
            case 0:
                switch (getKeyCode) {
                    case KeyEvent.VK_ESCAPE:
                        stringMLCALLBACK = "gotoDefaultViewpoint";
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        stringMLCALLBACK = "gotoNextViewpoint";
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        stringMLCALLBACK = "gotoPrevViewpoint";
                        break;
                    case KeyEvent.VK_RIGHT:
                        keyboardNavigate(keyEventType.CAM_PAN_RIGHT);
                        break;
                    case KeyEvent.VK_LEFT:
                        keyboardNavigate(keyEventType.CAM_PAN_LEFT);
                        break;
                    case KeyEvent.VK_UP:
                        keyboardNavigate(keyEventType.CAM_PAN_UP);
                        break;
                    case KeyEvent.VK_DOWN:
                        keyboardNavigate(keyEventType.CAM_PAN_DOWN);
                        break;
                    case KeyEvent.VK_ADD:
                        stringMLCALLBACK = "zoomIn";
                        break;
                    case KeyEvent.VK_SUBTRACT:
                        stringMLCALLBACK = "zoomOut";
                        break;
                    case KeyEvent.VK_F6:
                        property = "Headlight";
                        stringMLCALLBACK = "setOnOffProperty";
                        break;
                    case KeyEvent.VK_F7:
                        property = "NavZones";
                        stringMLCALLBACK = "setOnOffProperty";
                        break;
                    case KeyEvent.VK_F5:
                        property = "Wireframe";
                        stringMLCALLBACK = "setOnOffProperty";
                        break;
                    case KeyEvent.VK_F8:
                        property = "Antialiasing";
                        stringMLCALLBACK = "setOnOffProperty";
                        break;
                    case KeyEvent.VK_F9:
                        stringMLCALLBACK = "navStraighten";
                        break;
                    case KeyEvent.VK_HOME:
                        stringMLCALLBACK = "navGoHome";
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                        stringMLCALLBACK = "navUndoMove";
                        break;
                    default:
                        break;
                }
                // None of the above is present:
                break;
            default:
                break;
        }

        // Always three non-null strings: callback name, property and value. An empty callback name
        // means there is nothing for the caller to run.
        return new String[] { stringMLCALLBACK, property, value };
    }

    /**
     * Handles a key release.
     */
    public void processKeyRelease(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.VK_CONTROL:
        case KeyEvent.VK_META:
            // Releasing Ctrl or Meta also asks for a new pivot, as pressing it does.
            newPivotNeeded = true;
            break;
        case KeyEvent.VK_SHIFT:
            nativeSetSensitiveStateChanged(pointerToNativeCanvas, true);
            break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
            // Releasing any arrow key ends the motion, so the next arrow press starts a new one.
            keyboardNavigationInProgress = false;
            break;
        default:
            break;
        }
    }

    // Notifies the native code that this canvas gained the focus.
    public void focusGained(FocusEvent e) {

        if (!GLcontextAvailable) {
            return;
        }

        nativeSetFocus(this.pointerToNativeCanvas);
        return;
    }

    public void focusLost(FocusEvent arg0) {
    }

    private static final String[] fontFamilies = {Font.SERIF, Font.SANS_SERIF, Font.MONOSPACED};
    private static final int[] fontStyles = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};
    // Point sizes indexed by family (Serif, SansSerif, Monospaced) and style (Plain, Bold, Italic, Bold-Italic); 0 until computed
    static private int[] fontPoints = {0, 0, 0, 0,
                                       0, 0, 0, 0,
                                       0, 0, 0, 0};


    /**
     * Renders the string with the given font family and style into an 8-bit gray image of size w x h
     * and copies its pixels into the output array.
     */
    public static void printTextToRGBA(int family, int style, String iString, int w, int h, byte[] rgba) {
        BufferedImage d = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D d2d = d.createGraphics();
        // Uses the size cached by getTextExtent. Until that has run for the same family and style,
        // the size is 0. Family must be 0 to 2 and style 0 to 3; for example, family 1 with style
        // 2 gives index 6.
        Font myfont = new Font(fontFamilies[family], fontStyles[style], fontPoints[family*4+style]);
        d2d.setFont(myfont);
        int descent = d2d.getFontMetrics(myfont).getDescent();
        // The text baseline sits one descent above the bottom edge, so descenders still fit inside
        // the image.
        d2d.drawString(iString, 0, h - descent);

        // A TYPE_BYTE_GRAY image holds one byte per pixel, so rgba must hold at least w * h bytes.
        byte[] rgbaTmp = ((DataBufferByte) d.getRaster().getDataBuffer()).getData();
        System.arraycopy(rgbaTmp, 0, rgba, 0, rgbaTmp.length);

        d2d.dispose();

    }

    /**
     * Returns in extent the width, height and descent of the string for the given font family and style.
     * On first use the point size is chosen as the smallest one, from 40 up, whose font height is at least 64 pixels.
     */
    public static void getTextExtent(int family, int style, String iString, int[] extent) {

        // Create a dummy graphic buffer just to retrieve here the font metrics.
        Graphics2D d2d = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();

        // Indexes fontPoints as family * 4 + style, matching the 3 x 4 layout of the table.
        int tableIndex = family*4 + style;
        if (fontPoints[tableIndex] == 0) {
            // The size chosen here is cached per family and style for the life of the process.
            // Example: if 40 points gives a height of 47 pixels, the loop keeps going until the
            // first size whose height is at least 64.
            for (fontPoints[tableIndex] = 40; ; fontPoints[tableIndex] += 1) {
                Font myfont = new Font(fontFamilies[family], fontStyles[style], fontPoints[tableIndex]);
                FontMetrics metrics = d2d.getFontMetrics(myfont);

                if (metrics.getHeight() < 64) {
                    continue;
                }

                break;
            }
        }

        Font myfont = new Font(fontFamilies[family], fontStyles[style], fontPoints[tableIndex]);
        FontMetrics metrics = d2d.getFontMetrics(myfont);

        extent[0] = metrics.stringWidth(iString);
        extent[1] = metrics.getHeight();
        extent[2] = metrics.getDescent();

        d2d.dispose();
    }


    // Registers the native methods.
    private static native void nativeInitializeJNIMethods();

    /* draw */
    private native int nativeDisplay(long ptr);

    /**
     * Propagates a mouse action to the native code.
     */
    private native String nativePropagateMouseAction(long ptr, int eventType, int modifier, int x, int y, int button, int standardEventType);

    /**
     * Creates the native canvas.
     */
    private native long nativeCreateCanvas(int renderingToolkitId, int[] windowsize, boolean inFullscreen);

    /**
     * Returns the pointer to the native scene object.
     */
    private static native long nativeGetScenePointer(int renderingToolkitId);

    /**
     * Resize the invoking canvas according to the size provided through the argument.
     */
    private native void nativeResizeCanvas(long ptr, int[] windowSize);

    /**
     * Registers and initialize the window ready for navigation.
     */
    private native void nativeRegisterCanvas(long ptr);

    /**
     * Unregisters the window from navigation.
     */
    private native void nativeUnregisterCanvas(long ptr);

    /**
     * Notifies the native code that the canvas has the focus.
     */
    private native void nativeSetFocus(long ptr);

    /**
     * Moves the camera according to the given direction.
     */
    private native void nativeNavigate(long ptr, final int direction, boolean startingNewMotion, boolean repivotRotation);

    /**
     * Sets the rotation pivot at the given canvas position.
     */
    private native void nativeSetRotationPivot(long ptr, final int x, final int y);

    /**
     * Enables or disables the sensitive spot selection.
     */
    private native void nativeSetSensitiveStateChanged(long ptr, final boolean isEnabled);

    /**
     * Checks the sensitive spots of the scene.
     */
    private native void nativeCheckSensitive(long ptr);

    /**
     * Acquires the native scene lock.
     */
    private native void nativeAcquireSceneLock(long ptr);

    /**
     * Releases the native scene lock.
     */
    private native void nativeReleaseSceneLock(long ptr);

}
