/*
 * Wraps the component an axis draws into: either a lightweight panel or a heavyweight canvas built
 * for a given screen visual. It forwards the AxisComponent calls to that component and turns its
 * paint, resize, hierarchy, key and mouse events into figure notifications. The constructor builds
 * the inner component through construct, which also attaches the listener objects held in fields;
 * clear detaches them and drops the component. Painting goes through doPaint, which either copies
 * the image given to setBackingStore when offscreen mode is on, or sends paint notifications.
 * Every notification goes through one FigureNotificationHandlerImpl, whose successor is set from
 * outside.
 */
package com.mathworks.hg.peer;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

public class FigureAxisComponentProxy implements AxisComponent, FigureNotificationHandler {
    /**
     * The same object as fAxis, cast to Component. It is replaced on every construct call and set
     * to null by clear.
     */
    private Component fComponent;
    private AxisComponent fAxis;
    /**
     * The image copied to the screen in offscreen mode. The copy is synchronized on the image
     * itself, so a renderer that updates it under the same lock is never copied halfway through an
     * update.
     */
    private Image fBackingStore;
    private boolean fOffscreenRenderingMode = false;
    /**
     * Set only for heavyweight components. It is null when chooseGraphicsConfigurationByVisual
     * finds no match.
     */
    private GraphicsConfiguration fGraphicsConfiguration;
    private boolean fLightweight;
    /**
     * The visual the current heavyweight canvas was built for. updateVisual compares new values
     * against it.
     */
    private int fVisual;
    /**
     * The listener instances are created once and kept in fields, so clear can remove exactly the
     * objects that construct registered.
     */
    private FigureBoundsListener fFigureBoundsListener = new FigureBoundsListener();
    private FigureHierarchyListener fFigureHierarchyListener = new FigureHierarchyListener();
    private FigureComponentListener fFigureComponentListener = new FigureComponentListener();
    private FigureKeyListener fFigureKeyListener = new FigureKeyListener();
    private FigureMouseListener fFigureMouseListener = new FigureMouseListener();
    private FigureNotificationHandlerImpl fNotificationHandler = new FigureNotificationHandlerImpl();
    private boolean fUnitTest;

    /**
     * All three fields are assigned before the runnable is handed to runOnEDT, because construct
     * reads fLightweight and fUnitTest from fields and is passed fVisual rather than the
     * parameter.
     */
    public FigureAxisComponentProxy(final int pVisual, final boolean pLightweight, final boolean pUnitTest) {
        fLightweight = pLightweight;
        fVisual = pVisual;
        fUnitTest = pUnitTest;
        FigurePeer.runOnEDT(new Runnable() {

            public void run() {
                construct(fVisual);
            }
        });
    }

    /**
     * Picks one of four component kinds. Lightweight gives a panel; heavyweight gives a canvas;
     * each has a unit-test base variant. Lightweight panels route paintCallback straight to
     * doPaint. The production heavyweight canvas goes through _AxisCanvas, which checks the native
     * handle first. If the canvas constructor that takes the chosen configuration throws anything,
     * the no-argument constructor is used instead.
     */
    private void construct(int pVisual) {
        // Select the type of axis component according to
        // the value of lightweight property.
        if (fLightweight) {
            if (fUnitTest) {
                fAxis = new AxisPanelBase() {

                    @Override
                    public void paintCallback(Graphics g) {
                        doPaint(g);
                    }
                };
            } else {
                fAxis = new AxisPanel() {

                    @Override
                    public void paintCallback(Graphics g) {
                        doPaint(g);
                    }
                };
            }
        } else {
            // Returns null when the platform is not X Windows or no configuration matches, leaving
            // the canvas to whichever constructor succeeds.
            fGraphicsConfiguration = chooseGraphicsConfigurationByVisual(pVisual);

            if (fUnitTest) {
                try {
                    fAxis = new AxisCanvasBase(fGraphicsConfiguration);
                } catch (Throwable t) {
                    fAxis = new AxisCanvasBase();
                }
            } else {
                try {
                    fAxis = new _AxisCanvas(fGraphicsConfiguration);
                } catch (Throwable t) {
                    fAxis = new _AxisCanvas();
                }
            }
        }
        // Typecast the axis component to Component in order to use a number of the Component methods.
        fComponent = (Component) fAxis;
        // Each construct call registers the same listener instances on the new component; clear
        // removes them in the reverse order.
        fComponent.addComponentListener(fFigureComponentListener);
        fComponent.addKeyListener(fFigureKeyListener);
        fComponent.addMouseListener(fFigureMouseListener);
        fComponent.addMouseMotionListener(fFigureMouseListener);
        fComponent.addHierarchyBoundsListener(fFigureBoundsListener);
        // Add the listener to propagate the client moved change up
        fComponent.addHierarchyListener(fFigureHierarchyListener);
    }

