/*
 * Shows hover popups over a text editor. Mouse movement, document edits and context changes turn a
 * point into a document offset, ask every registered view factory for an information location at
 * that offset, and pick the first location in interval-tree order. That candidate is kept as a
 * pending trigger while a one-shot Swing timer runs, and then becomes the single current popup
 * whose container is placed just below the character. While a popup is shown, an inner handler
 * listens to toolkit-wide mouse and focus events and to window activation, and passes them to the
 * close strategy, which may wait out a grace period. A static reference to the last controller
 * that showed a popup lets closeCurrentPopups close it from anywhere.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.LocationResolver;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.PopupContainer;
import com.mathworks.toolbox.coder.nide.PopupContainerFactory;
import com.mathworks.toolbox.coder.nide.PopupController;
import com.mathworks.toolbox.coder.nide.PopupView;
import com.mathworks.toolbox.coder.nide.PopupViewFactory;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.IntervalTree;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.Converter;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages a popup text view / editor interaction.
 */
public class DefaultPopupController implements PopupController {
    /**
     * Delay in milliseconds, handed to the Swing timer through getShowDelay, between hovering over
     * a new location and showing its popup.
     */
    private static final int DEFAULT_SHOW_DELAY = 500;

    /**
     * Shared by all instances: set each time a popup is shown and cleared by closeCurrentPopups,
     * so a second static close does nothing until another popup appears.
     */
    private static PopupController sLastActiveController;
    /**
     * Volatile so a value written on one thread is seen when showPopupNow reads it; when true, the
     * close handler is never enabled and popups stay open until closed explicitly.
     */
    private static volatile boolean sDisableAutoClose;

    /**
     * Receives the mouse, focus and window-activation events collected by the close handler and
     * decides whether the current popup closes; it also supplies the refocus grace period.
     */
    private final PopupCloseStrategy fCloseStrategy;
    /**
     * Asked in list order for content at a hovered offset; setPopupViewFactories replaces the
     * contents instead of the list object.
     */
    private final List<PopupViewFactory> fViewFactories;

    /**
     * Its proxy forwards popupShown, popupHidden and popupAvailabilityChanged to every observer
     * added through addPopupObserver.
     */
    private final ProxyEventDispatcher<PopupObserver> fPopupObserver;
    private final HierarchyListener fHierarchyListener;

    /**
     * One adapter serves as both the mouse and the mouse-motion listener of the editor, so
     * entering and moving both re-evaluate the popup.
     */
    private final MouseAdapter fMouseListener;
    /**
     * Created once and reused: enabled each time a popup is shown and disabled before that popup's
     * container closes.
     */
    private final CloseEventHandler fCloseEventHandler;
    private final DocumentListener fDocumentListener;
    private PopupContainerFactory fContainerFactory;

    /**
     * The editor whose listeners and client property this controller owns; changed only through
     * setEditorComponent.
     */
    private JTextComponent fEditor;
    /**
     * Same object as the editor when it is a SyntaxTextPane, otherwise null; offset and point
     * conversions prefer its API when present.
     */
    private SyntaxTextPane fTextPane;
    /**
     * Nearest Frame holding the editor, used as the popup owner and for activation checks; null
     * while the editor has no window.
     */
    private Frame fWindow;

    /**
     * The popup currently on screen, or null; fPopupTrigger is the candidate waiting for the
     * timer, and fTimer the pending delayed show.
     */
    private PopupImpl fCurrentPopup;
    private PopupTrigger fPopupTrigger;
    private Timer fTimer;

    private NideSourceArtifact fArtifact;
    private LocationResolver fLocationResolver;

    private boolean fEnabled;
    private boolean fCloseOnDocChange;
    private boolean fPopupsFollowMouse;
    private int fShowDelay;
    /**
     * When non-null, replaces the mouse location for hit-testing, makes shouldShowPopup return
     * true and makes the close handler ignore mouse events.
     */
    private Point fForcedPoint;

    public DefaultPopupController() {
        this(new DefaultPopupCloseStrategy());
    }

