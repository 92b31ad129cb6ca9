package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane holding two desktop components side by side or one above the other.
 */
class DTSplitPane extends MJSplitPane implements DTContainer
{
    /**
     * Set on the first layout with a non-zero width and height. After that, proportional resize
     * stays enabled.
     */
    private boolean fDoLayoutHasBeenCalled;
    /**
     * Sizes requested before the pane had a size. Zero means none is pending.
     */
    private int fPendingFirstComponentSize;
    private int fPendingSecondComponentSize;
    /**
     * Shared by both pending sizes, so the minimum from the later setter applies to both.
     */
    private int fPendingMinimumSize;
    
    DTSplitPane(int orientation)
    {
        super(orientation, true);
        setName("DesktopSplitPane");
        
        // By default, the SplitPane gets kind of wide. Override
        // the defaults unless on the Macintosh, where we want
        // it to be wide so that it's easier to select.
        if (!PlatformInfo.isMacintosh()) {
            setDividerSize(4);
        }
        List<KeyStroke> restrictedControlKeys = new LinkedList<KeyStroke>();
        restrictedControlKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
        restrictedControlKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
        // F8 is blocked on the Macintosh as well.
        if (PlatformInfo.isMacintosh()) {
            restrictedControlKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        }
        DTUtilities.blockKeyboardInputs(this, restrictedControlKeys.toArray(new KeyStroke[restrictedControlKeys.size()]));
    }

    /**
     * Let the ui do its thing, but use empty borders for the pane and its divider.
     */
    @Override
    public void setUI(SplitPaneUI ui)
    {
        super.setUI(ui);
        // Applied after super.setUI so each look-and-feel change ends with empty borders on the
        // pane and its divider.
        setBorder(BorderFactory.createEmptyBorder());
        if (ui instanceof BasicSplitPaneUI) {
            ((BasicSplitPaneUI) ui).getDivider().setBorder(BorderFactory.createEmptyBorder());
        }
    }

    /**
     * Sets the size of the first (left or top) component in the split pane.
     * If the size of the pane is not yet set, this routine records the
     * size for setting when the pane is sized, and it records the
     * minimum size of the other component (the second one).
     */
    void setFirstComponentSize(int size, int minOtherSize)
    {
        int paneWidth = (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? getWidth() : getHeight();
        // Width for horizontal and height for vertical splits. Until the pane has a size, the
        // request is stored for doLayout instead.
        if (paneWidth <= 0) {
            fPendingFirstComponentSize = size;
            fPendingMinimumSize = minOtherSize;
        } else {
            setFirstComponentSize(paneWidth, size, minOtherSize);
        }
    }

    private void setFirstComponentSize(int paneWidth, int size, int minOtherSize)
    {
        Insets insets = getInsets();
        int dividerPos;

        if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            // The divider goes at size plus the leading inset, pulled back so the second component
            // keeps minOtherSize. For example, with pane 500, insets 0, divider 4, size 450 and
            // minimum 100: 450+100+4 > 500, so the divider moves to 396.
            dividerPos = size + insets.left;
            if (dividerPos + minOtherSize + getDividerSize() + insets.right > paneWidth) {
                dividerPos = paneWidth - minOtherSize - getDividerSize() - insets.right;
            }
        } else {
            dividerPos = size + insets.top;
            if (dividerPos + minOtherSize + getDividerSize() + insets.bottom > paneWidth) {
                dividerPos = paneWidth - minOtherSize - getDividerSize() - insets.bottom;
            }
        }
        setDividerLocation(dividerPos);
    }

    /**
     * Sets the size of the second (right or bottom) component in the split pane.
     * If the size of the pane is not yet set, this routine records the
     * size for setting when the pane is sized, and it records the
     * minimum size of the other component (the first one).  The divider
     * position is never set below that minimum.
     */
    void setSecondComponentSize(int size, int minOtherSize)
    {
        int paneSize = (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? getWidth() : getHeight();
        if (paneSize <= 0) {
            fPendingSecondComponentSize = size;
            fPendingMinimumSize = minOtherSize;
        } else {
            setSecondComponentSize(paneSize, size, minOtherSize);
        }
    }

    private void setSecondComponentSize(int paneWidth, int size, int minOtherSize)
    {
        Insets insets = getInsets();
        int dividerPos;

        if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            // The divider is clamped to at least minOtherSize, so the first component keeps that
            // size even if the second gets less than asked. For example, with pane 500, insets 0,
            // divider 4 and size 100, the divider goes to 396.
            dividerPos = paneWidth - insets.left - insets.right - size - getDividerSize() - insets.right;
            if (dividerPos < minOtherSize)
                dividerPos = minOtherSize;
        } else {
            dividerPos = paneWidth - insets.top - insets.bottom - size - getDividerSize() - insets.bottom;
            if (dividerPos < minOtherSize)
                dividerPos = minOtherSize;
        }
        setDividerLocation(dividerPos);
    }

