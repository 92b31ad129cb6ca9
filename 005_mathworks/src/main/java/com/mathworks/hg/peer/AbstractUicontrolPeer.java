package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.event.UicontrolListener;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Java side of a uicontrol. The engine's graphics layer sets the control's properties through
 * the public setters; each one checks the value at once (doPreSetX, which may veto it) and queues
 * the change of the Swing component (doSetX) through HGUtils.invokeLater. A subclass creates its
 * component (createComponent) and adapts the do* methods to it. Positions are in the figure's
 * pixels with y at the control's lower edge, measured from the top. Enable is 1 on, 0 off, 2
 * inactive; a control that is not on passes mouse presses to its figure.
 */
public abstract class AbstractUicontrolPeer implements HGPeerQueueUser {
    /** Ids of the queued methods, in the order of sLogMessages. */
    private static final int sFirstMethodIndex = 0;
    protected static final int sAddControl = sFirstMethodIndex;
    protected static final int sRemoveControl = sFirstMethodIndex + 1;
    protected static final int sSetString = sFirstMethodIndex + 2;
    protected static final int sSetPosition = sFirstMethodIndex + 3;
    protected static final int sSetEnable = sFirstMethodIndex + 4;
    protected static final int sSetVisible = sFirstMethodIndex + 5;
    protected static final int sSetFont = sFirstMethodIndex + 6;
    protected static final int sSetForeground = sFirstMethodIndex + 7;
    protected static final int sSetBackground = sFirstMethodIndex + 8;
    protected static final int sSetCData = sFirstMethodIndex + 9;
    protected static final int sSetTooltip = sFirstMethodIndex + 10;
    protected static final int sSetValue = sFirstMethodIndex + 11;
    private static final int sLastMethodIndex = sSetValue;
    private static final String[] sLogMessages = { "addControl", "removeControl", "setString", "setPosition",
            "setEnable", "setVisible", "setFont", "setForegroundColor", "setBackgroundColor", "setCData",
            "setTooltip", "setValue" };

    /** The style: 0 push, 2 radio, 3 checkbox, 7 popup, 8 listbox, and so on. */
    protected int fType = -1;
    protected JComponent fComponent;
    /** The panel in the figure that holds the control's component; the control fills it. */
    protected Container fParentPanel;
    protected FigurePeer fParentFigure;
    protected int fEnable = 1;
    protected double fX, fY, fW, fH;

    private int fR13CompatMode;
    private int fCachedStackIndex = -1;
    private final Vector<UicontrolListener> fListeners = new Vector<UicontrolListener>();

    protected AbstractUicontrolPeer() {
    }

    /** Creates fComponent (and whatever it is held in). */
    protected abstract void createComponent();

    /** The panel a control sits in, so that the figure moves, sizes and removes them together. */
    private static class ControlPanel extends JPanel implements HGContainer {
        ControlPanel(Component control) {
            super(new BorderLayout());
            setOpaque(false);
            add(control, BorderLayout.CENTER);
        }
    }

