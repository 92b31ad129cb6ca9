/*
 * Wraps a CodePopupContentView as a PopupView for one mapped info location. The constructor first
 * routes the content view's popup-rectangle requests to the PopupContainer. It then builds the
 * content component once from the location's value and makes it non-opaque. Focus is judged by
 * whether the current keyboard focus owner lies inside that component. The relative anchor index
 * decides whether the popup is bound to an anchor, and dispose is delegated to the content view.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.PopupContainer;
import com.mathworks.toolbox.coder.nide.PopupView;
import com.mathworks.toolbox.coder.widgets.TransparencySafeComboBox;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class PopupContentViewBridge<T extends FunctionScopedKey<?>>
             implements PopupView {

    private final CodePopupFrame.CodePopupContentView fContentView;
    private final MappedInfoLocation<T> fInfoLocation;
    private final JComponent fContentComponent;
    /**
     * The three-argument constructor stores -1, meaning unbound. isBoundToAnchor is true for any
     * value of 0 or more, so 0 is bound and -1 is not.
     */
    private final int fRelativeAnchor;

    public PopupContentViewBridge(final CodePopupFrame.CodePopupContentView contentView,
                                  final MappedInfoLocation<T> infoLocation,
                                  final PopupContainer popupContainer) {
        this(contentView, infoLocation, popupContainer, -1);
    }

    /**
     * @param relativeAnchor  the "anchor" index for this popup, relative to {@link #getAnchorWithinInterval}
     */
    public PopupContentViewBridge(final CodePopupFrame.CodePopupContentView contentView,
                                  final MappedInfoLocation<T> infoLocation,
                                  final PopupContainer popupContainer,
                                  final int relativeAnchor) {

        fContentView = contentView;
        fInfoLocation = infoLocation;
        fRelativeAnchor = relativeAnchor;

        //this is a bit of a hack, but lets our popup views set their own
        //layout appropriately instead of just getting squished/expanded
        bindPopupRectSetter(contentView, popupContainer);

        //we already know the location, so go ahead and prime our view
        fContentComponent = contentView.updateContentView(
                infoLocation.getCodeInfoLocation().getValue());
        // A non-opaque component does not paint its full background, so the popup container behind
        // it shows through.
        fContentComponent.setOpaque(false);
    }

    @Override
    public boolean isViewFocused() {
        if (fContentComponent == null) return false;
        // isDescendingFrom also returns true when the focus owner is the component itself, so
        // focus on the root or on any nested child counts.
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        return focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, fContentComponent);
    }

    @Override
    public boolean isRejectImmediateClose() {
        // This view never asks to block an immediate close.
        return false;
    }

    @Override
    public boolean isBoundToAnchor() {
        return getAnchorWithinInterval() >= 0;
    }

    @Override
    public int getAnchorWithinInterval() {
        return fRelativeAnchor;
    }

    @Override
    public MappedInfoLocation<T> getInfoLocation() {
        return fInfoLocation;
    }

    @Override
    public Component getComponent() {
        return fContentComponent;
    }

    @Override
    public void dispose() {
        fContentView.dispose();
    }

    private void bindPopupRectSetter(final CodePopupFrame.CodePopupContentView contentView,
                                     final PopupContainer popupContainer) {
        // Each setPopupRect call is forwarded to the container with the same component and
        // rectangle.
        contentView.setPopupRectSetter(new TransparencySafeComboBox.PopupRectSetter() {
            @Override
            public void setPopupRect(final Component relativeTo, final Rectangle rect) {
                popupContainer.setPopupRect(relativeTo, rect);
            }
        });
    }
}