    /**
     * Applies any component sizes recorded before the pane was sized,
     * then lays out the pane.
     */
    @Override
    public void doLayout()
    {
        int paneWidth = (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? getWidth() : getHeight();
        // Each pending size is applied once and then reset to 0. A pending size of 0 or less is
        // never applied.
        if (paneWidth > 0 && fPendingFirstComponentSize > 0) {
            setFirstComponentSize(paneWidth, fPendingFirstComponentSize, fPendingMinimumSize);
            fPendingFirstComponentSize = 0;
        }
        if (paneWidth > 0 && fPendingSecondComponentSize > 0) {
            setSecondComponentSize(paneWidth, fPendingSecondComponentSize, fPendingMinimumSize);
            fPendingSecondComponentSize = 0;
        }

        // Saved before super.doLayout so it can be put back while the window's maximize is
        // pending.
        double oldPendingValue = fPendingDividerProportion;
        super.doLayout();
        // While a maximize is pending, keep the pending divider proportion so it can be restored
        // once the pane is large enough.
        Window window = SwingUtilities.windowForComponent(this);
        if (window instanceof DTFrame && ((DTFrame) window).isMaximizePending()) {
            fPendingDividerProportion = oldPendingValue;
        }
        // Runs only once, on the first layout where the pane has a non-zero width and height.
        if (!fDoLayoutHasBeenCalled && getWidth() > 0 && getHeight() > 0) {
            fDoLayoutHasBeenCalled = true;
            setProportionalResizeEnabled(true);
            setDividerLocation(getDividerLocation());
        }
    }

    public void add(DTOccupant occupant, DTLocation location)
    {
        if (location instanceof DTNestedLocation) {
            DTNestedLocation nestedLoc = (DTNestedLocation) location;
            // The last direction of the nested path picks the side within this pane. Other
            // location types add nothing.
            int region = nestedLoc.getDirection(nestedLoc.getPathLength()-1);
            setComponent(occupant.getInternalFrame(), region);
        }
    }

    public void remove(DTOccupant occupant)
    {
        // Only the side holding the occupant's internal frame is emptied. Otherwise nothing
        // changes.
        if (getLeftComponent() == occupant.getInternalFrame())
            this.setLeftComponent(null);
        else if (getRightComponent() == occupant.getInternalFrame())
            this.setRightComponent(null);
    }

    public DTSelectable getNext(DTSelectable cur, boolean away)
    {
        // With no current item, traversal starts on the left. It moves right only when the left
        // yields nothing and is a document container or a disabled internal frame.
        if (cur == null) {
            // Left component determines whether right component should be consulted.
            DTContainer leftComponent = (DTContainer) getLeftComponent();
            DTSelectable next = leftComponent.getNext(cur, away);
            if (next == null && (leftComponent instanceof DTDocumentContainer
                                || leftComponent instanceof DTInternalFrame && !((DTInternalFrame) leftComponent).isFrameEnabled())) {
                next = ((DTContainer) getRightComponent()).getNext(null, away);
            }
            return next;
        } else {
            // Get the Component portion of the dtObject.
            Component component = null;
            if (cur instanceof DTOccupant) {
                component = ((DTOccupant) cur).getInternalFrame();
            } else if (cur instanceof Component) {
                component = (Component) cur;
            }

            // From an item inside the left side, the next is the first of the right side. From
            // anywhere else this returns null.
            if (component != null && SwingUtilities.isDescendingFrom(component, getLeftComponent())) {
                return ((DTContainer) getRightComponent()).getNext(null, away);
            }
            return null;
        }
    }

    public DTSelectable getPrevious(DTSelectable cur, boolean away)
    {
        // Mirror of getNext: starts on the right side and moves left.
        if (cur == null) {
            DTContainer rightComponent = (DTContainer) getRightComponent();
            DTSelectable next = rightComponent.getPrevious(cur, away);
            if (next == null && (rightComponent instanceof DTDocumentContainer
                                || rightComponent instanceof DTInternalFrame && !((DTInternalFrame) rightComponent).isFrameEnabled())) {
                next = ((DTContainer) getLeftComponent()).getPrevious(null, away);
            }
            return next;
        } else {
            // Get the Component portion of the dtObject.
            Component component = null;
            if (cur instanceof DTOccupant) {
                component = ((DTOccupant) cur).getInternalFrame();
            } else if (cur instanceof Component) {
                component = (Component) cur;
            }

            if (component != null && SwingUtilities.isDescendingFrom(component, getRightComponent())) {
                return ((DTContainer) getLeftComponent()).getPrevious(null, away);
            }
            return null;
        }
    }

    public void toFront(DTOccupant dtObject, DTContainer.Scope scope)
    {
        // Nothing to be done. JSplitPane has no z-order capability.
    }

    public boolean canMoveWithKeys(DTOccupant dtObj)
    {
        return false;
    }

    public void startKeyMove(DTOccupant dtObj)
    {
    }

    public boolean canResizeWithKeys(DTOccupant dtObj)
    {
        return false;
    }

    public void startKeyResize(DTOccupant dtObj)
    {
    }

    public void replaceChild(Component oldComponent, Component newComponent)
    {
        // Restored after the swap, so the new child takes the old child's space.
        int divLoc = getDividerLocation();
        if (getLeftComponent() == oldComponent) {
            setLeftComponent(newComponent);
        } else if (getRightComponent() == oldComponent) {
            setRightComponent(newComponent);
        }
        setDividerLocation(divLoc);
    }

    /**
     * Places the component by direction: 1 top, 3 right, 5 bottom, 7 left.
     */
    void setComponent(Component component, int direction)
    {
        // Any other direction value is ignored.
        switch (direction) {
            case 7:
                setLeftComponent(component);
                break;

            case 3:
                setRightComponent(component);
                break;

            case 1:
                setTopComponent(component);
                break;

            case 5:
                setBottomComponent(component);
                break;
        }
    }
    
    /**
     * Sets a component in an empty side of the split pane.
     */
    void setUnoccupiedComponent(Component component)
    {
        // The left side is filled first. If both sides are occupied, nothing changes.
        if (getLeftComponent() == null) {
            setLeftComponent(component);
        } else if (getRightComponent() == null) {
            setRightComponent(component);
        }
    }

    /**
     * Returns the other child of the split pane that is not the specified component.
     */
    Component getOtherComponent(Component c)
    {
        // Returns the left component for any c other than the left one, including a component not
        // in this pane.
        return (c == getLeftComponent()) ?  getRightComponent() :  getLeftComponent();
    }
}
