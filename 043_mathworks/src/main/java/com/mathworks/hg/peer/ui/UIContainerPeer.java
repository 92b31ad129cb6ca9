/*
 * Wraps a figure container in a lazily built UIComponentContainer and
 * FigureComponentContainerProxy, and routes notifications and mouse events from it.
 * getTopLevelComponent creates both proxies on first call; getUIComponent and most forwarding
 * methods read them, so they only work after that first call. handleNotification passes
 * mouse-related notifications on, either to registered button listeners or shifted by this peer's
 * position to the successor handler, and swallows container and panel proxy notifications. Method
 * ids continue the numbering of AbstractUIContainerPeer, so subclasses can keep extending it
 * through getLastMethodIndex.
 */
package com.mathworks.hg.peer.ui;

import com.mathworks.hg.peer.AbstractUicontrolPeer;
import com.mathworks.hg.peer.FigureComponentContainerNotification;
import com.mathworks.hg.peer.FigureComponentContainerProxy;
import com.mathworks.hg.peer.FigureJavaEventNotification;
import com.mathworks.hg.peer.FigureNotification;
import com.mathworks.hg.peer.FigureNotificationHandler;
import com.mathworks.hg.peer.FigureNotificationHandlerImpl;
import com.mathworks.hg.peer.FigurePanelProxyNotification;
import com.mathworks.hg.peer.JavaSceneServerPeer;
import com.mathworks.hg.peer.UIComponentContainer;
import com.mathworks.hg.peer.UIComponentMouseEvent;
import com.mathworks.hg.peer.UIComponentParent;
import com.mathworks.hg.peer.UIControlMouseNotification;
import com.mathworks.hg.peer.UIControlMouseWheelNotification;
import com.mathworks.hg.peer.event.UicomponentButtonListener;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.JComponent;

public class UIContainerPeer extends AbstractUIContainerPeer implements UIComponentParent {

    /**
     * Becomes true on the first addUicomponentButtonListener call and is not cleared when
     * listeners are removed; while true, handleNotification sends Java mouse events to
     * fireUicomponentButton instead of the successor.
     */
    private boolean fUsingDirectButtonListeners = false;

    /**
     * Holds the next handler in the chain; handleNotification forwards every notification it does
     * not swallow or consume here.
     */
    protected FigureNotificationHandlerImpl fNotificationHandler = new FigureNotificationHandlerImpl();

    /**
     * Lightweight containers are the default only on Macintosh; each instance copies this into
     * fLightweight.
     */
    private static boolean sUseLightWeightContainer = PlatformInfo.isMacintosh();
    protected boolean fLightweight = sUseLightWeightContainer;

    protected UIComponentContainer fContainerProxy = null;
    protected FigureComponentContainerProxy fCompContainerProxy;

    //Methods from this class
    private static final int sFirstMethodIndex = AbstractUIContainerPeer.getLastMethodIndex() + 1;
    /**
     * Only id added by this class, used to tag the deferred addSceneServerPeer task and to look up
     * its log text.
     */
    protected static final int sAddSceneServerPeer = sFirstMethodIndex;

    private static final int sLastBaseMethodIndex = sAddSceneServerPeer;


    /**
     * Indexed by methodId - sFirstMethodIndex in getUserMethodDescription, so entry order must
     * match the ids above.
     */
    private static final String[] sLogMessagesBase =
    {
        "addSceneServerPeer"
    };

    public UIContainerPeer() { }

    /**
     * Only the container proxy is released; fCompContainerProxy stays, and a later
     * getTopLevelComponent call builds both anew.
     */
    public void dispose() {
        if(fContainerProxy != null) {
            fContainerProxy.dispose();
            fContainerProxy = null;
        }
    }


    @Override public void addComponent(final UIComponentParent uicomp, final int index) {
        // The child becomes this peer's successor, so notifications this peer does not consume
        // flow on to the most recently added component.
        setNotificationSuccessor(uicomp);
        super.addComponent(uicomp, index);
    }


    public synchronized void removeUicomponentButtonListener(final UicomponentButtonListener li) {
      fListenerList.remove(UicomponentButtonListener.class, li);
    }

    /**
     * Registration also switches handleNotification into direct button-listener mode for the rest
     * of this peer's life.
     */
    public synchronized void addUicomponentButtonListener(final UicomponentButtonListener li) {
      fListenerList.add(UicomponentButtonListener.class, li);
      fUsingDirectButtonListeners = true;
    }


    @Override protected boolean doPreSetForegroundColor(final Color color) {
        // Returns false; with assertions enabled the call fails, since this type is not expected
        // to receive foreground colors.
        assert false;
        return false;
    }

    @Override protected boolean doPreSetFont(final Font font) {
        assert false;
        return false;
    }

    //need to take care of the situation in which the uicontrol and uipanel just use the JComponent
    //inside the FigureComponentContainerProxy
    @Override protected JComponent getUIComponent() {
        // Throws NullPointerException if getTopLevelComponent has not yet created
        // fCompContainerProxy.
        return fCompContainerProxy.getJComponent();
    }

