/*
 * Presents a component as a popup view for one mapped info location. It keeps an anchor offset
 * within the location's interval and a flag for whether the popup is bound to that anchor. The
 * view counts as focused when the keyboard focus owner is inside its component.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.PopupView;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.SwingUtilities;

/**
 * Wrapper of a {@link Component} that acts as a {@link PopupView}.
 *
 */
public class DefaultPopupView implements PopupView {

    private final MappedInfoLocation<?> fInfoLocation;
    private final Component fComponent;
    private int fRelativeAnchor;
    private boolean fBoundToAnchor;

    public DefaultPopupView(MappedInfoLocation<?> location, Component component,
                            int relativeAnchor, boolean boundToAnchor) {
        fInfoLocation = location;
        fComponent = component;
        setRelativeAnchor(relativeAnchor);
        setBoundToAnchor(boundToAnchor);
    }

    public DefaultPopupView(MappedInfoLocation<?> location, Component component) {
        this(location, component, -1, true);
    }

    public void setBoundToAnchor(boolean boundToAnchor) {
        fBoundToAnchor = boundToAnchor;
    }

    /**
     * Reads the info location, so the constructor assigns it before calling this setter.
     */
    public void setRelativeAnchor(int relativeAnchor) {
        fRelativeAnchor = clampPosition(relativeAnchor, getInfoLocation().getCodeInfoLocation().getInterval());
    }

    // Positions outside the interval fall back to its middle.
    private static int clampPosition(int position, Interval interval) {
        // For an interval of length 10, 4 stays 4 and 10 stays 10, while -1 or 12 become 5.
        int clamped = Math.max(0, Math.min(position, interval.getLength()));
        return clamped == position ? position : (interval.getLength()/2);
    }

    @Override
    public boolean isViewFocused() {
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        // A null focus owner counts as not focused; the component itself or any descendant counts
        // as focused.
        return focusOwner != null &&
                SwingUtilities.isDescendingFrom(focusOwner, getComponent());
    }
    
    @Override
    public boolean isRejectImmediateClose() {
        return false;
    }

    @Override
    public boolean isBoundToAnchor() {
        return fBoundToAnchor;
    }

    @Override
    public int getAnchorWithinInterval() {
        return fRelativeAnchor;
    }

    @Override
    public MappedInfoLocation<?> getInfoLocation() {
        return fInfoLocation;
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void dispose() {

    }
}
