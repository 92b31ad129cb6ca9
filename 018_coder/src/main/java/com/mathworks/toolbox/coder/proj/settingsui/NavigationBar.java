/*
 * Draws a horizontal strip of labelled icon buttons and reports the user's pick by passing that
 * element's component to the selector callback. Elements live in an ordered list, and each paint
 * pass lays them out left to right, stores each button's rectangle in a map and records the right
 * edge that the size methods report. Press, release and hover hit testing all read those stored
 * rectangles, so they reflect the most recent paint. Mouse handlers and timers update the
 * selected, pressed and hovered elements and then repaint. change() snapshots the list and
 * rectangles before running edits, and a timer animates from the old layout to the new one while a
 * focus detector smooths the window-focus flag used for painting.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import static com.mathworks.util.ResolutionUtils.scaleSize;

public final class NavigationBar {

    private final MJPanel fComponent;
    /**
     * The bar only computes geometry and state; the background and every button are drawn through
     * this painter.
     */
    private final NavigationBarPainter fPainter = new DefaultNavigationBarPainter();
    /**
     * Receives the selected element's component on a click selection, on select(), on the first
     * addElement, and when the selected element is replaced or removed.
     */
    private final ParameterRunnable<Component> fSelector;

    private final List<Element> fElements;
    /**
     * Filled only by painting, so it stays empty until the first paint or size query; entries
     * leave only through removeElement or dispose.
     */
    private final Map<Element, Rectangle2D> fElementRects;
    private final FocusDetector fFocusDetector;

    /**
     * Left margin plus the sum of button widths from the last paint; zero means nothing has been
     * measured yet, which getPreferredSize uses to force a measuring pass.
     */
    private int fRightEdge;

    private Element fSelectedElement;
    private Element fPressedElement;
    private Element fHoveredElement;

    /**
     * Darkened copy of the pressed element's icon, rebuilt only when the pressed element changes,
     * and passed to the painter for every button.
     */
    private Icon fDarkIcon;

    /**
     * Screen position of the last press or drag point on empty space; null after a press on a
     * button, which turns window dragging off.
     */
    private Point fMouseDownLocation;

    private Timer fHoverTimer;
    /**
     * Animation progress, starting at 0 and ending once it reaches 1; fChangeIncrement grows by 6%
     * per tick.
     */
    private double fChangeRatio;
    private double fChangeIncrement;
    /**
     * Snapshots taken by change(); they are non-null only while an animation runs, and paint uses
     * them to pick which buttons to draw and where.
     */
    private List<Element> fOriginalElements;
    private Map<Element, Rectangle2D> fOriginalElementRects;
    private Timer fChangeTimer;

    public NavigationBar(final ParameterRunnable<Component> selector) {
        fComponent = new BarComponent();
        fComponent.putClientProperty("NavigationBar", this);
        fComponent.setName("settings.navigation");

        fSelector = selector;
        fElements = new ArrayList<Element>();
        fElementRects = new HashMap<Element, Rectangle2D>();
        fFocusDetector = new FocusDetector();

        fComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent event) {
                final Element prevPressedElement = fPressedElement;
                // Hit test against the rectangles recorded by the last paint.
                fPressedElement = getElementAtPoint(event.getPoint());

                if (fPressedElement != prevPressedElement) {
                    fDarkIcon = (fPressedElement == null) ? null
                                                          : SettingsPaintingUtils.makeDarkIcon(fPressedElement.getIcon());
                    fComponent.revalidate();
                    fComponent.repaint();
                }

                if (fPressedElement == null) {
                    // If clicked on empty space between buttons, initiate drag.

                    fMouseDownLocation = event.getPoint();
                    // Kept in screen coordinates because the component itself moves with the
                    // window while dragging, which would distort component-relative deltas.
                    SwingUtilities.convertPointToScreen(fMouseDownLocation, fComponent);
                }
                else {
                    // Otherwise, cancel drag.

                    fMouseDownLocation = null;
                }
            }

            @Override
            public void mouseReleased(final MouseEvent event) {
                // A click selects only if the release lands on the same button that was pressed;
                // the motion listener keeps fHoveredElement current, so dragging off the button
                // before releasing selects nothing.
                if (fPressedElement != null &&
                    fPressedElement == fHoveredElement) {
                    fSelectedElement = fPressedElement;
                    fSelector.run(fSelectedElement.getComponent());
                }

                // Cleared on every release, so the pressed look ends even when nothing gets
                // selected.
                fPressedElement = null;

                fComponent.revalidate();
                fComponent.repaint();
            }
        });

        fComponent.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(final MouseEvent event) {
                if (PlatformInfo.isMacintosh() &&
                    fMouseDownLocation != null) {
                    // On Mac, allow dragging the window by clicking in the empty space between buttons.

                    final Point mouseLocation = event.getPoint();
                    SwingUtilities.convertPointToScreen(mouseLocation, fComponent);

                    final Window window = SwingUtilities.windowForComponent(fComponent);

                    // Moves the window by the pointer's travel since the last event; e.g. a
                    // reference of (500,300) and a drag to (510,295) shifts the window 10 right
                    // and 5 up.
                    window.setLocation(
                        (int)(window.getX() + mouseLocation.getX() - fMouseDownLocation.getX()),
                        (int)(window.getY() + mouseLocation.getY() - fMouseDownLocation.getY()));

                    // The next drag measures from here, so deltas are not counted twice.
                    fMouseDownLocation = mouseLocation;
                }

                updateHover(event.getPoint());
            }

            @Override
            public void mouseMoved(final MouseEvent event) {
                updateHover(event.getPoint());
            }
        });

        fComponent.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(final HierarchyEvent event) {
                // Stops the hover poll once the bar is no longer showing, so the timer does not
                // keep reading the pointer.
                if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
                    event.getComponent().equals(event.getComponent()) &&
                    !getComponent().isShowing()) {
                    stopHoverTimer();
                }
            }
        });
    }

    /**
     * Drops all elements, rectangles, selection state and animation snapshots and stops a running
     * change animation, so a later paint draws an empty bar.
     */
    public void dispose() {
        fElements.clear();
        fElementRects.clear();
        fSelectedElement = null;
        fHoveredElement = null;
        fPressedElement = null;
        fOriginalElementRects = null;
        fOriginalElements = null;

        if (fChangeTimer != null) {
            fChangeTimer.stop();
            fChangeTimer = null;
        }
    }

    private void startHoverTimer() {
        if (fHoverTimer == null) {
            // Polls the pointer every 200 ms while some button is hovered; a single timer is kept
            // until stopHoverTimer discards it.
            fHoverTimer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    // Check for mouse hovering even when the mouse hasn't moved, e.g. if elements
                    // are dynamically added and removed.
                    final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                    // getPointerInfo can return null, for example when no mouse is present; a null
                    // location clears the hover.
                    final Point curLocation = (pointerInfo == null) ? null : pointerInfo.getLocation();

                    if (curLocation != null) {
                        // Converted into the bar's coordinates to match the stored rectangles.
                        SwingUtilities.convertPointFromScreen(curLocation, fComponent);
                    }

                    updateHover(curLocation);
                }
            });
            fHoverTimer.start();
        }
    }

    private void stopHoverTimer() {
        if (fHoverTimer != null) {
            fHoverTimer.stop();
            fHoverTimer = null;
        }
    }

    private void updateHover(final Point mouseLocation) {
        final Element hoveredElement = (mouseLocation == null) ? null : getElementAtPoint(mouseLocation);

        // Acts only when the hovered element changes: polling runs only while something is
        // hovered, and repaints happen only when the highlight moves.
        if (hoveredElement != fHoveredElement) {
            if (hoveredElement == null) {
                stopHoverTimer();
            }
            else {
                startHoverTimer();
            }

            fHoveredElement = hoveredElement;

            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    public void addElement(final int index,
                           final String key,
                           final String title,
                           final Icon icon,
                           final Component component) {
        final Element element = new Element(key, title, icon, component);

        // -1 appends; any other index goes to List.add, which throws for values outside 0..size.
        if (index == -1) {
            fElements.add(element);
        }
        else {
            fElements.add(index, element);
        }

        // When nothing is selected yet, the new element becomes selected and its component is
        // handed to the selector at once.
        if (fSelectedElement == null) {
            fSelectedElement = element;
            fSelector.run(element.getComponent());
        }

        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Swaps the component of the first element with the given key, handing it straight to the
     * selector if that element is selected; an unknown key does nothing.
     */
    public void replaceElement(String key, Component component) {
        for (Element element : fElements) {
            if (element.getKey().equals(key)) {
                element.setComponent(component);
                if (element == fSelectedElement) {
                    fSelector.run(component);
                }
                fComponent.revalidate();
                fComponent.repaint();
                break;
            }
        }
    }

    public void removeElement(final String key) {
        for (Iterator<Element> i = fElements.iterator(); i.hasNext(); ) {
            Element element = i.next();

            if (element.getKey().equals(key)) {
                // Removing through the iterator avoids a ConcurrentModificationException; the
                // rectangle goes too, so hit testing cannot return the removed element.
                i.remove();
                fElementRects.remove(element);

                if (element == fSelectedElement) {
                    // Selection falls back to the first remaining element; e.g. removing the
                    // selected B from [A,B,C] selects A. An emptied list leaves nothing selected
                    // and the selector is not called.
                    fSelectedElement = fElements.isEmpty() ? null : fElements.get(0);
                    if (fSelectedElement != null) {
                        fSelector.run(fSelectedElement.getComponent());
                    }
                }

                fComponent.revalidate();
                fComponent.repaint();
                break;
            }
        }
    }

    public String getSelectedElementKey() {
        return (fSelectedElement == null) ? null : fSelectedElement.getKey();
    }

    /**
     * Selects each element whose key matches, calling the selector for each match, so the last
     * match stays selected; no match leaves the selection as it was.
     */
    public void select(String key) {
        for (Element element : fElements) {
            if (element.getKey().equals(key)) {
                fSelectedElement = element;
                fComponent.revalidate();
                fComponent.repaint();
                fSelector.run(fSelectedElement.getComponent());
            }
        }
    }

    /**
     * Runs a batch of element edits synchronously, then animates: a 15 ms timer raises
     * fChangeRatio, and paint interpolates between the snapshot rectangles and the freshly laid
     * out ones until the ratio reaches 1, after which afterCompletion runs.
     */
    public void change(final List<Runnable> changes,
                       final Runnable afterCompletion) {
        // The copied rectangles are the target layout from the last paint, not the positions drawn
        // mid-animation, because paint stores each rectangle before interpolating.
        fOriginalElements = new ArrayList<Element>(fElements);
        fOriginalElementRects = new HashMap<Element, Rectangle2D>(fElementRects);

        // After n ticks the ratio is 0.04·(1.06^n − 1)/0.06; this first reaches 1 at n = 16 (about
        // 1.027), roughly 240 ms at the 15 ms delay.
        fChangeRatio = 0;
        fChangeIncrement = 0.04;

        for (Runnable change : changes) {
            change.run();
        }

        if (fChangeTimer != null) {
            // If previous transition is still pending, cancel that one, because it has been
            // clobbered by the new one.

            fChangeTimer.stop();
        }

        fChangeTimer = new Timer(15, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Advance the animation with an accelerating step.

                fChangeRatio += fChangeIncrement;
                fChangeIncrement *= 1.06;

                if (fChangeRatio >= 1.0) {
                    // Clearing the snapshots ends the animated painting path, so the repaint below
                    // draws the plain layout.
                    fOriginalElements = null;
                    fOriginalElementRects = null;
                    fChangeTimer.stop();
                    fChangeTimer = null;
                }

                fComponent.revalidate();
                fComponent.repaint();

                // fOriginalElements is null here only after the final tick cleared it, which is
                // when the completion callback gets scheduled.
                if (fOriginalElements == null) {
                    // Run completion code later, on the EDT.

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            afterCompletion.run();
                        }
                    });
                }
            }
        });
        fChangeTimer.setRepeats(true);
        fChangeTimer.start();
    }

    public List<String> getElementKeys() {
        List<String> keys = new ArrayList<String>();
        for (Element element : fElements) {
            keys.add(element.getKey());
        }
        return keys;
    }

    /**
     * Returns the centre of the element's last stored rectangle, truncated to ints; e.g. x 4, y 2,
     * width 80, height 68 gives (44, 36). Null if the key is unknown or nothing has been painted
     * yet.
     */
    public Point getPointForElementKey(final String key) {
        for (Map.Entry<Element, Rectangle2D> entry : fElementRects.entrySet()) {
            if (entry.getKey().getKey().equals(key)) {
                return new Point((int)(entry.getValue().getX() + entry.getValue().getWidth() / 2),
                                 (int)(entry.getValue().getY() + entry.getValue().getHeight() / 2));
            }
        }

        return null;
    }

    /**
     * Uses the target rectangles stored by paint, not the interpolated ones drawn during an
     * animation; buttons are laid edge to edge and contains excludes the right edge, so at most
     * one matches.
     */
    private Element getElementAtPoint(final Point point) {
        for (Map.Entry<Element, Rectangle2D> entry : fElementRects.entrySet()) {
            if (entry.getValue().contains(point)) {
                return entry.getKey();
            }
        }

        return null;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Component for painting the navigation bar, and managing mouse input.
     */
    private class BarComponent extends MJPanel {

        @Override
        public Dimension getPreferredSize() {
            // The first size query runs a measuring pass with sizingOnly true, which records
            // rectangles and fRightEdge without drawing; with no elements fRightEdge still becomes
            // the 4-unit margin, so this runs once.
            if (fRightEdge == 0) {
                // Determine dimensions by painting the first time.
                paint(getGraphics(), true);
            }

            // Given the dimensions discovered during painting, ask for the size we want to be.
            return new Dimension(fRightEdge + scaleSize(8), scaleSize(72));
        }

        /**
         * Returning the preferred size keeps layouts from shrinking the bar below the measured
         * button row; e.g. with buttons 100 and 90 wide and scaleSize leaving values unchanged,
         * fRightEdge is 194 and the size is 202 by 72.
         */
        @Override
        public Dimension getMinimumSize() {
            // Minimum size is same as preferred size.
            return getPreferredSize();
        }

        @Override
        public void paint(final Graphics g) {
            paint(g, false);
        }

        /**
         * Lays out every element and draws it unless sizingOnly; both paths update fElementRects
         * and fRightEdge, which is why sizing reuses this method.
         */
        public void paint(Graphics g, final boolean sizingOnly) {
            // Check if focus has been lost.
            fFocusDetector.notifyValue(SwingUtilities.windowForComponent(fComponent).isFocused());
            final boolean focused = fFocusDetector.isFocused();

            // Without a graphics context (e.g. when only sizing), measure with a scratch image.
            Graphics2D g2d = (Graphics2D) g;
            if (g2d == null) {
                g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            }

            // Determine the font in advance, so we know how wide labels will be.
            final Font labelFont;
            if (PlatformInfo.isMacintosh()) {
                labelFont = new Font("Lucida Grande", Font.PLAIN, scaleSize(10));
            }
            else {
                labelFont = FontUtils.getSystemUIFont().deriveFont(scaleSize(11));
            }
            g2d.setFont(labelFont);

            // Background
            if (!sizingOnly) {
                fPainter.paintBackground(g2d, new Rectangle2D.Double(0, 0, getWidth(), getHeight()), focused);
            }

            // Buttons
            int buttonX = scaleSize(4);
            Icon prevIcon = null;
            int iconX = 0;
            Composite savedComposite = g2d.getComposite();
            for (final Element element : fElements) {
                final Icon icon = element.getIcon();

                final int textWidth =
                    (int)labelFont.getStringBounds(element.getText(), g2d.getFontRenderContext()).getWidth();

                // Padding around the label; larger when the previous icon is close.
                int padding = scaleSize(24);
                // Padding is 64 minus the offset from the previous icon's centre to this button's
                // left edge plus half this icon, never below 24; e.g. previous centre 50, buttonX
                // 60, icon width 32 gives 64 − (60 + 16 − 50) = 38.
                if (prevIcon != null) {
                    padding = Math.max(scaleSize(24),
                                       scaleSize(64) - (buttonX + icon.getIconWidth() / 2 -
                                                        (iconX + prevIcon.getIconWidth() / 2)));
                }

                if (!PlatformInfo.isMacintosh()) {
                    padding += scaleSize(6);
                }

                final int buttonWidth = textWidth + padding;
                // Centres the icon in the button; during animation it is recomputed from the moved
                // rectangle.
                iconX = buttonX + buttonWidth / 2 - icon.getIconWidth() / 2;
                prevIcon = icon;

                Rectangle2D buttonRect = new Rectangle2D.Double(
                    buttonX,
                    scaleSize(2),
                    buttonWidth,
                    getHeight() - scaleSize(4));

                // Stored before any animation offset, so hit testing and the next change()
                // snapshot see the final layout.
                fElementRects.put(element, buttonRect);

                if (!sizingOnly) {
                    // When animating, only paint the intersection of original and new elements,
                    // with alpha blending over the second half of animation.
                    if (fOriginalElements == null ||
                        fOriginalElementRects.containsKey(element) ||
                        fChangeRatio > 0.5) {

                        // Interpolate between original and new location, only when we do have an
                        // original one.
                        if (fOriginalElements != null) {
                            // An element absent from the snapshot fades in over the second half:
                            // alpha is (ratio − 0.5)/0.5, e.g. ratio 0.75 gives 0.5 opacity.
                            if (!fOriginalElementRects.containsKey(element)) {
                                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                    Math.min(1.0f, (float) ((fChangeRatio - 0.5) / 0.5))));
                            }
                            else {
                                final Rectangle2D originalButtonRect = fOriginalElementRects.get(element);

                                // x moves linearly with the ratio while y and size come from the
                                // new layout; e.g. old x 100, new x 180, ratio 0.25 gives 120.
                                buttonRect = new Rectangle2D.Double(
                                    originalButtonRect.getX() + (buttonRect.getX() - originalButtonRect.getX()) * fChangeRatio,
                                    buttonRect.getY(),
                                    buttonRect.getWidth(), buttonRect.getHeight());
                                // Recomputed from the moved rectangle so the icon travels with its
                                // button.
                                iconX = (int) (buttonRect.getX() + buttonWidth / 2 - icon.getIconWidth() / 2);
                            }
                        }

                        // The painting step.

                        fPainter.paintButton(g2d,
                                             element.getText(),
                                             element.getIcon(),
                                             fDarkIcon,
                                             iconX,
                                             buttonRect,
                                             padding,
                                             focused,
                                             element == fSelectedElement,
                                             element == fHoveredElement,
                                             element == fPressedElement && element == fHoveredElement);
                        // Restored after each button so a fade-in alpha does not carry over to
                        // later buttons.
                        g2d.setComposite(savedComposite);
                    }
                }

                // Next button starts where we left off.
                buttonX += buttonWidth;
            }
            g2d.setComposite(savedComposite);

            // getPreferredSize reads this value, so the bar's size follows element changes once
            // the next paint runs.
            fRightEdge = buttonX;
        }
    }

    /**
     * Detector for filtering out short "spikes" of not-focused.
     */
    private class FocusDetector {

        /**
         * Accepted focus state; it starts true so the bar first paints as focused.
         */
        private boolean fValue = true;
        private Long fFirstQueryTime;
        /**
         * Set at construction, so a differing value within the first 500 ms counts as noise.
         */
        private long fLastChangeTime = System.currentTimeMillis();
        private Timer fNoiseCancellationTimer;
        private final int fNoiseDelay = 500;

        /**
         * e.g. last accepted change at t=1000 ms and a differing value at t=1200: it is ignored
         * and a repaint is scheduled 300 ms later, and a paint after t=1500 that still sees the
         * new value accepts it.
         */
        public void notifyValue(final boolean value) {
            if (value != fValue) {
                if ((System.currentTimeMillis() - fLastChangeTime) > fNoiseDelay) {
                    // Enough time has passed since the last change: accept the new value.
                    setValue(value);
                }
                else {
                    // Changed too soon after the last change: treat as noise.
                    waitForNoiseToEnd();
                }
            }
        }

        private void waitForNoiseToEnd() {
            if (fNoiseCancellationTimer == null) {
                // Only one pending timer exists at a time; its delay is whatever remains of the
                // 500 ms window, clamped at zero.
                fNoiseCancellationTimer = new Timer(
                    (int) Math.max(0, fNoiseDelay - (System.currentTimeMillis() - fLastChangeTime)),
                    new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent event) {
                            // Clearing the field lets a later noisy value schedule a new timer;
                            // the repaint feeds the current focus back through paint.
                            fNoiseCancellationTimer = null;
                            fComponent.revalidate();
                            fComponent.repaint();
                        }
                    });
                fNoiseCancellationTimer.setRepeats(false);
                fNoiseCancellationTimer.start();
            }
        }

        private void setValue(final boolean value) {
            fValue = value;
            fLastChangeTime = System.currentTimeMillis();
        }

        public boolean isFocused() {
            // Report focused for the first 1.5s after the first query, so the bar doesn't start
            // out looking not-focused.
            if (fFirstQueryTime == null) {
                fFirstQueryTime = System.currentTimeMillis();
            }

            // e.g. first query at t=0: true is returned until t=1500 whatever fValue holds.
            if ((System.currentTimeMillis() - fFirstQueryTime) < 1500) {
                return true;
            }
            else {
                return fValue;
            }
        }
    }

    /**
     * Key, label and icon are fixed, and only the component can be swapped through replaceElement;
     * equals is not overridden, so map lookups match by identity.
     */
    private static class Element {
        private final String fKey;
        private final String fText;
        private final Icon fIcon;
        private Component fComponent;

        Element(final String key, final String text, final Icon icon, final Component component) {
            fKey = key;
            fText = text;
            fIcon = icon;
            fComponent = component;
        }

        public void setComponent(Component component) {
            fComponent = component;
        }

        public String getKey() {
            return fKey;
        }

        public String getText() {
            return fText;
        }

        public Icon getIcon() {
            return fIcon;
        }

        public Component getComponent() {
            return fComponent;
        }
    }

}
