/*
 * Places a Swing component as a child of a figure. It keeps the component's position as units plus
 * a rectangle in a UnitPos, and mirrors position, units and visibility to the MATLAB object whose
 * handle is stored in fUIContainer. add and remove first run a pre-step on the calling thread that
 * logs, records or clears the parent figure and container, and checks the inputs. They then queue
 * the Swing work through HGUtils.invokeLater as an HGPeerRunnable tagged with a method-index
 * constant. The position and visibility setters update state at once, call MATLAB through
 * Matlab.mtFeval, and queue the on-screen change. The same index constants select the debug names
 * in sLogMessages.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.jmi.Matlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

public class FigureChild implements HGPeerQueueUser {
    /**
     * MATLAB handle passed as a Double to every mtFeval call. It must be set before setPosition,
     * setUnits or setVisible is used.
     */
    private double fUIContainer;
    private UnitPos fUnitPos;

    private Component fFigureComponent;
    /**
     * Set by doPreAdd and cleared by doPreRemove. The queued position update reads it and does
     * nothing while it is null.
     */
    private Container fFigureContainer;

    private FigurePeer fParentFigure;
    private UIPanel fUIPanel;

    /**
     * Method indices 0 to 4 select entries in sLogMessages after sFirstMethodIndex is subtracted.
     * A new method needs a new constant, a new message in the same place and a higher
     * sLastMethodIndex.
     */
    private static final int sFirstMethodIndex = 0;

    protected static final int sAddFigureChild = 0;
    protected static final int sRemoveFigureChild = 1;
    protected static final int sSetPosition = 2;
    protected static final int sSetUnits = 3;
    protected static final int sSetVisible = 4;

    private static final int sLastMethodIndex = 4;

    private static final String[] sLogMessages = {"addFigureChild", "removetFigureChildUnits", "setFigureChildPosition", "setFigureChildUnits", "setFigureChildVisible"};

    /**
     * Starts from the rectangle 20, 20, 60, 20 in units code 4, then stores the component.
     */
    public FigureChild(Component pComponent) {
        this(20, 20, 60, 20);
        setFigureComponent(pComponent);
    }

    public FigureChild(double pX, double pY, double pWidth, double pHeight) {
        // Sets no component, so getFigureComponent throws until setFigureComponent is called.
        fUnitPos = new UnitPos(4, new HGRectangle(pX, pY, pWidth, pHeight));
    }

    /**
     * doPreAdd runs on the calling thread. The Swing work is queued only when the parent, the
     * container and the component are all non-null.
     */
    void add(final FigurePeer pParentFigure, final Container pFigureContainer) {
        if (doPreAdd(pParentFigure, pFigureContainer)) {
            // Build and add the child component.
            HGUtils.invokeLater(new HGPeerRunnable(this, FigureChild.sAddFigureChild, FigureChild.sAddFigureChild, false) {
                public void run() {
                    doAdd(pParentFigure, pFigureContainer);
                }
            });
        }
    }

    /**
     * doPreRemove clears the stored parent and container straight away. A position update still in
     * the queue therefore finds no container and skips.
     */
    void remove(final FigurePeer pParentFigure, final Container pFigureContainer) {
        // Remove the child component.
        if (doPreRemove(pParentFigure, pFigureContainer)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, FigureChild.sRemoveFigureChild, FigureChild.sRemoveFigureChild, false) {
                public void run() {
                    doRemove(pParentFigure, pFigureContainer);
                }
            });
        }
    }

    /**
     * The log call runs before the parent is stored, so on a first add addLogMessage sees a null
     * parent and logs nothing. The arguments are stored even when null; the return value alone
     * decides whether the add is queued.
     */
    protected boolean doPreAdd(FigurePeer pParentFigure, Container pFigureContainer) {
        addLogMessage(FigureChild.sAddFigureChild);
        // Save the values
        fParentFigure = pParentFigure;
        fFigureContainer = pFigureContainer;
        return (fParentFigure != null && fFigureContainer != null && fFigureComponent != null);
    }

    /**
     * Wraps the component in a UIPanel linked back to this child, so later bounds changes are
     * applied to the panel that contains it.
     */
    protected void doAdd(FigurePeer pParentFigure, Container pFigureContainer) {
        fUIPanel = new UIPanel(pParentFigure, getFigureComponent(), this);
        // Add the panel to the parent.
        fUIPanel.addTo(pFigureContainer);
    }

    /**
     * Checks the arguments passed in, not the stored fields. It clears the fields whatever the
     * check returns, and logs first, while the parent is still known.
     */
    protected boolean doPreRemove(FigurePeer pParentFigure, Container pFigureContainer) {
        addLogMessage(FigureChild.sRemoveFigureChild);
        boolean preResult = (pParentFigure != null && pFigureContainer != null && fFigureComponent != null);
        fParentFigure = null;
        fFigureContainer = null;
        return preResult;
    }

    /**
     * The panel is removed only when the component's parent is an HGContainer; otherwise fUIPanel
     * is kept.
     */
    protected void doRemove(FigurePeer pParentFigure, Container pFigureContainer) {
        // Remove the figure component from its figure panel, then dispose of the panel
        if (getFigureComponent().getParent() instanceof HGContainer) {
            fUIPanel.removeFrom(pFigureContainer);
            fUIPanel = null;
        }
    }

    UnitPos getUnitPos() {
        return fUnitPos;
    }

    public void setUIContainer(double pUIContainer) {
        fUIContainer = pUIContainer;
    }

    public double getUIContainer() {
        return fUIContainer;
    }

    /**
     * Throws an Error instead of returning null, so callers never receive a missing component.
     */
    public Component getFigureComponent() {
        if (fFigureComponent == null)
            throw new Error("Figure component handle not set.");
        return fFigureComponent;
    }

    protected void setFigureComponent(Component pFigureComponent) {
        fFigureComponent = pFigureComponent;
    }

    public double[] getPosition() {
        return fUnitPos.getDoublePosition();
    }

    /**
     * Converts the stored rectangle to pixel units against the parent window's size and returns x,
     * y, width and height. It needs a parent figure, so it works only after add.
     */
    public double[] getPixelPosition() {
        double[] result = new double[4];
        HGRectangle rect = fUnitPos.getPosition(UnitPos.unitsToInt("pixels"), fParentFigure.getWindowRect().getSize());
        result[0] = rect.getX();
        result[1] = rect.getY();
        result[2] = rect.getWidth();
        result[3] = rect.getHeight();
        return result;
    }

    /**
     * Remembers the current units, switches to pixels, stores the values, then switches back. The
     * given pixel rectangle thus ends up converted into the original units for the current window
     * size. updatePosition(false) moves the component without pushing the position to MATLAB.
     */
    public void setPixelPosition(double[] pPosition) {
        int units = fUnitPos.getUnits();
        fUnitPos.setUnits(UnitPos.unitsToInt("pixels"), fParentFigure.getWindowRect().getSize());
        fUnitPos.setPosition(pPosition);
        fUnitPos.setUnits(units, fParentFigure.getWindowRect().getSize());
        updatePosition(false);
    }

    /**
     * When pSetMatlabRect is true, it reads MATLAB's pixel position and compares all four entries
     * exactly. It calls setpixelposition only if any entry differs, and turns any MATLAB failure
     * into an Error. Either way, it then queues the Swing bounds update.
     */
    private void updatePosition(boolean pSetMatlabRect) {
        if (pSetMatlabRect) {
            // Compare our pixel position with the one MATLAB reports and
            // push ours to MATLAB if they differ
            try {
                double[] hgRect = getPixelPosition();
                double[] mtRect = (double[]) Matlab.mtFeval("getpixelposition", new Object[]{new Double(fUIContainer), new Boolean(true)}, 1);
                if (hgRect[0] != mtRect[0] || hgRect[1] != mtRect[1] ||
                        hgRect[2] != mtRect[2] || hgRect[3] != mtRect[3]) {
                    Matlab.mtFeval("setpixelposition", new Object[]{new Double(fUIContainer), hgRect, new Boolean(true)}, 0);
                }
            } catch (Exception exception) {
                throw new Error(exception);
            }
        }
        HGUtils.invokeLater(new HGPeerRunnable(this, sSetPosition, 7) {

            public void run() {
                // The field is read into a local once, so a doPreRemove on another thread cannot
                // null it between the check and its use.
                Container pFigureContainer = fFigureContainer;
                if (pFigureContainer != null) {
                    // Calculate the rectangle in the new units.
                    Rectangle bounds = fUnitPos.getBounds(pFigureContainer.getSize());
                    // If we are contained inside of a JPanel (as in UIPanel), then resize that
                    if (getFigureComponent().getParent() != null) {
                        getFigureComponent().getParent().setBounds(bounds);
                        getFigureComponent().getParent().validate();
                    } else {
                        getFigureComponent().setBounds(bounds);
                    }
                }
            }
        });
    }

    /**
     * Both setPosition overloads store the value and push it to MATLAB through
     * updatePosition(true).
     */
    public void setPosition(double[][] pDoublePosition) {
        fUnitPos.setPosition(pDoublePosition);
        updatePosition(true);
    }

    public void setPosition(double[] pDoublePosition) {
        fUnitPos.setPosition(pDoublePosition);
        updatePosition(true);
    }

    public String getUnits() {
        return UnitPos.unitsToString(fUnitPos.getUnits());
    }

    public void setUnits(String pUnits) {
        // The stored rectangle is converted to the new units using the parent window size, so this
        // needs a parent figure. MATLAB's Units property is then set to the same string.
        fUnitPos.setUnits(UnitPos.unitsToInt(pUnits), fParentFigure.getWindowRect().getSize());

        // Now, we need to set the MATLAB Units property as well:
        try {
            Matlab.mtFeval("set", new Object[]{new Double(fUIContainer), "Units", pUnits}, 0);
        } catch (Exception exception) {
            throw new Error(exception);
        }
    }

    /**
     * Accepts only the exact lowercase strings "on" and "off"; any other value throws an Error,
     * and null throws from equals.
     */
    public void setVisible(String pVisible) {
        if (pVisible.equals("on")) {
            setVisible(true);
        } else if (pVisible.equals("off")) {
            setVisible(false);
        } else {
            throw new Error("Invalid value for Visible - expected 'on' or 'off'");
        }
    }

    public void setVisible(final boolean pVisible) {
        // MATLAB is updated first. If that call fails, an Error is thrown and the Swing change is
        // never queued.
        try {
            Matlab.mtFeval("set", new Object[]{new Double(fUIContainer), "Visible", (pVisible ? "on" : "off")}, 0);
        } catch (Exception exception) {
            throw new Error(exception);
        }
        HGUtils.invokeLater(new HGPeerRunnable(this, sSetVisible, 7) {
            public void run() {
                getFigureComponent().setVisible(pVisible);
            }
        });
    }

    /**
     * Reads the Swing state, which can lag behind a setVisible whose runnable has not run yet.
     */
    public boolean isVisible() {
        return getFigureComponent().isVisible();
    }

    //////////////////////////////////////////////////////////////////////////////////
    /// Debugging support
    ///
    public FigurePeer getUserParentFigure() {
        return fParentFigure;
    }

    public int getUserLastMethodID() {
        return getLastMethodIndex();
    }

    /**
     * Returns null for indices outside 0 to 4.
     */
    public String getUserMethodDescription(int methodIndex) {
        String desc = null;
        if (methodIndex >= sFirstMethodIndex && methodIndex <= sLastMethodIndex) {
            desc = sLogMessages[methodIndex - sFirstMethodIndex];
        }
        return desc;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }

    /**
     * Logs only when a parent is set and reports debug mode, and only for indices up to the last
     * method index. The log text is the class name plus the method's description.
     */
    public void addLogMessage(int pMethodIndex) {
        if ((null != fParentFigure) && (fParentFigure.isDebug())) {
            if (pMethodIndex <= getUserLastMethodID()) {
                DebugUtilities.logMessage(32,
                        (getClass().getName() + "." + getUserMethodDescription(pMethodIndex)), this);
            }
        }
    }
}