    /**
     * Removes all six registrations, then drops both references. Afterwards getUIJGraphics returns
     * null, getPaintEnabled returns false, getNativeWindowHandle returns 0 and paintCallback does
     * nothing. setNativeWindowHandle, setPaintEnabled and requestFocus still dereference the
     * component, so they need a live one.
     */
    void clear() {
        // Cleanup listeners
        fComponent.removeHierarchyListener(fFigureHierarchyListener);
        fComponent.removeHierarchyBoundsListener(fFigureBoundsListener);
        fComponent.removeMouseMotionListener(fFigureMouseListener);
        fComponent.removeMouseListener(fFigureMouseListener);
        fComponent.removeKeyListener(fFigureKeyListener);
        fComponent.removeComponentListener(fFigureComponentListener);
        // Single destruct
        fComponent = null;
        fAxis = null;
    }

    /**
     * Rebuilds only when the component is heavyweight and the visual differs; it returns the old
     * component for the caller to dispose. Calling it with the current visual, or on a lightweight
     * proxy, changes nothing and returns null.
     */
    public java.awt.Component updateVisual(int pVisual) {
        // If visual has changed and axis is heavyweight then
        // recreate axis component in order to enforce
        // a new graphics configuration.
        if (pVisual != fVisual && !fLightweight) {
            // Captured before construct overwrites fComponent with the new canvas.
            Component result = fComponent;
            fVisual = pVisual;
            // recreate the axis
            construct(pVisual);
            // Return the previous figure to be disposed.
            return result;
        }
        return null;
    }

    public void setBackingStore(Image backingStore) {
        fBackingStore = backingStore;
    }

    public Component getComponent() {
        return fComponent;
    }

    /**
     * Canvas that paints only when its native window handle is something other than -1 or 0. Until
     * setNativeWindowHandle supplies such a value, paint requests are ignored.
     */
    private class _AxisCanvas extends AxisCanvas {

        public _AxisCanvas(GraphicsConfiguration pConfig) {
            super(pConfig);
        }

        public _AxisCanvas() {
            super();
        }

        public void paintCallback(Graphics g) {
            if (getNativeWindowHandle() == -1) {
                return;
            } else if (getNativeWindowHandle() == 0) {
                return;
            }
            doPaint(g);
        }
    }

    /**
     * Sends notification 1 only when running on the event dispatch thread. In offscreen mode it
     * then copies the backing store at the origin. Otherwise it stops if painting is disabled; if
     * not, it sends notification 2 and then a paint notification that carries the component and
     * the graphics.
     */
    private void doPaint(Graphics g) {
        // check if we are in EDT: we skip notification while running under simulated events.
        if (SwingUtilities.isEventDispatchThread()) {
            fNotificationHandler.handleNotification(new FigureWindowNotification(1));
        }
        if (fOffscreenRenderingMode) {
            // A null graphics object or a missing backing store skips the copy without any
            // notification.
            if (g != null && fBackingStore != null) {
                synchronized (fBackingStore) {
                    g.drawImage(fBackingStore, 0, 0, null, null);
                }
            }
        } else {
            // onscreen paint is not relevant
            // if we have disabled onscreen rendering or somehow if paint events are disabled
            // (for instance just before the canvas is sized to a non-zero size during initialization)
            if (!getPaintEnabled()) {
                return;
            }
            fNotificationHandler.handleNotification(new FigureWindowNotification(2));
            // do repaint: to erase background
            fNotificationHandler.handleNotification(new FigurePaintNotification(fComponent, g));
        }
    }

    public Graphics getUIJGraphics() {
        // The three getters fall back to null, false and 0 once clear has dropped the inner
        // component.
        return fAxis == null ? null : fAxis.getUIJGraphics();
    }

    public boolean getPaintEnabled() {
        return fAxis == null ? false : fAxis.getPaintEnabled();
    }

    public long getNativeWindowHandle() {
        return fAxis == null ? 0 : fAxis.getNativeWindowHandle();
    }

    public void paintCallback(Graphics g) {
        if (fAxis == null) {
            return;
        }
        fAxis.paintCallback(g);
    }

    public void setNativeWindowHandle(long handle) {
        // No null check here: this requires construct to have run and clear not to have.
        fAxis.setNativeWindowHandle(handle);
    }

    public void setPaintEnabled(boolean pts) {
        fAxis.setPaintEnabled(pts);
    }

