package com.mathworks.hg.peer;

import com.mathworks.hg.peer.ui.UIContainerPeer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The client area of a uicomponent container peer: a FigureComponentContainer (children keep the
 * bounds their positions give them) held by a FigureComponentContainerProxy. Once made, it tells
 * its successor (the peer) with a type-1 FigurePanelProxyNotification; the mouse presses and
 * releases on it go to the peer as FigureJavaEventNotifications. Children are added and removed
 * on the event thread, as in a figure.
 */
public class UIComponentContainer extends FigureNotificationHandlerImpl {
    private FigureComponentContainerProxy fProxy;

    /** Makes the client area (on the event thread) and hands it to the peer. */
    public void initializeUIComponentContainer(FigureComponentContainerProxy proxy, UIContainerPeer owner) {
        fProxy = proxy;
        proxy.setJComponent(new FigureComponentContainer(owner.useLightWeightContainer()));
        handleNotification(new FigurePanelProxyNotification(1, proxy.getJComponent()));
        proxy.getJComponent().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                handleNotification(new FigureJavaEventNotification(e));
            }

            public void mouseReleased(MouseEvent e) {
                handleNotification(new FigureJavaEventNotification(e));
            }
        });
    }

    public Container getContainer() {
        return fProxy == null ? null : fProxy.getJComponent();
    }

    /** Takes the client area out of its parent and drops it. */
    public void dispose() {
        final JComponent area = fProxy.getJComponent();
        fProxy = null;
        FigurePeer.runOnEDT(new Runnable() {
            public void run() {
                if (area.getParent() != null)
                    area.getParent().remove(area);
            }
        });
    }

    /** Adds a child's component; the index is clamped to the number of children, as in a figure. */
    public void addUIcontrol(final Component comp, final int index) {
        final Container area = getContainer();
        FigurePeer.runOnEDT(new Runnable() {
            public void run() {
                area.add(comp, null, Math.min(area.getComponentCount(), index));
            }
        });
    }

    public void removeUIcontrol(final Component comp) {
        final Container area = getContainer();
        FigurePeer.runOnEDT(new Runnable() {
            public void run() {
                area.remove(comp);
            }
        });
    }

    /** The scene (axes) drawing goes behind the children. */
    public void addSceneServerPeer(JavaSceneServerPeer sceneServerPeer) {
        addUIcontrol(sceneServerPeer.getComponent(), -1);
    }

    /** The new control takes the old one's place in the stack (the front when there is none). */
    public void replaceUIcontrol(AbstractUicontrolPeer oldPeer, AbstractUicontrolPeer newPeer) {
        int index = 0;
        if (oldPeer != null) {
            index = oldPeer.getControlStackIndex();
            oldPeer.removeUicontrolActionListeners();
            removeUIcontrol(oldPeer.fParentPanel);
        }
        if (newPeer != null) {
            newPeer.getComponentPeer();
            addUIcontrol(newPeer.fParentPanel, index);
            newPeer.addUicontrolActionListeners();
        }
    }

    public void requestFocus() {
        fProxy.getJComponent().requestFocus();
    }

    public void validateFigure() {
        final Container area = getContainer();
        FigurePeer.runOnEDT(new Runnable() {
            public void run() {
                area.validate();
                area.repaint();
            }
        });
    }
}