    /** Creates the component (on the event thread, as Swing needs) and its panel, once. */
    private JComponent component() {
        if (fComponent == null) {
            Runnable create = () -> {
                if (fComponent == null) {
                    createComponent();
                    fParentPanel = new ControlPanel(getComponentPeer());
                }
            };
            if (SwingUtilities.isEventDispatchThread())
                create.run();
            else {
                try {
                    SwingUtilities.invokeAndWait(create);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return fComponent;
    }

    /** The component that shows the control (its panel holds it). */
    public JComponent getComponentPeer() {
        return component();
    }

    // ----------------------------------------------------------------- listeners (the engine)

    public void addUicontrolListener(UicontrolListener l) {
        fListeners.add(l);
    }

    public void removeUicontrolListener(UicontrolListener l) {
        fListeners.remove(l);
    }

    protected void fireUicontrolAction(UicontrolEvent event) {
        for (UicontrolListener l : new Vector<UicontrolListener>(fListeners))
            l.uicontrolAction(event);
    }

    protected void addUicontrolActionListeners() {
    }

    protected void removeUicontrolActionListeners() {
    }

    /** After an action, the component shows its new state. */
    protected void refreshUicontrol() {
        if (fComponent != null)
            fComponent.repaint();
    }

    /** An event on a control that is not on: a mouse press goes to the figure, as on its canvas. */
    protected void doProcessEvent(AWTEvent e) {
        if (e instanceof MouseEvent && e.getID() == MouseEvent.MOUSE_PRESSED && fParentFigure != null)
            fParentFigure.delegateMouseEvent((MouseEvent) e);
    }

    // ----------------------------------------------------------------- adding to a figure

    public void addToFigure(FigurePeer figure) {
        figure.replaceUIcontrol(null, this);
    }

    public void removeFromFigure() {
        if (fParentFigure != null)
            fParentFigure.replaceUIcontrol(this, null);
    }

    void doPreAddControl(FigurePeer figure, int cachedStackIndex) {
        fParentFigure = figure;
        fCachedStackIndex = cachedStackIndex;
        addLogMessage(sAddControl);
    }

    void doAddControl(FigurePeer figure, int stackIndex) {
        component();
        figure.addUIcontrol(fParentPanel, stackIndex);
        addUicontrolActionListeners();
    }

    void doPreRemoveControl() {
        addLogMessage(sRemoveControl);
        fCachedStackIndex = getControlStackIndex();
    }

    void doRemoveControl() {
        removeUicontrolActionListeners();
        if (fParentFigure != null)
            fParentFigure.removeUIcontrol(fParentPanel);
        fParentFigure = null;
    }

    int getCachedControlStackIndex() {
        return fCachedStackIndex;
    }

    /** The place of the control among its figure's components (0 is in front), or -1. */
    int getControlStackIndex() {
        Component c = fParentPanel;
        if (c == null || c.getParent() == null)
            return fCachedStackIndex;
        Container parent = c.getParent();
        for (int i = 0; i < parent.getComponentCount(); i++)
            if (parent.getComponent(i) == c)
                return i;
        return -1;
    }

    // ----------------------------------------------------------------- properties

    private void later(int method, Runnable work) {
        HGUtils.invokeLater(new HGPeerRunnable(this, method, 7) {
            public void run() {
                work.run();
            }
        });
    }

    public void setString(final String[] strings) {
        if (doPreSetString(strings))
            later(sSetString, () -> doSetString(strings));
    }

    protected boolean doPreSetString(String[] strings) {
        addLogMessage(sSetString);
        component();
        return true;
    }

    /** Sets the text of a control that shows one string (its first). */
    protected void doSetString(String[] strings) {
        String text = strings == null || strings.length == 0 ? "" : deriveUnicodeFromFont(strings)[0];
        if (fComponent instanceof javax.swing.AbstractButton)
            ((javax.swing.AbstractButton) fComponent).setText(text);
        else if (fComponent instanceof javax.swing.JLabel)
            ((javax.swing.JLabel) fComponent).setText(text);
        else if (fComponent instanceof javax.swing.text.JTextComponent)
            ((javax.swing.text.JTextComponent) fComponent).setText(text);
    }

    /** The engine's strings are Unicode already. */
    protected String[] deriveUnicodeFromFont(String[] strings) {
        return strings;
    }

    public void setPosition(final double x, final double y, final double w, final double h) {
        fX = x;
        fY = y;
        fW = w;
        fH = h;
        addLogMessage(sSetPosition);
        component();
        later(sSetPosition, () -> doSetPosition(x, y, w, h));
    }

    protected void doSetPosition(double x, double y, double w, double h) {
        fParentPanel.setBounds((int) x, (int) (y - h), (int) w, (int) h);
        fParentPanel.validate();
    }

    public void setEnable(final int enable) {
        fEnable = enable;
        addLogMessage(sSetEnable);
        component();
        later(sSetEnable, this::doSetInactive);
    }

    /** Shows the enable state: off greys the control, inactive and on leave it looking enabled. */
    protected void doSetInactive() {
        fComponent.setEnabled(fEnable != 0);
    }

    public void setVisible(final boolean visible) {
        addLogMessage(sSetVisible);
        component();
        later(sSetVisible, () -> fParentPanel.setVisible(visible));
    }

    public void setFont(final Font font) {
        addLogMessage(sSetFont);
        component();
        later(sSetFont, () -> doSetFont(font));
    }

    protected void doSetFont(Font font) {
        fComponent.setFont(font);
    }

    public void setForegroundColor(final Color color) {
        addLogMessage(sSetForeground);
        component();
        later(sSetForeground, () -> fComponent.setForeground(color));
    }

    public void setBackgroundColor(final Color color) {
        addLogMessage(sSetBackground);
        component();
        later(sSetBackground, () -> fComponent.setBackground(color));
    }

    public void setTooltip(final String tip) {
        addLogMessage(sSetTooltip);
        component();
        later(sSetTooltip, () -> fComponent.setToolTipText(tip));
    }

    public void setCData(final BufferedImage cData) {
        component();
        if (doPreSetCData(cData))
            later(sSetCData, () -> doSetCData(cData));
    }

    protected boolean doPreSetCData(BufferedImage cData) {
        addLogMessage(sSetCData);
        return true;
    }

    protected void doSetCData(BufferedImage cData) {
    }

    public void setValue(final double[] value, final double max, final double min) {
        component();
        if (doPreSetValue(value, max, min))
            later(sSetValue, () -> doSetValue(value, max, min));
    }

    protected boolean doPreSetValue(double[] value, double max, double min) {
        addLogMessage(sSetValue);
        return true;
    }

    protected void doSetValue(double[] value, double max, double min) {
    }

    /** The control's Value as the user left it, read on the event thread. */
    public double[] getValue() {
        component();
        if (SwingUtilities.isEventDispatchThread())
            return doGetValue();
        final double[][] out = new double[1][];
        try {
            SwingUtilities.invokeAndWait(() -> out[0] = doGetValue());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out[0];
    }

    protected double[] doGetValue() {
        return new double[0];
    }

    public void setR13CompatMode(int mode) {
        fR13CompatMode = mode;
    }

    /** Flags of older looks the control keeps (4: the older insets). */
    public int getR13CompatMode() {
        return fR13CompatMode;
    }

    public int getStyle() {
        return fType;
    }

    // ----------------------------------------------------------------- HGPeerQueueUser

    public FigurePeer getUserParentFigure() {
        return fParentFigure;
    }

    public int getUserLastMethodID() {
        return getLastMethodIndex();
    }

    public String getUserMethodDescription(int method) {
        if (method >= sFirstMethodIndex && method <= sLastMethodIndex)
            return sLogMessages[method - sFirstMethodIndex];
        return null;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }

    public void addLogMessage(int method) {
        if (fParentFigure != null && fParentFigure.isDebug())
            DebugUtilities.logMessage(32, getClass().getName() + "." + getUserMethodDescription(method), this);
    }
}
