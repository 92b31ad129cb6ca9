package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

/**
 * The FigurePanel class creates the container and axis component
 * to be managed by the FigureContainer. 
 * 
 * @see FigureContainer
 *
 */

public class FigurePanel implements FigureNotificationHandler {
    /**
     * The figure container (a layered pane or a panel).
     */
    private Container       fContainer;
    
    /**
     * The figure axis component proxy. 
     */
    private FigureAxisComponentProxy fAxisComponentProxy;

    /**
     * Whether the axis component is lightweight.
     */
    private boolean fLightweight = false;
    
    /**
     * Receives notifications from the axis proxy, which constructAxisComponent links to this panel
     * as its successor.
     */
    private FigureNotificationHandlerImpl fNotificationHandler = new FigureNotificationHandlerImpl();

    
    public FigurePanel()
    {
    }
    
    /* Call to remove hard references */
    public void clear() {
        // Requires a prior constructAxisComponent; with no proxy, the call below throws
        // NullPointerException.
        fContainer = null;
        fAxisComponentProxy.clear();
        fAxisComponentProxy = null;
    }
        
    // FigureNotificationHandler Implementation
    
    /**
     * Handle any notification
     * <p>
     * Delegates to an internal notification handler that keeps track
     * of the successor.
     * 
     * @param notfn the notification
     */
    public void handleNotification(FigureNotification notfn) {
        fNotificationHandler.handleNotification(notfn);
    }