    /**
     * Listener objects are created once here so setEditorComponent can remove exactly the
     * instances it added earlier.
     */
    public DefaultPopupController(final PopupCloseStrategy closeStrategy) {
        fCloseStrategy = closeStrategy;
        fViewFactories = new LinkedList<PopupViewFactory>();
        fPopupObserver = new ProxyEventDispatcher<PopupObserver>(PopupObserver.class);
        fHierarchyListener = createWindowHierarchyListener();
        fMouseListener = createMouseListener();
        fCloseEventHandler = new CloseEventHandler();
        fEnabled = true;
        // Insertions and removals can move text under the popup, so both either close it or
        // reposition it; attribute-only changes are ignored.
        fDocumentListener = new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                onDocumentChanged();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                onDocumentChanged();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                // Not used
            }
        };

        // Defaults: half-second delay and closing on every edit; popups do not follow the mouse
        // unless setPopupsFollowMouse is called.
        setShowDelay(DEFAULT_SHOW_DELAY);
        setCloseOnDocumentChange(true);
    }

    /**
     * @param disableAutoClose If true, popups are not closed automatically.
     */
    public static void setDisableAutoClose(final boolean disableAutoClose) {
        sDisableAutoClose = disableAutoClose;
    }

    /**
     * Closes popups launched from the currently active popup controller.
     */
    public static void closeCurrentPopups() {
        // Closing touches Swing components, so the work is moved onto the event dispatch thread;
        // the reference is cleared afterward.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (sLastActiveController != null) {
                    sLastActiveController.closeAll();
                    sLastActiveController = null;
                }
            }
        });
    }

    /**
     * With closing on edit turned off, the popup is moved to its stored anchor offset so it keeps
     * up with the text.
     */
    private void onDocumentChanged() {
        if (fCloseOnDocChange) {
            closeAll();
        } else if (fCurrentPopup != null) {
            fCurrentPopup.reshow();
        }
    }

    public int getShowDelay() {
        return fShowDelay;
    }

    public void setShowDelay(final int showDelay) {
        fShowDelay = showDelay;
    }

    public void setCloseOnDocumentChange(final boolean closeOnDocChange) {
        fCloseOnDocChange = closeOnDocChange;
    }

    @Override
    public void setEditorComponent(final JTextComponent editor) {
        // Closes first so no popup or pending timer stays tied to the previous editor.
        closeAll();

        if (fEditor != null) {
            fEditor.removeHierarchyListener(fHierarchyListener);
            fEditor.removeMouseListener(fMouseListener);
            fEditor.removeMouseMotionListener(fMouseListener);
            fEditor.getDocument().removeDocumentListener(fDocumentListener);

            // The client property lets other code reach this controller from the editor; it is
            // cleared when the editor is detached.
            fEditor.putClientProperty("coder-popup-controller", null);
        }

        fEditor = editor;
        fTextPane = null;

        if (fEditor != null) {
            fEditor.addMouseListener(fMouseListener);
            fEditor.addMouseMotionListener(fMouseListener);
            fEditor.addHierarchyListener(fHierarchyListener);
            fEditor.getDocument().addDocumentListener(fDocumentListener);

            // Passing null makes windowChanged look up the editor's window ancestor itself.
            windowChanged(null);

            if (fEditor instanceof SyntaxTextPane) {
                fTextPane = (SyntaxTextPane) fEditor;
            }

            fEditor.putClientProperty("coder-popup-controller", this);
        }
    }

    @Override
    public void setContext(final NideSourceArtifact artifact,
                           final LocationResolver locationResolver) {
        // A different artifact closes popups because their content belongs to the old one; the
        // same artifact keeps the popup, and updatePopup then re-checks what is under the pointer.
        if (Utilities.areValuesDifferent(fArtifact, artifact)) {
            closeAll();
        }

        fArtifact = artifact;
        fLocationResolver = locationResolver;

        updatePopup();
    }

    @Override
    public void setPopupViewFactories(final List<PopupViewFactory> viewFactories) {
        // The entries are copied into this controller's own list, so later changes to the caller's
        // list have no effect.
        fViewFactories.clear();
        fViewFactories.addAll(viewFactories);
    }

    @Override
    public void setPopupContainerFactory(final PopupContainerFactory containerFactory) {
        fContainerFactory = containerFactory;
    }

    /**
     * Disabling closes at once; while disabled, updatePopup returns before it starts any timer or
     * popup.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        fEnabled = enabled;
        if (!enabled) {
            closeAll();
        }
    }

    /**
     * Passing immediate as true skips the timer and shows the popup for that offset right away.
     */
    @Override
    public void show(final int position, final boolean immediate, final boolean scroll) {
        updatePopup(position, immediate);
    }

    /**
     * Closes, disables and then detaches every listener from the editor and its document.
     */
    @Override
    public void dispose() {
        closeAll();
        setEnabled(false);
        setEditorComponent(null);
    }

    @Override
    public void closeAll() {
        doCloseAll(false, true);
    }

    /**
     * respectReject lets a view that rejects immediate close stay open; stopTimer also cancels the
     * pending trigger. closeAll passes (false, true), while showPopupNow and PopupImpl.close pass
     * (false, false) so the pending trigger survives for the popup about to be built.
     */
    private void doCloseAll(final boolean respectReject,
                            final boolean stopTimer) {
        if (stopTimer && fTimer != null) {
            fTimer.stop();
            fTimer = null;
            fPopupTrigger = null;
        }

        if (fCurrentPopup != null && !(respectReject && fCurrentPopup.getPopupView().isRejectImmediateClose())) {
            executePopupClose(fCurrentPopup);
            fCurrentPopup = null;
        }
    }

    /**
     * The processed flag makes closing idempotent, so popupHidden fires at most once per popup.
     */
    private void executePopupClose(final PopupImpl p) {
        if (p.isCloseProcessed()) {
            return;
        }

        // The handler is disabled before the current popup is cleared because disable reads
        // fCurrentPopup's container to remove its window listener.
        fCloseEventHandler.disable();
        p.getPopupContainer().close();
        p.setCloseProcessed(true);
        fPopupObserver.getProxyDispatcher().popupHidden(p);
    }

    @Override
    public void addPopupObserver(final PopupObserver popupObserver) {
        fPopupObserver.addObserver(popupObserver);
    }

    @Override
    public void removePopupObserver(final PopupObserver popupObserver) {
        fPopupObserver.removeObserver(popupObserver);
    }

    /**
     * Sets or clears the test point and re-evaluates at once, so the popup for that point is
     * scheduled without moving the real mouse.
     */
    @Override
    public void forceHoverPointForTesting(@Nullable final Point forcedPoint) {
        fForcedPoint = forcedPoint;
        updatePopup();
    }

    public boolean isPopupsFollowMouse() {
        return fPopupsFollowMouse;
    }

    public void setPopupsFollowMouse(final boolean popupsFollowMouse) {
        fPopupsFollowMouse = popupsFollowMouse;
    }

    /**
     * Returns -1 when the point maps to no offset or no editor is attached; callers treat any
     * negative offset as nothing under the point.
     */
    private int pointToPosition(final Point point) {
        if (fTextPane != null) {
            try {
                return fTextPane.getPosFromPoint(point);
            } catch (BadLocationException e) {
                return -1;
            }
        }

        if (fEditor != null) {
            return fEditor.viewToModel(point);
        }

        return -1;
    }

    /**
     * Returns a point just below the character, centered between it and the next one when they are
     * on the same row. Example: the character at x 100 and the next at x 108 give x 104, and y is
     * pushed down by one line height; when the next character starts a new row its x is smaller,
     * so x stays at the left edge.
     */
    private Point positionToPoint(final int pos) {
        try {
            if (fTextPane != null) {
                final Point point = fTextPane.getPointFromPos(pos);
                int x = point.x;
                if (pos + 1 < fTextPane.getLength()) {
                    final Point nextPos = fTextPane.getPointFromPos(pos + 1);
                    if (nextPos != null && nextPos.x > point.x) {
                        x = point.x + (nextPos.x - point.x) / 2;
                    }
                }
                point.setLocation(x, point.y + fTextPane.getLineHeight());
                return point;
            }

            if (fEditor != null) {
                final Rectangle rect = fEditor.modelToView(pos);
                if (rect == null) {
                    return null;
                }

                // For other editors: horizontal center and bottom edge of the character's
                // rectangle.
                return new Point((int) rect.getCenterX(), (int) rect.getMaxY());
            }
        } catch (BadLocationException e) {
            // Ignore
        }

        return null;
    }

    private void onPopupContainerClosed(final PopupImpl p) {
        if (Utilities.areValuesDifferent(fCurrentPopup, p)) {
            return;
        }

        if (p.isCloseProcessed()) {
            return;
        }

        p.setCloseProcessed(true);
        fCurrentPopup = null;
        updatePopup();
    }

    /**
     * Recomputes only when no frame is known or a different window is given; a window that is not
     * itself a Frame, such as a dialog, is replaced by its nearest Frame ancestor.
     */
    private void windowChanged(final Window wind) {
        if (fWindow == null || Utilities.areValuesDifferent(fWindow, wind)) {
            Window window = wind;
            if (window == null && fEditor != null) {
                window = SwingUtilities.getWindowAncestor(fEditor);
            }

            if (window instanceof Frame) {
                fWindow = (Frame) window;
            } else if (window != null) {
                fWindow = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, window);
            } else {
                fWindow = null;
            }
        }
    }

    /**
     * Re-evaluates at the current pointer location, converted from screen to editor coordinates;
     * it only needs the editor to be showing, and the pointer need not lie inside it.
     */
    private void updatePopup() {
        final Point mousePtScreen = MouseInfo.getPointerInfo().getLocation(); //In screen coordinates
        final boolean mouseOverEditor = mousePtScreen != null &&
                fEditor != null &&
                fEditor.isShowing();

        if (mouseOverEditor) {
            final Point mousePtEditor = SwingUtilities.convertPoint(null,
                    mousePtScreen, fEditor);
            updatePopup(mousePtEditor);
        }
    }

    private void updatePopup(final MouseEvent event) {
        updatePopup(event.getPoint());
    }

    private void updatePopup(final Point point) {
        // A forced test point takes precedence over the actual mouse point.
        updatePopup(pointToPosition(fForcedPoint != null ? fForcedPoint : point), false);
    }

    /**
     * Central step: finds the location under the offset and either keeps, moves, replaces or
     * schedules the pending trigger, showing immediately or after the delay.
     */
    private void updatePopup(final int pos, final boolean immediate) {
        if (!fEnabled || fContainerFactory == null) {
            return;
        }

        assert fEditor != null && fContainerFactory != null;
        // A negative offset (no text under the point) or no artifact leaves the popup state
        // untouched.
        if (pos < 0 || fArtifact == null) {
            return;
        }

        final Pair<List<PopupViewFactory>, List<MappedInfoLocation<?>>> applicable =
                getApplicableViewFactories(pos);
        // Observers receive the whole sorted location list on every evaluation, including an empty
        // list when nothing applies at this offset.
        fPopupObserver.getProxyDispatcher().popupAvailabilityChanged(pos, applicable.getSecond());

        // Nothing applies here: the pending show is cancelled, but a popup already on screen stays
        // open.
        if (applicable.getFirst().isEmpty()) {
            if (fTimer != null) {
                fTimer.stop();
                fTimer = null;
            }
            fPopupTrigger = null;
            return;
        }

        // The factory whose location comes first in the order returned by the interval tree
        // decides which popup is shown.
        final PopupViewFactory factory = applicable.getFirst().iterator().next();
        // The factory is asked again; the returned location is the identity used to compare
        // triggers.
        final MappedInfoLocation<?> trigger = factory.getContentForLocation(fArtifact, pos);
        assert trigger != null;

        if (fPopupTrigger != null) {
            // Same location as the pending trigger: the timer keeps running and only the offset
            // moves, so small moves inside one location do not restart the delay.
            if (fPopupTrigger.getTrigger().equals(trigger)) {
                if (fPopupTrigger.getPosition() != pos) {
                    fPopupTrigger.setPosition(pos);
                }
                return;
            } else {
                // A different location: its predecessor's timer is stopped so that only one show
                // can ever be pending.
                if (fTimer != null) {
                    fTimer.stop();
                    fTimer = null;
                }
            }
        }

        assert fTimer == null;

        fPopupTrigger = new PopupTrigger(factory, trigger, pos);

        // Trigger equality compares only locations, so this matches when the hovered location
        // already has a visible popup. It is then either moved to the new offset or the candidate
        // is dropped, and no second popup is created.
        if (fCurrentPopup != null && fCurrentPopup.getTrigger().equals(fPopupTrigger)) {
            if (isPopupsFollowMouse()) {
                positionAndShow(fCurrentPopup, pos);
            } else {
                fPopupTrigger = null;
            }
            return;
        }

        if (immediate) {
            showPopupNow();
        } else {
            // One-shot callback. fTimer is cleared first so showPopupNow's precondition holds; if
            // the window or pointer no longer qualifies, observers are told nothing is available
            // at the pending offset.
            fTimer = new Timer(getShowDelay(), new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    fTimer = null;
                    if (shouldShowPopup()) {
                        showPopupNow();
                    } else {
                        fPopupObserver.getProxyDispatcher().popupAvailabilityChanged(
                                fPopupTrigger.getPosition(), Collections.<MappedInfoLocation<?>>emptyList());
                        fPopupTrigger = null;
                    }
                }
            });
            fTimer.setRepeats(false);
            fTimer.start();
        }
    }

    /**
     * False without an editor or frame, or when the frame is inactive and an existing popup's
     * window is inactive too; otherwise the pointer must lie in the editor's visible rectangle.
     */
    private boolean shouldShowPopup() {
        if (fForcedPoint != null) {
            return true;
        }
        if (fEditor == null || fWindow == null ||
                (!fWindow.isActive() && fCurrentPopup != null && !fCurrentPopup.getPopupContainer().getComponent().isActive())) {
            return false;
        }

        final Rectangle visibleRect = fEditor.getVisibleRect();
        if (fForcedPoint != null) {
            return visibleRect.contains(fForcedPoint);
        }

        final Point mouseLoc = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(mouseLoc, fEditor);
        return visibleRect.contains(mouseLoc);
    }

    /**
     * Builds and shows the popup for the pending trigger. The earlier popup is closed without
     * touching the timer or the trigger, which is still needed here.
     */
    private void showPopupNow() {
        assert fArtifact != null && fTimer == null;
        doCloseAll(false, false);
        assert fPopupTrigger != null;

        // The container's close callback is created before the PopupImpl exists, because the view
        // needs the container; the one-element array lets that callback reach the popup later.
        final PopupImpl[] popupRef = new PopupImpl[1];
        final PopupContainer container = fContainerFactory.createPopupContainer(new Runnable() {
            @Override
            public void run() {
                if (popupRef[0] != null) {
                    popupRef[0].close();
                }
            }
        }, fEditor, fWindow);
        final PopupView view = fPopupTrigger.createView(container);

        fCurrentPopup = new PopupImpl(view, fPopupTrigger);
        popupRef[0] = fCurrentPopup;
        sLastActiveController = this;

        fCurrentPopup.setPopupContainer(container);
        container.setPopupView(view);

        positionAndShow(fCurrentPopup, fPopupTrigger.getPosition());
        // The close handler is enabled only after the container is shown and set as current, since
        // enable attaches listeners to that container's window and expects fWindow to be set.
        if (!sDisableAutoClose) {
            fCloseEventHandler.enable();
        }

        // The trigger is consumed; a later hover over the same location then matches fCurrentPopup
        // in updatePopup.
        fPopupTrigger = null;
    }

    /**
     * Anchored views ignore the mouse offset and use interval start plus anchor. Example: an
     * interval starting at 40 with length 10 and anchor 3 gives 43; an anchor of 0 or less keeps
     * the requested offset; an offset outside the document falls back to the midpoint, 40 + 5 =
     * 45.
     */
    private void positionAndShow(final PopupImpl popup, final int requestedPosition) {
        final PopupView popupView = popup.getPopupView();
        int position = requestedPosition;

        if (popupView.isBoundToAnchor()) {
            final int anchor = popupView.getAnchorWithinInterval();
            if (anchor > 0) {
                position = popupView.getInfoLocation().getCurrentInterval().getStart() + anchor;
            }
            if (position < 0 || position >= fEditor.getDocument().getLength()) {
                final Interval interval = popupView.getInfoLocation().getCurrentInterval();
                position = interval.getStart() + interval.getLength() / 2;
            }
        }

        final Point point = positionToPoint(position);
        // No usable point, such as an offset outside the view, leaves the popup where it is and
        // sends no notification.
        if (point == null) {
            return;
        }
        point.setLocation(point.x, point.y + 3);

        assert point != null;
        // The container receives screen coordinates, so the editor-relative point is converted
        // just before showing.
        SwingUtilities.convertPointToScreen(point, fEditor);
        popup.showAtAnchorPosition(position, point);
    }

    /**
     * Returns two parallel lists: the locations at the offset in interval-tree order, and for each
     * the factory that produced it.
     */
    @NotNull
    private Pair<List<PopupViewFactory>, List<MappedInfoLocation<?>>> getApplicableViewFactories(
            final int pos) {
        final Map<MappedInfoLocation<?>,PopupViewFactory> candidates =
                new HashMap<MappedInfoLocation<?>, PopupViewFactory>();
        for (final PopupViewFactory viewFactory : fViewFactories) {
            final MappedInfoLocation<?> location =
                    viewFactory.getContentForLocation(fArtifact, pos);
            if (location != null) {
                // Equal locations from several factories share one key, so the factory later in
                // the list wins.
                candidates.put(location, viewFactory);
            }
        }

        final IntervalTree<MappedInfoLocation<?>> tree = new IntervalTree<MappedInfoLocation<?>>(
                candidates.keySet(),
                new Converter<MappedInfoLocation<?>, Interval>() {
                    @Override
                    public Interval convert(final MappedInfoLocation<?> loc) {
                        final Interval currInterval = loc.getCurrentInterval();
                        // Locations with no current interval get an interval of (-1, -1) so they
                        // can still be placed in the tree.
                        return (currInterval != null) ? currInterval : new Interval(-1, -1);
                    }
                });

        final List<MappedInfoLocation<?>> sortedLocations = tree.getSortedLocations(pos);
        final List<PopupViewFactory> viewFactoryList = new LinkedList<PopupViewFactory>();
        for (final MappedInfoLocation<?> location : sortedLocations) {
            viewFactoryList.add(candidates.get(location));
        }

        return new Pair<List<PopupViewFactory>, List<MappedInfoLocation<?>>>(viewFactoryList, sortedLocations);
    }

    private static final Comparator<PopupViewFactory> VIEW_FACTORY_COMPARATOR =
            new Comparator<PopupViewFactory>() {
                @Override
                public int compare(final PopupViewFactory o1,
                                   final PopupViewFactory o2) {
                    final Integer prio1 = o1.getViewPriority();
                    return prio1.compareTo(o2.getViewPriority());
                }
            };

    private FocusListener createFocusListener() {
        return new FocusListener() {
            @Override
            public void focusLost(final FocusEvent focusEvent) {
                closeAll();
            }

            @Override
            public void focusGained(final FocusEvent focusEvent) {
                updatePopup();
            }
        };
    }

    private HierarchyListener createWindowHierarchyListener() {
        return new HierarchyListener() {
            @Override
            public void hierarchyChanged(final HierarchyEvent e) {
                windowChanged(SwingUtilities.getWindowAncestor(e.getComponent()));
            }
        };
    }

    private MouseAdapter createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent event) {
                updatePopup(event);
            }

            @Override
            public void mouseMoved(final MouseEvent event) {
                updatePopup(event);
            }

            @Override
            public void mouseExited(final MouseEvent event) {
                // Not used
            }
        };
    }

    /**
     * Handle for a shown popup, passed to observers and to the close strategy; it records the
     * offset and screen point where it was last shown.
     */
    private class PopupImpl implements Popup {
        private final PopupView fPopupView;
        private final PopupTrigger fTrigger;
        private PopupContainer fPopupContainer;
        private Point fAnchorPoint;
        private int fAnchorPosition;
        private boolean fCloseProcessed;
        private boolean fShowing;

        PopupImpl(final PopupView view, final PopupTrigger trigger) {
            fPopupView = view;
            fTrigger = trigger;
            fAnchorPosition = -1;
        }

        @Override
        public void close() {
            // Only the current popup closes; a stale handle from an earlier popup does nothing.
            if (equals(fCurrentPopup)) {
                DefaultPopupController.this.doCloseAll(false, false);
            }
        }

        @Override
        public MappedInfoLocation<?> getMappedInfoLocation() {
            return fTrigger.getTrigger();
        }

        @Override
        public PopupView getPopupView() {
            return fPopupView;
        }

        /**
         * The offset the popup was last shown at, or -1 before its first show.
         */
        @Override
        public int getPosition() {
            return fAnchorPosition;
        }

        @Override
        public JTextComponent getHostComponent() {
            return fEditor;
        }

        @Override
        public boolean isShowing() {
            return fShowing;
        }

        private PopupTrigger getTrigger() {
            return fTrigger;
        }

        private void setCloseProcessed(final boolean closeProcessed) {
            fCloseProcessed = closeProcessed;
        }

        private boolean isCloseProcessed() {
            return fCloseProcessed;
        }

        /**
         * Shows again at the stored offset; for anchored views positionAndShow recomputes the
         * offset from the location's current interval, which may have moved with edits.
         */
        private void reshow() {
            positionAndShow(this, fAnchorPosition);
        }

        /**
         * popupShown is sent only on the first show, so repositioning a visible popup does not
         * notify observers again.
         */
        private void showAtAnchorPosition(final int position, final Point p) {
            final boolean alreadyShowing = fShowing;

            fPopupContainer.show(p);

            fAnchorPosition = position;
            fAnchorPoint = p;
            fShowing = true;
            if (!alreadyShowing) {
                fPopupObserver.getProxyDispatcher().popupShown(this);
            }
        }

        private void setPopupContainer(final PopupContainer container) {
            fPopupContainer = container;
        }

        private int getAnchorPosition() {
            return fAnchorPosition;
        }

        private PopupContainer getPopupContainer() {
            return fPopupContainer;
        }
    }

    /**
     * Pending popup candidate: factory, location and latest offset. Equality and hash use only the
     * location, so moving the offset keeps its identity, which updatePopup relies on.
     */
    private class PopupTrigger {
        private final PopupViewFactory fViewFactory;
        private final MappedInfoLocation<?> fTrigger;
        private int fPosition;

        PopupTrigger(final PopupViewFactory viewFactory,
                     final MappedInfoLocation<?> trigger,
                     final int position) {
            fViewFactory = viewFactory;
            fTrigger = trigger;
            fPosition = position;
        }

        PopupView createView(final PopupContainer container) {
            // Uses the latest offset, which setPosition may have changed while the timer was
            // running.
            return fViewFactory.createPopupView(fArtifact, fPosition, container);
        }

        MappedInfoLocation<?> getTrigger() {
            return fTrigger;
        }

        void setPosition(final int pos) {
            fPosition = pos;
        }

        int getPosition() {
            return fPosition;
        }

        @Override
        public boolean equals(final Object o) {
            return (o instanceof PopupTrigger) &&
                    !Utilities.areValuesDifferent(fTrigger, ((PopupTrigger) o).getTrigger());
        }

        @Override
        public int hashCode() {
            return fTrigger.hashCode();
        }
    }

    /**
     * While enabled, listens to toolkit-wide focus, mouse and mouse-motion events, to activation
     * of the owner frame and popup window, and to each combo box inside the popup, and forwards
     * them to the close strategy.
     */
    private class CloseEventHandler extends WindowAdapter
            implements AWTEventListener, PopupMenuListener {
        private final Collection<JComboBox<?>> fComboBoxes = new LinkedList<JComboBox<?>>();
        private Timer fRefocusTimer;
        private Window fParent;
        private Window fChildWindow;
        private boolean fEnabled;

        CloseEventHandler() {
        }

        /**
         * Starts listening to events; called when a new popup has been shown.
         */
        void enable() {
            // Repeated calls do nothing, so listeners are never registered twice.
            if (fEnabled) {
                return;
            }

            assert fWindow != null;
            // The owner is kept in fParent so disable removes the listener from the same window
            // even if fWindow changes meanwhile.
            fParent = fWindow;
            fEnabled = true;
            // The mask constants are distinct single bits, so adding them equals OR-ing them.
            Toolkit.getDefaultToolkit().addAWTEventListener(this,
                    AWTEvent.FOCUS_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK);
            fParent.addWindowListener(this);
            fCurrentPopup.getPopupContainer().getComponent().addWindowListener(this);

            // Each combo box in the popup is tracked so its dropdown, which opens in its own
            // window, can be handled and unregistered later.
            DefaultPopupController.runOnComponentType(fCurrentPopup.getPopupContainer().getComponent(),
                    JComboBox.class,
                    new ParameterRunnable<JComboBox>() {
                        @Override
                        public void run(final JComboBox comboBox) {
                            fComboBoxes.add(comboBox);
                            comboBox.addPopupMenuListener(CloseEventHandler.this);
                        }
                    });
        }

        /**
         * Stop listening to events.
         */
        void disable() {
            // Calling it when already disabled does nothing, which executePopupClose relies on for
            // every close.
            if (!fEnabled) {
                return;
            }

            assert fParent != null;
            fEnabled = false;

            // A pending refocus decision is dropped so it cannot fire for a popup that is already
            // closing.
            stopRefocusTimer();
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            fParent.removeWindowListener(this);
            fCurrentPopup.getPopupContainer().getComponent().removeWindowListener(this);

            for (final JComboBox comboBox : fComboBoxes) {
                comboBox.removePopupMenuListener(this);
            }
            fComboBoxes.clear();
        }

        @Override
        public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
            fChildWindow = fParent;
        }

        @Override
        public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
            // When the dropdown closes, focus goes back to the popup container on a later event so
            // it runs after the menu finishes hiding.
            fChildWindow = null;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fCurrentPopup.getPopupContainer().getComponent().requestFocusInWindow();
                }
            });
        }

        @Override
        public void popupMenuCanceled(final PopupMenuEvent e) {
            // Not used
        }

        /**
         * The popup counts as active when its own window, or the recorded child window, is active.
         */
        private boolean isPopupContainerActive() {
            return fCurrentPopup.getPopupContainer().getComponent().isActive() ||
                    (fChildWindow != null && fChildWindow.isActive());
        }

        @Override
        public void windowDeactivated(final WindowEvent e) {
            processWindowEvent(e);
        }

        @Override
        public void windowActivated(final WindowEvent e) {
            processWindowEvent(e);
        }

        private void processWindowEvent(final WindowEvent e) {
            // Activation events may still arrive after the current popup is cleared, so they are
            // ignored then.
            if (fCurrentPopup == null) {
                return;
            }

            final boolean popupContainerActive = isPopupContainerActive();
            final boolean ownerActive = fParent.isActive();
            // With neither popup nor owner active, the decision waits for the grace period and
            // popup activity is read again when the timer fires; owner activity keeps its value
            // from the event.
            if (!popupContainerActive && !ownerActive) {
                startRefocusTimer(new Runnable() {
                    @Override
                    public void run() {
                        fCloseStrategy.popupWindowActivationChanged(fCurrentPopup, e,
                                isPopupContainerActive(), ownerActive);
                    }
                });
            } else {
                fCloseStrategy.popupWindowActivationChanged(fCurrentPopup, e,
                        popupContainerActive, ownerActive);
            }
        }

        @Override
        public void eventDispatched(final AWTEvent event) {
            assert event instanceof MouseEvent ||
                    event instanceof FocusEvent;

            // Only events from components inside the owner frame or the popup window are handled.
            if (!isRelevantEvent(event)) {
                return;
            }

            if (event instanceof MouseEvent) {
                processMouseEvent((MouseEvent) event);
            } else {
                processFocusEvent((FocusEvent) event);
            }
        }

        private void processMouseEvent(final MouseEvent event) {
            // With a forced test point, real mouse movement must not affect the popup.
            if (fForcedPoint != null) {
                return;
            }

            // Only enter, exit and move are forwarded; presses, releases and drags are ignored.
            if (event.getID() != MouseEvent.MOUSE_ENTERED &&
                    event.getID() != MouseEvent.MOUSE_EXITED &&
                    event.getID() != MouseEvent.MOUSE_MOVED) {
                return;
            }

            final Point popupPt = SwingUtilities.convertPoint(
                    event.getComponent(), event.getPoint(), fCurrentPopup.getPopupContainer().getComponent());
            final boolean insidePopup = fCurrentPopup.getPopupContainer().contains(popupPt);
            // A mouse over the popup cancels any pending deferred close.
            if (insidePopup) {
                stopRefocusTimer();
            }

            // The close strategy receives the point in editor coordinates, whatever component
            // produced the event.
            final Point editorPt = SwingUtilities.convertPoint(
                    event.getComponent(), event.getPoint(), fEditor);
            fCloseStrategy.mousePositionChanged(fCurrentPopup, event, editorPt, fEditor, insidePopup);
        }

        /**
         * Focus moving into the popup, or leaving one of its components, cancels any deferred
         * close. Otherwise the strategy is told after the grace period, and only if focus is not
         * then inside the popup.
         */
        private void processFocusEvent(final FocusEvent e) {
            final boolean focusGainedNow = SwingUtilities.isDescendingFrom(
                    e.getComponent(), fCurrentPopup.getPopupContainer().getComponent());
            final boolean focusCameFrom = e.getOppositeComponent() != null &&
                    SwingUtilities.isDescendingFrom(
                            e.getOppositeComponent(), fCurrentPopup.getPopupContainer().getComponent());

            //Focus turning to the popup - revert the close sequence
            if ((e.getID() == FocusEvent.FOCUS_GAINED && focusGainedNow) ||
                    // ...or focus lost to a component of the popup - revert the close sequence
                    (e.getID() == FocusEvent.FOCUS_LOST && focusCameFrom)) {
                stopRefocusTimer();
                fCloseStrategy.popupFocusChanged(fCurrentPopup, e, true, fEditor.hasFocus());
            } else {
                startRefocusTimer(new Runnable() {
                    @Override
                    public void run() {
                        final Component focusComp = KeyboardFocusManager.
                                getCurrentKeyboardFocusManager().getFocusOwner();
                        if (focusComp == null ||
                                !SwingUtilities.isDescendingFrom(focusComp,
                                        fCurrentPopup.getPopupContainer().getComponent())) {
                            fCloseStrategy.popupFocusChanged(fCurrentPopup, e, false, fEditor.hasFocus());
                        }
                    }
                });
            }
        }

        /**
         * True only for events whose source lies in the owner frame or in the popup's own window.
         */
        private boolean isRelevantEvent(final AWTEvent event) {
            assert event.getSource() instanceof Component;
            final Window window = SwingUtilities.getWindowAncestor((Component) event.getSource());
            return (window != null) &&
                    (window.equals(fParent)
                            || window.equals(fCurrentPopup.getPopupContainer().getComponent()));
        }

        private void stopRefocusTimer() {
            if (fRefocusTimer != null) {
                fRefocusTimer.stop();
                fRefocusTimer = null;
            }
        }

        /**
         * Any earlier timer is replaced; a grace period of zero or less runs the continuation at
         * once, on the calling thread.
         */
        private void startRefocusTimer(@NotNull final Runnable continuation) {
            stopRefocusTimer();
            if (fCloseStrategy.getRefocusGracePeriod() > 0) {
                fRefocusTimer = new Timer(fCloseStrategy.getRefocusGracePeriod(),
                        new ActionListener() {
                            @Override
                            public void actionPerformed(final ActionEvent e) {
                                continuation.run();
                            }
                        });
                fRefocusTimer.setRepeats(false);
                fRefocusTimer.start();
            } else {
                continuation.run();
            }
        }
    }

    private static <T extends Component> void runOnComponentType(final Component root,
                                                                 final Class<T> compType,
                                                                 final ParameterRunnable<T> toRun) {
        // A null result from the search is treated as no matching components.
        final Collection<T> comps = TreeUtils.findComponents(root, compType);
        if (comps != null) {
            for (final T comp : comps) {
                toRun.run(comp);
            }
        }
    }
}