    /**
     * On X Windows, looks up a public no-argument getVisual method by reflection and calls it on
     * each configuration of the default screen. It returns the first configuration whose Integer
     * result equals pVisual. It returns null on other platforms, when there are no configurations,
     * when the method is missing, or when nothing matches; failures print a stack trace and the
     * search moves on to the next configuration.
     */
    public static GraphicsConfiguration chooseGraphicsConfigurationByVisual(int pVisual) {
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice gd = ge.getDefaultScreenDevice();
        // get the list of supported GraphicsConfigurations
        final GraphicsConfiguration[] arr_gc = gd.getConfigurations();


        // check if the configurations support a getVisual method (X Windows only).
        if (arr_gc.length > 0 && PlatformInfo.isXWindows()) {
            Method get_visual_method = null;
            Class<?>[] cargs = new Class<?>[0];
            // The method is looked up once on the first configuration's class and reused for all
            // of them. Calling it on a configuration of another class throws, and the catch below
            // logs that and skips it.
            Class<?> klazz = arr_gc[0].getClass();
            // search for the getVisual method
            try {
                get_visual_method = klazz.getMethod("getVisual", cargs);
            } catch (NoSuchMethodException exc) {
                exc.printStackTrace();
            }
            if (get_visual_method != null) {
                for (int n = 0; n < arr_gc.length; n++) {
                    try {
                        // actually get the visual
                        int visual = ((Integer) get_visual_method.invoke(arr_gc[n], new Object[0])).intValue();
                        // check it against the given visual
                        if (visual == pVisual) {
                            return arr_gc[n];
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }
        // the get visual method couldn't be found or there is no matching visual
        // fall back to the default graphics configuration
        return null;
    }

    /**
     * Read by doPaint on the next paint, so switching modes takes effect at the next repaint.
     */
    public void setOffscreenRendering(boolean pMode) {
        fOffscreenRenderingMode = pMode;
    }

    public void requestFocus() {
        fComponent.requestFocus();
    }

    /////////////////////////////////////////////////////
    // notification framework
    //
    public void handleNotification(FigureNotification pNotification) {
        // Outside notifications join the same handler that the event listeners and doPaint use, so
        // they all reach one successor chain.
        this.fNotificationHandler.handleNotification(pNotification);
    }

    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }

    public void setNotificationSuccessor(FigureNotificationHandler pSuccessor) {
        fNotificationHandler.setNotificationSuccessor(pSuccessor);
    }

    //////////////////////////
    // interaction listeners
    //
    private void sendJavaEventNotification(AWTEvent e) {
        // Wraps the raw AWT event unchanged, so handlers down the chain get its type, coordinates
        // and modifiers.
        FigureJavaEventNotification fjen = new FigureJavaEventNotification(e);
        this.fNotificationHandler.handleNotification(fjen);
    }

    /**
     * Moving any ancestor sends a move/resize notification with flag true, the same flag the
     * hierarchy listener uses. Resizing the component itself sends false.
     */
    private class FigureBoundsListener extends HierarchyBoundsAdapter {

        public void ancestorMoved(HierarchyEvent e) {
            FigureMoveResizeNotification moveNotification = new FigureMoveResizeNotification(true);
            fNotificationHandler.handleNotification(moveNotification);
        }
    }

    private class FigureHierarchyListener implements HierarchyListener {

        public void hierarchyChanged(HierarchyEvent e) {
            FigureMoveResizeNotification moveNotification = new FigureMoveResizeNotification(true);
            fNotificationHandler.handleNotification(moveNotification);
        }
    }

    private class FigureComponentListener extends ComponentAdapter {

        /**
         * componentMoved is left empty, so moving the component itself within its parent produces
         * no notification.
         */
        public void componentResized(ComponentEvent e) {
            FigureMoveResizeNotification moveNotification = new FigureMoveResizeNotification(false);
            fNotificationHandler.handleNotification(moveNotification);
        }

        // for completion, in case we ever need to use moved:
        public void componentMoved(ComponentEvent e) {
        }
    }

    /**
     * Pressed, released and typed events are each forwarded, so a handler sees all three for a
     * single keystroke.
     */
    private class FigureKeyListener implements KeyListener {

        public void keyPressed(KeyEvent e) {
            sendJavaEventNotification(e);
        }

        public void keyReleased(KeyEvent e) {
            sendJavaEventNotification(e);
        }

        public void keyTyped(KeyEvent e) {
            sendJavaEventNotification(e);
        }
    }

    /**
     * Registered in construct as both a mouse listener and a mouse-motion listener. Press,
     * release, drag and move are forwarded. Click, enter and exit fall through to the empty
     * MouseAdapter methods and are not forwarded.
     */
    private class FigureMouseListener extends MouseAdapter implements MouseMotionListener {

        public void mousePressed(MouseEvent e) {
            sendJavaEventNotification(e);
        }

        public void mouseReleased(MouseEvent e) {
            sendJavaEventNotification(e);
        }

        public void mouseDragged(MouseEvent e) {
            sendJavaEventNotification(e);
        }

        public void mouseMoved(MouseEvent e) {
            sendJavaEventNotification(e);
        }
    }
}