    /**
     * Get the next handler in the chain.
     * 
     * @return the next notification handler.
     */
    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }

    /**
     * Set the next handler in the chain.
     * 
     * @param handler the next notification handler.
     */
    public void setNotificationSuccessor(FigureNotificationHandler handler) {
        fNotificationHandler.setNotificationSuccessor(handler);
    }

    //
    // END FigureNotificationHandler Implementation
    
    /**
     * Gets the Java container for the axis component.
     * <p>
     * Note: This method should not be used to perform pixel 
     * calculations because the row/column headers (if present) 
     * are contained inside the axis component.
     *                                                                                                                                        
     * @return Container the axis component container                                                                                          
     */
    public Container getContainer() {
        return fContainer;
    }
    
    /**
     * Gets the axis component.
     * 
     * @return the axis component
     */
    public Component getAxisComponent() {
        Component panel = null;

        if (fAxisComponentProxy != null) {
            // Returns null before constructAxisComponent and after clear().
            panel = fAxisComponentProxy.getComponent();
        }
  
        return(panel);
    }
    

    /**
     * Creates the axis component proxy.
     */

    public void constructAxisComponent(int axisType, boolean lightweightInteractive, 
                                       boolean offscreenMode) {

        // fLightweight decides the child order in assembleFigurePanel, so it must be set before
        // that call.
        fLightweight = lightweightInteractive;
        fAxisComponentProxy = new FigureAxisComponentProxy(axisType, lightweightInteractive, 
                                                           offscreenMode);
        // Notifications from the proxy pass through this panel's handler on to its successor.
        fAxisComponentProxy.setNotificationSuccessor(this);
    }
    
    /**
     * Creates the Java container for the axis component.
     */
    public void doInitialize(final boolean isLightweightPeer) {

        // Swing components are created here, so this must run on the event dispatch thread; it is
        // checked only when assertions are on.
        assert(SwingUtilities.isEventDispatchThread());    
        
        if(isLightweightPeer) {
            fContainer = new MJLayeredPane() {
                public Dimension getPreferredSize() {
                    // Preferred size equals current size, so a parent layout keeps the size it
                    // last assigned instead of fitting it to the children.
                    return getSize();
                }
                
                // Every child is sized to fill the layered pane.
                //
                public void doLayout() {
                    super.doLayout();
                    int nc = getComponentCount();
                    for (int index = 0; index < nc; index++) {
                        // Runs after the normal layout so every layer fills the pane; for example,
                        // a 400x300 pane gives each child 400x300.
                        getComponent(index).setSize(getSize());
                    }
                }
            };

        } else {
            fContainer = new Panel() {
                public Dimension getPreferredSize() {
                    return getSize();
                }
                /* Paint without clearing the component first, which
                 * java.awt.Component.update() would do.
                 */
                public void update(Graphics g) {
                    // Skipping the background clear keeps the previous image on screen until the
                    // children paint over it.
                    paint(g);
                }
            };
            
            // Stack the children on top of each other.
            fContainer.setLayout(new OverlayLayout(fContainer));        
        }
    }

    /**
     * doInitialize and constructAxisComponent must both run first, because the container and proxy
     * are used here without null checks.
     */
    public void assembleFigurePanel(boolean fPaintEnabled, final Component className) {
        assert(fAxisComponentProxy != null);
        
        /*
         * Assign name for testing.
         */
        getContainer().setName("fFigurePanel");
        
        fAxisComponentProxy.getComponent().setName("fAxisComponentProxy");
        fAxisComponentProxy.setPaintEnabled(fPaintEnabled);
                                                                                                                                        
        // Index 0 is the top of the z-order, so whichever of the two is added last ends up on top.
        if (!fLightweight && PlatformInfo.getVersion() <= 5) {
            /*
             * Heavyweight axis on older platform versions:
             * the axis is added last so it ends up on top.
             */
             getContainer().add(className, 0);
             getContainer().add(fAxisComponentProxy.getComponent(), 0);                                                                                              
        } else {
            /*
             * Otherwise the component container is put on top.
             */
             getContainer().add(fAxisComponentProxy.getComponent(), 0);
             getContainer().add(className, 0);
        }

        /*
         * Name for testing.
         */
        className.setName("fComponentContainer");

    }
    
    /**
     * Gets the default Graphics object to be used for rendering into the axis                                                                                  
     * component.                                                                                                                                
     *                                                                                                                                        
     * @return Graphics the Graphics object used for rendering                                                                                        
     */
    public Graphics getGraphics() {
        Graphics gfx = null;

        // Prefers the axis component's graphics and falls back to the container only when there is
        // no proxy. The result may be null if neither exists or the component is not displayable.
        if (fAxisComponentProxy != null) {
            gfx = fAxisComponentProxy.getComponent().getGraphics();
        } else {
            if (getContainer() != null) {
                gfx = getContainer().getGraphics();
            }
        }

        return(gfx);
    }
    
    /**
     * Request that the axis component get focus.
     */
    public void requestFocusInAxis() {
        // This method and the delegating methods below do nothing, or return null or 0, when there
        // is no proxy, for example after clear().
        if (fAxisComponentProxy != null) {
            fAxisComponentProxy.requestFocus();
        }
    }

    /**
     * Sets the java.awt.Image to be used as the backing store.
     * 
     * @param backingStoreImg Image
     */
    public void setBackingStore(Image backingStoreImg) {
        if (fAxisComponentProxy != null) {
            fAxisComponentProxy.setBackingStore(backingStoreImg);
        }
    }
    
    /**
     * Sets the offscreen mode.
     * 
     * @param oscreenEnable boolean
     */
    public void setOffscreenRendering(boolean oscreenEnable) {
        if (fAxisComponentProxy != null) {
            fAxisComponentProxy.setOffscreenRendering(oscreenEnable);
        }
    }
        
    /**
     * Returns the system dependent handle for the axis component.
     * 
     * @return the native window handle (0 if it cannot be found)
     */
    public long getNativeWindowHandle() {
        // 0 means there is no proxy; otherwise the proxy's value is passed through unchanged.
        long windowHandle = 0;

        if (fAxisComponentProxy != null) {
            windowHandle = fAxisComponentProxy.getNativeWindowHandle();
        }

        return(windowHandle);
    }
    
    /**
     * This method returns the Graphics context for the axis component.
     *  
     * @return Graphics the Graphics object used by the native code to render into
     * the native window of the axis component.
     */
    public Graphics getUIJGraphics() {
        Graphics gfx = null;
        
        if (fAxisComponentProxy != null) {
            gfx = fAxisComponentProxy.getUIJGraphics();
        }
        
        return(gfx);
    }

    /**
     * Used to enable (disable) paint callbacks.
     *
     * @param paintEnabled true to enable paint callbacks
     * @see #paintCallback(Graphics g)
     */ 
    public void setPaintEnabled(boolean paintEnabled) {
        if (fAxisComponentProxy != null) {
            fAxisComponentProxy.setPaintEnabled(paintEnabled);
        }
    }

    /**
     * This method is called when the axis component
     * receives paint events.
     * 
     * @param g Graphics the Graphics object used by the native                                                                                        
     * code to render into the native window of the axis component.
     */
    public void paintCallback(Graphics g) {
        if (fAxisComponentProxy != null) {
            fAxisComponentProxy.paintCallback(g);
        }
    }
}
