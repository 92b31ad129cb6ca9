package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.toolbox.coder.widgets.TransparencySafeComboBox;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Popup frame shown over the code view, displaying the content provided by a {@link CodePopupContentView}.
 */
public final class CodePopupFrame {

    /**
     * Colours differ by platform and are passed to every TooltipWindow created in update().
     */
    public static final Color BACKGROUND = PlatformInfo.isMacintosh() ? new Color(243, 243, 243) : new Color(221, 234, 248);
    public static final Color BORDER = PlatformInfo.isMacintosh() ? new Color(130, 130, 130) : new Color(20, 85, 148);

    /**
     * How long the mouse may stay outside the popup and its position area before the popup closes.
     */
    private static final int ATTENTION_LOST_DELAY = 1000; // ms

    private final CodePopupContentView fContentView;
    private final Window fParentWindow;
    private final AWTEventListener fAwtListener;
    private final Collection<CodePopupFrameListener> fListeners;

    private TooltipWindow fToolTip;
    private Timer fOutTimer;
    private CodePopupContext fPopupContext;
    private boolean fContainsMouse;

    /*
        Constructor, initializing the parent window and reference to the content view
     */

    public CodePopupFrame(Window parent, final CodePopupContentView view) {
        fParentWindow = parent;
        fContentView = view;
        fListeners = new LinkedList<CodePopupFrameListener>();
        fAwtListener = createAWTEventListener();

        fParentWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowDeactivated(final WindowEvent event) {
                // Closes only when neither the parent nor the popup holds focus and the tooltip
                // exists but is hidden and inactive. Passing false tells listeners not to update
                // the dash.
                if (!fParentWindow.hasFocus() && !hasFocus() && fToolTip != null && !fToolTip.isVisible() && !fToolTip.isActive()) {
                    close(false);
                }
            }
        });
    }

    /*
        Creates the AWTEventListener which tracks the mouse relative to the popup window and closes the popup
        after a delay once the mouse is no longer in a relevant location.
     */

    private AWTEventListener createAWTEventListener() {
        return new AWTEventListener() {
            @Override
            public void eventDispatched(final AWTEvent event) {
                // Events are ignored while no tooltip exists; close() also unregisters this
                // listener.
                if (fToolTip != null && event.getSource() != null) {
                    if (event instanceof MouseEvent) {

                        // Note: the mouse cursor is 'in' the window if it is over the tooltip window itself, or on any of its descendants:

                        fContainsMouse = fToolTip.equals(event.getSource()) || SwingUtilities.isDescendingFrom((Component) event.getSource(), fToolTip);

                        // In certain cases, the frame should remain open as long as the mouse is in a certain area, even if the cursor is technically out of the bounds of the popup window:

                        boolean inPositionArea = false;
                        if (fPopupContext != null && fPopupContext.getPositionPredicate() != null) {
                            // The predicate is tested in the coordinates of the context's parent
                            // component, so the point is converted from the event source first.
                            final Point point = SwingUtilities.convertPoint((Component) event.getSource(), ((MouseEvent) event).getPoint(), fPopupContext.getParent());
                            inPositionArea = fPopupContext.getPositionPredicate().accept(point);
                        }

                        // If the mouse is over the popup window or is over the position area, then the popup remains open and any running timer is cancelled:

                        if ((hasFocus() || inPositionArea) && fOutTimer != null) {
                            fOutTimer.stop();
                            fOutTimer = null;
                        }

                        // .. otherwise, if the mouse is not in a relevant location, and the timer is not already running, it starts a timer which closes the frame if not cancelled:

                        if (!hasFocus() && !inPositionArea && (fOutTimer == null || !fOutTimer.isRunning())) {
                            fOutTimer = new Timer(ATTENTION_LOST_DELAY, new ActionListener() {
                                @Override
                                public void actionPerformed(final ActionEvent event) {
                                    // Checked again when the timer fires, because the mouse may
                                    // have come back during the delay.
                                    if (!hasFocus()) {
                                        close(false);
                                    }
                                }
                            });
                            // Single-shot: one close attempt per timer.
                            fOutTimer.setRepeats(false);
                            fOutTimer.start();
                        }
                    }
                }
            }
        };
    }

    /*
        Method which fires popup visibility changed events
     */

    private void fireVisibilityChanged(boolean visible, boolean updateDash) {
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback.
        for (CodePopupFrameListener listener : new LinkedList<CodePopupFrameListener>(fListeners)) {
            listener.popupVisibilityChanged(visible, updateDash);
        }
    }

    /*
        Methods which allow a client to add/remove code popup frame listeners
     */

    public void addCodePopupFrameListener(CodePopupFrameListener listener) {
        fListeners.add(listener);
    }

    public void removeCodePopupFrameListener(CodePopupFrameListener listener) {
        fListeners.remove(listener);
    }

    /*
        Getter for the content view
     */

    public CodePopupContentView getContentView() {
        return fContentView;
    }

    /*
        Method to close the popup window and any running timer
     */

    public void close() {
        close(true);
    }

    /*
        Hidden version of the above method, which provides the caller some control about whether or not to update the UI of the code view
     */

    private void close(boolean updateDash) {
        // Calling this when nothing is shown only stops a timer; listeners hear nothing and the
        // AWT listener stays as it is.
        boolean popupWasVisible = false;

        if (fToolTip != null) {
            fToolTip.close();
            fToolTip = null;
            popupWasVisible = true;
        }

        if (fOutTimer != null) {
            fOutTimer.stop();
            fOutTimer = null;
        }

        if (popupWasVisible) {
            fContainsMouse = false;
            fPopupContext = null;
            // The AWT listener is global to the toolkit, so it is removed whenever the popup goes
            // away.
            Toolkit.getDefaultToolkit().removeAWTEventListener(fAwtListener);

            fireVisibilityChanged(false, updateDash);
        }
    }

    /*
        Getter for the popup window's bounding rectangle
     */

    public Rectangle getBounds() {
        // Null while no popup is shown.
        return fToolTip == null ? null : fToolTip.getBounds();
    }

    /*
        Convenience method which checks whether the popup window exists and the mouse is over it or its descendant components
     */

    public boolean hasFocus() {
        // Focus on the tooltip or content view only gets past the first check. The result is true
        // only when a tooltip exists and the mouse is inside it.
        if (fToolTip != null && fToolTip.hasFocus() || getContentView().isContentViewFocused() || fContainsMouse) {
            return fToolTip != null && fContainsMouse;
        }
        return false;
    }

    /*
        Method called from the host (various) in order to refresh the contents of the popup.
     */

    public void update(CodePopupContext newContext) {

        // The window responsible for keeping the popup open has in certain cases been lost, cases which are potentially non-trivial to deal with:

        if (!focusedWindowIsRelevant()) {
            // Execution does not stop after closing: the code below builds a new tooltip and shows
            // it for the new context.
            close();
        }

        // No need to refresh the popup if the context is the same as the previous

        else if (fPopupContext != null && fPopupContext.equals(newContext)) {
            // Equality covers key, function, parent and point but not the position predicate, so a
            // context differing only in its predicate is ignored.
            return;
        }

        // Initialize the tooltip, once

        if (fToolTip == null) {

            // Create the actual tooltip, and hook it up with the content view and its name

            fToolTip = new TooltipWindow(fParentWindow, fParentWindow, false, false, true, 2, BACKGROUND, BORDER);
            getContentView().setPopupRectSetter(new TransparencySafeComboBox.PopupRectSetter() {
                @Override
                public void setPopupRect(final Component popup, final Rectangle popupRect) {
                    // Reads the fToolTip field at call time, not the tooltip that existed when the
                    // setter was created.
                    fToolTip.setPopupRect(popup, popupRect);
                }
            });
            // The tooltip is created once per showing and reused by later updates until close()
            // clears it.
            fToolTip.setName("f2f.code.popup");
        }

        // Update the context of the popup frame

        fPopupContext = newContext;

        // Ask the content view for its contents, specific to the current key or function

        JComponent component = newContext.getKey() != null ?
                               getContentView().updateContentView(newContext.getKey()) :
                               getContentView().updateContentView(newContext.getFunction());

        // If the content view doesn't provide a display component, there's no need to continue any further

        if (component == null) {
            // The new context is already stored, so a later update with an equal context returns
            // early without asking the view again.
            return;
        }

        // .. otherwise, the component is made non-opaque, the contents updated, and the window displayed:

        component.setOpaque(false);

        // The first macOS showing is animated. Both branches register the AWT listener and fire
        // the visibility event.
        if (PlatformInfo.isMacintosh() && !fToolTip.isVisible()) {
            fToolTip.showWithAnimation(component, newContext.getPoint().x, newContext.getPoint().y);
            Toolkit.getDefaultToolkit().addAWTEventListener(fAwtListener,
                    AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            fireVisibilityChanged(true, true);
        }
        else {
            fToolTip.update(component, newContext.getPoint().x, newContext.getPoint().y);
            // Showing the window while it cannot take focus keeps focus in the parent window.
            // Focusability is restored afterwards so the popup's controls can be used.
            fToolTip.setFocusableWindowState(false);
            fToolTip.setVisible(true);
            fToolTip.setFocusableWindowState(true);

            /*
                The tooltip is shown while not focusable and made focusable again afterwards. The AWT listener then
                tracks mouse and focus events to decide when the popup should close.
             */
            Toolkit.getDefaultToolkit().addAWTEventListener(fAwtListener,
                    AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

            // Fired on every update that reaches this branch, not only when the popup first
            // appears.
            fireVisibilityChanged(true, true);
        }
    }

    /*
        Getters for the key and function of the current context
     */

    public FunctionScopedKey<?> getFunctionScopedKey() {
        return fPopupContext != null ? fPopupContext.getKey() : null;
    }

    public Function getFunction() {
        return fPopupContext != null ? fPopupContext.getFunction() : null;
    }

    /*
        Factory method which creates instances of the special combo box that can show drop-down lists when inside the proxy popup window.
     */

    public JComboBox<?> createTransparencySafeComboBox() {
        // The current tooltip owns the combo box's drop-down list.
        return new TransparencySafeComboBox(fToolTip);
    }

    /*
        Getter for the anchor point of the popup frame.
     */

    public Point getAnchorPoint() {
        // Returns a copy, so callers cannot move the tooltip's anchor through the result.
        return new Point(fToolTip.getScreenAnchorPoint());
    }

    /*
        Function which tests whether or not the popup window is free to remain open.
     */

    private boolean focusedWindowIsRelevant() {
        // The popup may stay open if the parent or the popup is focused, or if the mouse is inside
        // the popup.
        return fParentWindow != null && fParentWindow.isFocused() ||
                fToolTip    != null && fToolTip.isFocused()       ||
                hasFocus();
    }

    /*
        Listener interface which clients implement to keep updated about changes to the visibility of the popup frame
     */

    public interface CodePopupFrameListener {
        void popupVisibilityChanged(boolean visible, boolean updateDash);
    }

    /*
        Interface used to implement custom content views for the popup frame
     */

    public interface CodePopupContentView {
        void setPopupRectSetter(TransparencySafeComboBox.PopupRectSetter setter);
        JComponent updateContentView(FunctionScopedKey<?> key);
        JComponent updateContentView(Function function);
        boolean isContentViewFocused();
        void dispose();
    }

    /*
        Class which encapsulates a set of parameters (context) required to open or update the popup frame
     */

    public final static class CodePopupContext {
        private final Predicate<Point> fPositionPredicate;
        private final FunctionScopedKey<?> fKey;
        private final Function fFunction;
        private final Point fPoint;
        private final Component fParent;

        /**
         * Each public constructor sets exactly one of key and function.
         */
        public CodePopupContext(FunctionScopedKey<?> key, Component parent, Point point, @Nullable Predicate<Point> position) {
            this(key, null, parent, point, position);
        }

        public CodePopupContext(Function function, Component parent, Point point, @Nullable Predicate<Point> position) {
            this(null, function, parent, point, position);
        }

        private CodePopupContext(FunctionScopedKey<?> key, Function function, Component parent, Point point, Predicate<Point> position) {
            // At least one of key and function must be set, which is what makes getTrigger()
            // non-null.
            if (key == null && function == null) {
                throw new IllegalArgumentException("Either a key or function must be non-null");
            }

            fKey = key;
            fFunction = function;
            fPoint = point;
            fParent = parent;
            fPositionPredicate = position;
        }

        public @NotNull Object getTrigger() {
            return fKey != null ? fKey : fFunction;
        }

        public @Nullable FunctionScopedKey<?> getKey() {
            return fKey;
        }

        public @Nullable Function getFunction() {
            return fFunction;
        }

        public @NotNull Point getPoint() {
            return fPoint;
        }

        public @Nullable Predicate<Point> getPositionPredicate() {
            return fPositionPredicate;
        }

        public @NotNull Component getParent() {
            return fParent;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final CodePopupContext that = (CodePopupContext) o;

            if (!(fFunction != null ? fFunction.equals(that.fFunction) : that.fFunction == null)) {
                return false;
            }
            if (!(fKey != null ? fKey.equals(that.fKey) : that.fKey == null)) {
                return false;
            }
            // Parent and point must be non-null here. The position predicate is left out of both
            // equals and hashCode.
            return fParent.equals(that.fParent) && fPoint.equals(that.fPoint);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, which keeps hashes consistent with equality.
            int result = (fKey != null ? fKey.hashCode() : 0);
            result = 31 * result + (fFunction != null ? fFunction.hashCode() : 0);
            result = 31 * result + fPoint.hashCode();
            result = 31 * result + fParent.hashCode();
            return result;
        }
    }

}
