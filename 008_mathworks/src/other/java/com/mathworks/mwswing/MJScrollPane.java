package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Wrapper for <code>javax.swing.JScrollPane</code>
 *
 * @see javax.swing.JScrollPane
 */

public class MJScrollPane extends JScrollPane {

    /**
     * Holds its target only through a WeakReference. Once the target is collected, events are
     * dropped and isValid turns false, so a later pass of fixMacListenerBug removes the proxy.
     */
    private static class PropertyChangeListenerProxy implements PropertyChangeListener {
        private WeakReference<PropertyChangeListener> fTarget;

        PropertyChangeListenerProxy(PropertyChangeListener listener) {
            fTarget = new WeakReference<PropertyChangeListener>(listener);
        }

        public boolean isValid() {
            return (fTarget.get() != null);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            PropertyChangeListener listener = fTarget.get();
            if (listener != null) {
                listener.propertyChange(evt);
            }
        }
    }

    public MJScrollPane() {
        super();
        addSafetyListeners();
        fixMacListenerBug();
    }

    /**
     * Replaces the toolkit's "apple.awt.contentScaleFactor" listeners with
     * weakly referencing proxies, and removes proxies whose target is gone.
     */
    private static void fixMacListenerBug() {
        // Runs on every construction against toolkit-wide listeners, not only those of scroll
        // panes. Existing proxies are never wrapped twice. If no listener is registered for the
        // property, the array is empty and nothing changes.
        PropertyChangeListener[] listeners = Toolkit.getDefaultToolkit().getPropertyChangeListeners("apple.awt.contentScaleFactor");
        for (PropertyChangeListener listener : listeners) {
            if (listener instanceof MJScrollPane.PropertyChangeListenerProxy) {
                if (! ((MJScrollPane.PropertyChangeListenerProxy) listener).isValid()) {
                    Toolkit.getDefaultToolkit().removePropertyChangeListener("apple.awt.contentScaleFactor", listener);
                }
            } else {
                MJScrollPane.PropertyChangeListenerProxy proxy = new MJScrollPane.PropertyChangeListenerProxy(listener);
                // The original listener is removed before the proxy is added, so the property
                // never has both registered at once.
                Toolkit.getDefaultToolkit().removePropertyChangeListener("apple.awt.contentScaleFactor", listener);
                Toolkit.getDefaultToolkit().addPropertyChangeListener("apple.awt.contentScaleFactor", proxy);
            }
        }
    }

    public MJScrollPane(Component view) {
        super(view);
        addSafetyListeners();
        fixMacListenerBug();
    }

    public MJScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
        addSafetyListeners();
        fixMacListenerBug();
    }

    public MJScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
        addSafetyListeners();
        fixMacListenerBug();
    }

    /**
     * Sets the viewport to always display the bottom of its content, until
     * detachFromBottom is called
     *
     * @see #detachFromBottom()
     */
    public void anchorToBottom() {
        fAnchorToBottom = true;
    }

    /**
     * Detaches the scrollpane from anchor at the bottom
     */
    public void detachFromBottom() {
        fAnchorToBottom = false;
    }

    /**
     * Changes the scrollpane dimensions and sets the viewport to always
     * display the bottom of its content, if there was already content
     * at the bottom and the scroller was anchored
     *
     * @param x the new x coordinate value
     * @param y the new y coordinate value
     * @param width the new width value
     * @param height the new height value
     * @see #anchorToBottom()
     */
    public void setBounds(int x, int y, int width, int height) {
        // Measured before the resize, because super.setBounds can change the extent and the "at
        // bottom" test would then fail.
        boolean atBottom = false;
        if (fAnchorToBottom) {
            atBottom = isAtBottom();
        }
        super.setBounds(x, y, width, height);
        if (fAnchorToBottom && atBottom) {
            // Deferred so the resize has updated the scroll bar model before the value is set. For
            // example, a maximum of 500 and an extent of 100 scroll to 400.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getVerticalScrollBar() != null) {
                        int bottomMax = getVerticalScrollBar().getMaximum() -
		                getVerticalScrollBar().getModel().getExtent();
                        getVerticalScrollBar().setValue(bottomMax);
                    }
                }
            } );
        }
    }

    /**
     * return true if the vertical scrollbar is at the bottom
     */
    public boolean isAtBottom() {
        boolean atBottom = false;
        if (getVerticalScrollBar() != null) {
            // "Bottom" means value equals maximum minus extent. For example, a maximum of 500 and
            // an extent of 120 are at the bottom only at a value of 380.
            atBottom = (getVerticalScrollBar().getValue() ==
                (getVerticalScrollBar().getMaximum() -
                 getVerticalScrollBar().getModel().getExtent()));
        }
        return atBottom;
    }

    private void addSafetyListeners() {
        if (MJUtilities.threadingChecksEnabled()) {
            // The listener is stored so setViewport can move it to a replacement viewport.
            fViewportSafetyListener = new ChangeSafetyListener(this);
            getViewport().addChangeListener(fViewportSafetyListener);

            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    public void setViewport(JViewport viewport) {
        // The listener must be moved while getViewport() still returns the old viewport, before
        // super.setViewport replaces it.
        if (fViewportSafetyListener != null) {
            getViewport().removeChangeListener(fViewportSafetyListener);
            viewport.addChangeListener(fViewportSafetyListener);
        }

        super.setViewport(viewport);
    }

    //--------------------------------------------------------------------------

    public JScrollBar createHorizontalScrollBar() {
        // Scroll bar creation by the superclass is bracketed by exempt and reinstate; each exempt
        // is followed by a reinstate.
        BareSwingDetector.exempt();
        final JScrollBar result = super.createHorizontalScrollBar();
        BareSwingDetector.reinstate();
        return result;
    }

    //--------------------------------------------------------------------------

    public JScrollBar createVerticalScrollBar() {
        BareSwingDetector.exempt();
        final JScrollBar result = super.createVerticalScrollBar();
        BareSwingDetector.reinstate();
        return result;
    }

    private boolean fAnchorToBottom;
    private ChangeListener fViewportSafetyListener;

}
