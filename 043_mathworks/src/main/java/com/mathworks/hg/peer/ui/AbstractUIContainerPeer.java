package com.mathworks.hg.peer.ui;

import com.mathworks.hg.peer.DebugUtilities;
import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.UIComponentParent;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * The Java side of a uicomponent that holds others (uicontainer, uipanel). The engine's graphics
 * layer adds it to its parent (a figure or another container) with addComponent and sets its
 * properties through the setters; each one checks the value at once (doPreSetX, which may veto
 * it) and queues the change of the Swing component (doSetX) through HGUtils.invokeLater.
 * Positions are in the parent's pixels with y at the lower edge, measured from the top, as for a
 * uicontrol.
 */
public abstract class AbstractUIContainerPeer implements HGPeerQueueUser {
    /** Ids of the queued methods, in the order of sLogMessages. */
    private static final int sFirstMethodIndex = 0;
    protected static final int sAddComponent = sFirstMethodIndex;
    protected static final int sSetPosition = sFirstMethodIndex + 1;
    protected static final int sSetVisible = sFirstMethodIndex + 2;
    protected static final int sSetForegroundColor = sFirstMethodIndex + 3;
    protected static final int sSetBackgroundColor = sFirstMethodIndex + 4;
    protected static final int sSetFont = sFirstMethodIndex + 5;
    private static final int sLastMethodIndex = sSetFont;
    private static final String[] sLogMessages = { "addComponent", "setPosition", "setVisible",
            "setForegroundColor", "setBackgroundColor", "setFont" };

    protected EventListenerList fListenerList = new EventListenerList();
    private UIComponentParent fParent;
    private final double[] fPosition = new double[4];

    /** The component that shows the uicomponent's own look (colours, font, border). */
    protected abstract JComponent getUIComponent();

    /** The component that the parent holds. */
    protected abstract Component getTopLevelComponent();

    public abstract JComponent getPrintableComponent();

    public abstract JComponent getGUIDEView();

    public abstract void requestFocus();

    private void later(int method, final Runnable work) {
        DebugUtilities.logMessage(32, getClass().getName() + "." + getUserMethodDescription(method), this);
        HGUtils.invokeLater(new HGPeerRunnable(this, method, 7) {
            public void run() {
                work.run();
            }
        });
    }

    /** Puts this uicomponent in its parent, at a place in the stack (0 is in front). */
    public void addComponent(final UIComponentParent parent, final int index) {
        fParent = parent;
        HGUtils.invokeLater(new HGPeerRunnable(this, sAddComponent, 4, false) {
            public void run() {
                parent.addUIcontrol(getTopLevelComponent(), index);
            }
        });
    }

    public void setPosition(final double x, final double y, final double w, final double h) {
        synchronized (fPosition) {
            fPosition[0] = x;
            fPosition[1] = y;
            fPosition[2] = w;
            fPosition[3] = h;
        }
        later(sSetPosition, () -> {
            Component c = getTopLevelComponent();
            c.setBounds((int) x, (int) (y - h), (int) w, (int) h);
            c.validate();
        });
    }

    /** x, y (the lower edge from the parent's top), width, height. */
    public double[] getPosition() {
        synchronized (fPosition) {
            return fPosition.clone();
        }
    }

    public void setVisible(final boolean visible) {
        later(sSetVisible, () -> getTopLevelComponent().setVisible(visible));
    }

    public void setForegroundColor(final Color color) {
        if (doPreSetForegroundColor(color))
            later(sSetForegroundColor, () -> doSetForegroundColor(color));
    }

    protected boolean doPreSetForegroundColor(Color color) {
        return true;
    }

    public void doSetForegroundColor(Color color) {
        getUIComponent().setForeground(color);
    }

    public void setBackgroundColor(final Color color) {
        later(sSetBackgroundColor, () -> doSetBackgroundColor(color));
    }

    protected void doSetBackgroundColor(Color color) {
        getUIComponent().setBackground(color);
    }

    public void setFont(final Font font) {
        if (doPreSetFont(font))
            later(sSetFont, () -> doSetFont(font));
    }

    protected boolean doPreSetFont(Font font) {
        return true;
    }

    protected void doSetFont(Font font) {
        getUIComponent().setFont(font);
    }

    // ----------------------------------------------------------------- HGPeerQueueUser

    public FigurePeer getUserParentFigure() {
        return fParent == null ? null : fParent.getUserParentFigure();
    }

    public int getUserLastMethodID() {
        return getLastMethodIndex();
    }

    public String getUserMethodDescription(int methodId) {
        if (methodId >= sFirstMethodIndex && methodId <= sLastMethodIndex)
            return sLogMessages[methodId - sFirstMethodIndex];
        return null;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }
}
