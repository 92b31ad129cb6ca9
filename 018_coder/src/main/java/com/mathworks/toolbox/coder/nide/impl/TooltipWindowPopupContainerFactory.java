/*
 * Builds popup containers backed by TooltipWindow, each placed against an anchor component on a
 * configurable side, with a configurable padding and a shared window style. createPopupContainer
 * wraps a new TooltipWindow in a TooltipWindowContainer, which owns that window. The caller must
 * call setPopupView before show, because show reads the view's component. close disposes the view,
 * if one is set, and then the window; contains and setPopupRect go to the window.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.nide.PopupContainer;
import com.mathworks.toolbox.coder.nide.PopupContainerFactory;
import com.mathworks.toolbox.coder.nide.PopupView;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * {@link PopupContainerFactory} implementation that creates popup containers using {@link TooltipWindow}s.
 *
 */
public final class TooltipWindowPopupContainerFactory implements PopupContainerFactory {
    private final TooltipWindow.TooltipWindowStyle fWindowStyle;
    private final TooltipWindow.AnchorSide fAnchorSide;
    private final int fAnchorPadding;
    private PopupContainer fPopupContainer;

    public TooltipWindowPopupContainerFactory() {
        // By default the popup opens below its anchor with an anchor padding of 2 and uses the
        // code-popup border and background colors.
        this(createDefaultStyle(), TooltipWindow.AnchorSide.POPUP_BELOW, 2);
    }

    public TooltipWindowPopupContainerFactory(final TooltipWindow.TooltipWindowStyle windowStyle,
                                              final TooltipWindow.AnchorSide anchorSide,
                                              final int anchorPadding) {
        this.fWindowStyle = windowStyle;
        this.fAnchorSide = anchorSide;
        this.fAnchorPadding = anchorPadding;
    }

    private static TooltipWindow.TooltipWindowStyle createDefaultStyle() {
        return new TooltipWindow.BasicTooltipWindowStyle(CodePopupFrame.BORDER, CodePopupFrame.BACKGROUND);
    }

    public PopupContainer createPopupContainer(final Runnable destroyPopup,
                                               final Component anchor,
                                               final Window parent) {
        // Each call builds a fresh TooltipWindow, so containers never share a window. The field is
        // overwritten, so it only refers to the most recently created container.
        fPopupContainer = new TooltipWindowContainer(new TooltipWindow(parent,
                                                                       anchor,
                                                                       fAnchorSide,
                                                                       fWindowStyle,
                                                                       false,
                                                                       true,
                                                                       fAnchorPadding));
        fPopupContainer.getComponent().setName("f2f.code.popup");
        return fPopupContainer;
    }

    /**
     * Adapts one TooltipWindow to PopupContainer and owns it: the window lives until close
     * disposes it.
     */
    private static class TooltipWindowContainer implements PopupContainer {
        private final TooltipWindow fTooltipWindow;
        private PopupView fPopupView;

        TooltipWindowContainer(final TooltipWindow tooltipWindow) {
            this.fTooltipWindow = tooltipWindow;
            this.fTooltipWindow.setName("f2f.code.popup");
        }

        @Override
        public void setPopupView(final PopupView popupView) {
            this.fPopupView = popupView;
        }

        /**
         * The finally block disposes the window even when disposing the popup view throws. A
         * container with no view set disposes only the window.
         */
        public void close() {
            try {
                if (fPopupView != null) {
                    fPopupView.dispose();
                }
            } finally {
                fTooltipWindow.dispose();
            }
        }

        @Override
        public boolean contains(final Point point) {
            // Hit-testing uses the window's visual bounds, so point must be in the same
            // coordinates as getVisualBounds.
            return fTooltipWindow.getVisualBounds().contains(point);
        }


        public Window getComponent() {
            return fTooltipWindow;
        }

        @Override
        public void show(final Point point) {
            // Both branches dereference fPopupView, so calling show before setPopupView throws
            // NullPointerException. On Macintosh the window animates in; elsewhere it is
            // positioned and made visible directly.
            if (PlatformInfo.isMacintosh()) {
                fTooltipWindow.showWithAnimation(fPopupView.getComponent(), point.x, point.y);
            } else {
                // Position the popup in screen coordinates, then show it without taking focus.
                fTooltipWindow.update(fPopupView.getComponent(), point.x, point.y);
                // The window is made non-focusable while it becomes visible, so setVisible does
                // not pull keyboard focus into the popup. Focusability is restored afterwards so
                // the window can still take focus later.
                fTooltipWindow.setFocusableWindowState(false);
                fTooltipWindow.setVisible(true);
                fTooltipWindow.setFocusableWindowState(true);
            }
        }

        @Override
        public void setPopupRect(final Component anchor, final Rectangle rect) {
            fTooltipWindow.setPopupRect(anchor, rect);
        }
    }
}