    /**
     * Return the parent component of this ui component.
     * This should never be null,
     * except that it could be unparented if removed from a parent UIComponentContainer
     * or the object disposed.
     *
     * This component should only be created once.  After that, just return
     * the same component always
     */
    @Override protected Component getTopLevelComponent() {
        // The container proxy is wired to send notifications to this peer before it is
        // initialized, so events it raises reach handleNotification.
        if(fContainerProxy == null) {
            fContainerProxy = new UIComponentContainer();
            fCompContainerProxy = new FigureComponentContainerProxy();
            fContainerProxy.setNotificationSuccessor(this);
            fContainerProxy.initializeUIComponentContainer(fCompContainerProxy, this);

            assert fContainerProxy != null;
            assert fContainerProxy.getContainer() != null;
        }

        return fContainerProxy.getContainer();

    }

    @Override public JComponent getPrintableComponent() {
        // subtypes should override this function.
        return getUIComponent();
    }

    @Override public JComponent getGUIDEView() {
        return getUIComponent();
    }

    public boolean useLightWeightContainer() {
        return fLightweight;
    }

    public void addUIcontrol(final Component comp,final int index){
        fContainerProxy.addUIcontrol(comp, index);
    }

    public void removeUIcontrol(final Component comp){
        fContainerProxy.removeUIcontrol(comp);
    }

    public void addSceneServerPeer(final JavaSceneServerPeer sceneServerPeer) {
        // Runs through HGUtils.invokeLater, so fContainerProxy is read when the task runs, not
        // when this method is called.
        HGUtils.invokeLater(new HGPeerRunnable(this, sAddSceneServerPeer, 0, false) {
            @Override public void run() {
                fContainerProxy.addSceneServerPeer(sceneServerPeer);
            }
        });
    }

    public void replaceUIcontrol(final AbstractUicontrolPeer oldObj, final AbstractUicontrolPeer newObj){
        fContainerProxy.replaceUIcontrol(oldObj, newObj);
    }

    public void postProcessAddUIcontrol(final AbstractUicontrolPeer uicontrolPeer) {}

    public void postProcessRemoveUIcontrol(final AbstractUicontrolPeer uicontrolPeer) {}

    /**
     * Add a focus listener to the UI component container.
     */
    public void addFocusListener(final FocusListener listener) {
        assert false;
    }

    /**
     * Remove a focus listener from the UI component container.
     */
    public void removeFocusListener(final FocusListener listener) {
        assert false;
    }

    /**
     * Request that the UI component container obtain the focus
     */
    @Override public void requestFocus() {
        fContainerProxy.requestFocus();
    }

    public void validateFigure() {
        fContainerProxy.validateFigure();
    }

    public void handleNotification(final FigureNotification notification) {
        if (notification instanceof FigureJavaEventNotification) {
            // Mouse and mouse-wheel notifications skip the branch below and reach the successor
            // without translation.
            if (notification instanceof UIControlMouseNotification ||
                notification instanceof UIControlMouseWheelNotification) {
               //Nothing to do in this case, these events are passed on unchanged.
            } else {
                FigureJavaEventNotification fn = (FigureJavaEventNotification) notification;
                final AWTEvent ev = fn.getEvent();
                if (ev instanceof MouseEvent) {
                    final MouseEvent me = (MouseEvent) ev;
                    // In direct mode the event goes only to the button listeners and is not
                    // forwarded to the successor.
                    if(fUsingDirectButtonListeners) {
                        fireUicomponentButton( me );
                        return;
                    }
                    else {
                        // pos is x, y, width, height; y minus height gives the offset. For pos
                        // {10, 50, 100, 20} the point moves by (10, 30).
                        final double[] pos = getPosition();
                        pos[1] -= pos[3];
                        me.translatePoint((int) pos[0], (int) pos[1]);
                    }
                }
            }
        } else if (notification instanceof FigureComponentContainerNotification ||
                   notification instanceof FigurePanelProxyNotification){
            // swallow.
            return;
        }

        fNotificationHandler.handleNotification(notification);
    }

    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }

    public void setNotificationSuccessor(final FigureNotificationHandler fnh) {
        fNotificationHandler.setNotificationSuccessor(fnh);
    }

    @Override
    public String getUserMethodDescription(final int methodId) {
        // The parent's table is checked first; only ids it does not describe fall into this
        // class's range.
        String description = null;
        description = super.getUserMethodDescription(methodId);

        if (description == null) {
        if (methodId >= sFirstMethodIndex && methodId <= getUserLastMethodID()) {
                description = sLogMessagesBase[methodId - sFirstMethodIndex];
            }
        }

        return description;
    }


    protected static int getLastMethodIndex() {
        return sLastBaseMethodIndex;
    }

    /**
     * Adds the x and y of the event's component and of each ancestor, so the point ends up
     * relative to the outermost container in the chain.
     */
    private void TranslateEventToScreenCoordinates(MouseEvent me) {
        for (Component comp = me.getComponent(); comp != null; comp = comp.getParent()) {
            me.translatePoint(comp.getX(), comp.getY());
        }
    }

    protected void fireUicomponentButton(final MouseEvent event) {

        // The listeners get a wrapper; translation is applied to it rather than to the incoming
        // event.
        final UIComponentMouseEvent e = new UIComponentMouseEvent( event );
        TranslateEventToScreenCoordinates(e);
        // Each listener is called in the order getListeners returns, on the thread that delivered
        // the notification.
        final EventListener[] listeners = fListenerList.getListeners(UicomponentButtonListener.class);
        for (final EventListener listener : listeners) {
            ((UicomponentButtonListener) listener).UicomponentButton(e);
        }
    }

}
