package com.mathworks.desktop.overlay.impl;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayType;
import com.mathworks.util.Disposer;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/*
 * Stand-in for the host desktop framework's overlay library (com.mathworks.desktop.overlay), not
 * served by any registry: popups shown in the layered pane of a window (or, where it cannot hold
 * them whole, in a window of their own over it), placed by constraints and dismissed by a click elsewhere.
 */
public class DefaultOverlayManager implements OverlayManager {
    private final JRootPane fRootPane;
    private final java.util.Map<Overlay, OverlayConstraints> fOverlays = new java.util.LinkedHashMap<>();

    public DefaultOverlayManager(JRootPane rootPane) {
        fRootPane = rootPane;
    }

    @Override
    public Overlay addOverlay(final Component component, final OverlayConstraints constraints) {
        Window window = SwingUtilities.getWindowAncestor(fRootPane);
        final Rectangle bounds = constraints.getBounds(window);
        final JLayeredPane layers = fRootPane.getLayeredPane();
        final Rectangle inLayers = SwingUtilities.convertRectangle(window, bounds, layers);
        // Bounds that leave out only the component's border (a bordered panel given its content's
        // size) grow to its preferred size, so the border takes no room from the content.
        final Dimension preferred = component.getPreferredSize();
        final Insets border = ((Container) component).getInsets();
        final int wider = preferred.width - inLayers.width, taller = preferred.height - inLayers.height;
        inLayers.width += wider > 0 && wider <= border.left + border.right ? wider : 0;
        inLayers.height += taller > 0 && taller <= border.top + border.bottom ? taller : 0;
        // Bounds that the layered pane cannot hold whole (a popup fitted to the screen, not to the
        // window) show the component in a window of its own at the same place on the screen.
        final ForeignOverlayWindow own = new Rectangle(layers.getSize()).contains(inLayers) ? null : new ForeignOverlayWindow(window);
        final Overlay overlay = new Overlay() {
            private boolean fRemoved;
            private AWTEventListener fDismisser;

            {
                if (own == null) {
                    layers.add(component, JLayeredPane.POPUP_LAYER);
                    component.setBounds(inLayers);
                    component.validate();
                    layers.repaint();
                } else {
                    Point onScreen = inLayers.getLocation();
                    SwingUtilities.convertPointToScreen(onScreen, layers);
                    own.getContentPane().add(component);
                    own.setBounds(new Rectangle(onScreen, inLayers.getSize()));
                    own.setVisible(true);
                }
                fDismisser = new AWTEventListener() {
                    @Override
                    public void eventDispatched(AWTEvent event) {
                        MouseEvent e = (MouseEvent) event;
                        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getComponent() != null
                                && !SwingUtilities.isDescendingFrom(e.getComponent(), component)
                                && !SwingUtilities.isDescendingFrom(e.getComponent(), constraints.getInvoker())) {
                            dispose();
                        }
                    }
                };
                Toolkit.getDefaultToolkit().addAWTEventListener(fDismisser, AWTEvent.MOUSE_EVENT_MASK);
            }

            @Override
            public Component getComponent() {
                return component;
            }

            @Override
            public Rectangle layout(Window w) {
                return bounds;
            }

            @Override
            public OverlayType getType() {
                return new OverlayType(JLayeredPane.POPUP_LAYER, Mode.AUTO, true);
            }

            @Override
            public void dispose() {
                if (!fRemoved) {
                    fRemoved = true;
                    Toolkit.getDefaultToolkit().removeAWTEventListener(fDismisser);
                    if (own == null) {
                        layers.remove(component);
                        layers.repaint(inLayers);
                    } else {
                        own.dispose();
                    }
                    Disposer.dispose(this);
                }
            }
        };
        fOverlays.put(overlay, constraints);
        Disposer.register(() -> fOverlays.remove(overlay), overlay);
        return overlay;
    }

    @Override
    public void removeOverlay(Overlay overlay) {
        Disposer.dispose(overlay);
    }

    @Override
    public void packOverlay(Overlay overlay) {
        Component c = overlay.getComponent();
        c.setSize(c.getPreferredSize());
        c.validate();
        if (SwingUtilities.getWindowAncestor(c) instanceof ForeignOverlayWindow) {
            SwingUtilities.getWindowAncestor(c).pack();
        }
        fRootPane.getLayeredPane().repaint();
    }

    @Override
    public void packOverlay(Component component) {
        for (Overlay overlay : fOverlays.keySet()) {
            if (overlay.getComponent() == component) {
                packOverlay(overlay);
            }
        }
    }

    @Override
    public void setAllowMultiSelect(Component component, boolean allow) {
        for (java.util.Map.Entry<Overlay, OverlayConstraints> e : fOverlays.entrySet()) {
            if (e.getKey().getComponent() == component) {
                e.getValue().setAllowMultiSelect(allow);
            }
        }
    }

    @Override
    public boolean isPopupShowing() {
        return !fOverlays.isEmpty();
    }

    @Override
    public void removePopups() {
        for (Overlay overlay : new java.util.ArrayList<>(fOverlays.keySet())) {
            Disposer.dispose(overlay);
        }
    }

    @Override
    public void removeSingleSelectPopups() {
        for (java.util.Map.Entry<Overlay, OverlayConstraints> e : new java.util.ArrayList<>(fOverlays.entrySet())) {
            if (!e.getValue().isAllowMultiSelect()) {
                Disposer.dispose(e.getKey());
            }
        }
    }

    /** Marks a component that paints natively (an embedded browser), so overlays know to show over it in a window. */
    public static void tagAsHeavyweight(javax.swing.JComponent component) {
        component.putClientProperty("OverlayHeavyweight", Boolean.TRUE);
    }

    /** A window of its own shown over the parent window, for content the layered pane cannot hold. */
    public static class ForeignOverlayWindow extends JWindow {
        public ForeignOverlayWindow(Window parent) {
            super(parent);
        }
    }
}
