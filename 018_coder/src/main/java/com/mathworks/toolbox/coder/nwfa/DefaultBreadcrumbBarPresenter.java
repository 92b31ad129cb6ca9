/*
 * Shows a row of breadcrumb widgets on a stage panel wrapped in a mouse-tracking JLayer, so the
 * bar expands once the pointer rests over it and collapses a while after it leaves, unless pinned.
 * init builds a fresh ToggleLayout inside an animated layout and one ShapedBreadcrumbWidget per
 * breadcrumb. An applicator observer records whether a layout animation is running in fIdle. Hover
 * changes from widgets are queued per widget in fTasks and run when fMouseTimer fires or a layout
 * request finishes. setWidgetAsMaximized then assigns each widget a display state around the
 * hovered one. init must run before setExpanded or setPinned can act, because fLayout is only
 * created there.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.nwfa.BreadcrumbBar.BreadcrumbBarPresenter;
import com.mathworks.toolbox.coder.nwfa.BreadcrumbBar.BreadcrumbWidget;
import com.mathworks.toolbox.coder.nwfa.BreadcrumbShaper.BreadcrumbShape;
import com.mathworks.toolbox.coder.nwfa.BreadcrumbStyle.StyleContext;
import com.mathworks.toolbox.coder.nwfa.ToggleLayout.AnchorPosition;
import com.mathworks.toolbox.coder.nwfa.ToggleLayout.ToggleConstraints;
import com.mathworks.toolbox.coder.nwfa.layout.Anchor;
import com.mathworks.toolbox.coder.nwfa.layout.AnimatedLayout;
import com.mathworks.toolbox.coder.nwfa.layout.AnimatedLayoutApplicator;
import com.mathworks.toolbox.coder.nwfa.layout.ApplicatorObserver;
import com.mathworks.toolbox.coder.nwfa.layout.ApplicatorObserver.ApplicatorObserverAdapter;
import com.mathworks.toolbox.coder.nwfa.layout.InOutEffect;
import com.mathworks.toolbox.coder.nwfa.layout.LayoutRequest;
import com.mathworks.toolbox.coder.nwfa.layout.LayoutRequest.ChangeType;
import com.mathworks.toolbox.coder.nwfa.layout.StylizedInOutStrategy;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.Converter;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

public class DefaultBreadcrumbBarPresenter implements BreadcrumbBarPresenter {

    /**
     * Milliseconds the pointer must rest over the bar before mouseStopped fires; fMouseTimer uses
     * this plus 100, so 400 ms.
     */
    private static final int MOUSE_STOP_DELAY = 300;
    /**
     * Milliseconds after the pointer leaves the bar before mouseLeft fires and the bar collapses.
     */
    private static final int MOUSE_CLOSE_DELAY = 1300;

    private BreadcrumbShaper fShaper;
    private BreadcrumbStyle fStyle;

    /**
     * Passed to each new ToggleLayout in init as the collapsed and expanded padding.
     */
    private final int fCollasedPadding;
    private final int fExpandedPadding;

    private AnimatedLayout fLayoutWrapper;

    /**
     * Set by setExpanded and cleared when the next layout request finishes; while it is set and
     * the layout is busy, whenIdle keeps queued hover tasks waiting.
     */
    private boolean fExpanding;
    private final ApplicatorObserver fApplicatorObserver;

    private final Timer fMouseTimer;
    private final Animator fAnimator;
    /**
     * At most one pending hover task per widget, because a later put for the same widget replaces
     * the earlier one.
     */
    private final Map<ShapedBreadcrumbWidget, Runnable> fTasks;

    /**
     * Cleared when a layout request begins and reset from the idle flag reported when it finishes;
     * mouse-stop expansion only happens while this is true.
     */
    private boolean fIdle;
    /**
     * True while a layout request is running, then equal to the expanded state once it finishes;
     * widgets read it through isPaintText.
     */
    private boolean fPaintText;
    /**
     * Bar-wide enable flag: it blocks expansion on mouse stop and is ANDed with each widget's own
     * status to decide whether the widget is enabled.
     */
    private boolean fEnabledOverride;

    // The initial anchor position relative to who it's stacked with.
    private final AnchorPosition fLayoutAnchor;

    private ToggleLayout fLayout;

    private final JComponent fStage;
    private final JComponent fComponent;

    /**
     * Cached union of widget bounds, discarded on every layout progress step so it is rebuilt
     * after widgets move.
     */
    private Rectangle fPopulatedBounds;

    /**
     * One-shot action run after the next finished layout request and then cleared.
     */
    private Runnable fRunOnNextIdle;
    private final List<ShapedBreadcrumbWidget> fBreadcrumbWidgets;
    private ParameterRunnable<Boolean> fExpansionCallback;

    private boolean fExpanded;
    private boolean fPinned;
    /**
     * Index of the selected widget, or -1 when none is selected.
     */
    private int fSelectedIndex;

    /**
     * Chevron shaper with 10, default style, left anchor, collapsed padding 1 and expanded padding
     * 8.
     */
    public DefaultBreadcrumbBarPresenter() {
        this(new ChevronBreadcrumbShaper(10), new DefaultBreadcrumbStyle(), AnchorPosition.LEFT, 1, 8);
    }

    public DefaultBreadcrumbBarPresenter(final BreadcrumbShaper shaper,
                                         final BreadcrumbStyle style,
                                         final AnchorPosition layoutAnchor,
                                         final int collapsedPadding,
                                         final int expandedPadding) {
        fLayoutAnchor = layoutAnchor;
        fCollasedPadding = collapsedPadding;
        fExpandedPadding = expandedPadding;

        fBreadcrumbWidgets = new ArrayList<ShapedBreadcrumbWidget>();
        fSelectedIndex = -1;

        fApplicatorObserver = createApplicatorObserver();

        fAnimator = new Animator();
        fTasks = new HashMap<ShapedBreadcrumbWidget, Runnable>();
        fIdle = true;
        fEnabledOverride = true;

        fStage = new JPanel();
        fStage.setOpaque(false);

        // The component handed to callers is the JLayer wrapper, not the stage itself. A mouse
        // stop expands only while enabled, idle and not pinned, and leaving collapses only when
        // not pinned.
        fComponent = new MouseStopSupport(fStage, MOUSE_STOP_DELAY, MOUSE_CLOSE_DELAY) {
            @Override
            void mouseStopped(final Point p) {
                if(fEnabledOverride && fIdle && !fPinned) {
                    setExpanded(true, false);
                }
            }

            @Override
            void mouseLeft(final Point p) {
                if(!fPinned) {
                    setExpanded(false, false);
                }
            }
        }.getWrapper();

        setStyle(style);
        setShaper(shaper);

        // Fires 400 ms after the last hover change, or the last pointer move while it is running,
        // to flush the queued hover tasks.
        fMouseTimer = new Timer(MOUSE_STOP_DELAY + 100, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Stopping comes first because runTasks does nothing while this timer is running.
                fMouseTimer.stop();
                runTasks();
            }
        });
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void init(final List<Breadcrumb> breadcrumbs) {
        // Read before the collapse below so a pinned, open bar can be reopened once the new layout
        // settles.
        final boolean wasExpanded = isExpanded();

        //Always start in collapsed state
        setExpanded(false, false);

        //A pinned bar that was open gets expanded again once the layout is idle
        if(wasExpanded && fPinned) {
            fRunOnNextIdle = new Runnable() {
                @Override
                public void run() {
                    setExpanded(true, false);
                }
            };
        }

        // Each init creates a new layout and animated wrapper, so the observer is attached to the
        // new wrapper at the end.
        fLayout = new ToggleLayout(fLayoutAnchor, fCollasedPadding, fExpandedPadding);
        fLayoutWrapper = AnimatedLayout.create(fLayout, fStage, new AnimatedLayoutApplicator(fAnimator, AnimationTrack.VERY_SLOW_LINEAR)).setCoalesce(true);
        fLayoutWrapper.setInOutStrategy(new StylizedInOutStrategy(InOutEffect.GROW, Anchor.WEST));
        // Old children are removed before the new layout is installed, and old widgets are
        // disposed before the list is rebuilt.
        fStage.removeAll();
        fStage.setLayout(fLayoutWrapper);

        for(final ShapedBreadcrumbWidget w : fBreadcrumbWidgets) {
            w.dispose();
        }
        fBreadcrumbWidgets.clear();
        // Selection is reset because indexes into the new widget list no longer match the old
        // ones.
        fSelectedIndex = -1;

        for(final Breadcrumb b : breadcrumbs) {
            final ShapedBreadcrumbWidget shapedMouse = new ShapedBreadcrumbWidget(b);
            fBreadcrumbWidgets.add(shapedMouse);
            fStage.add(shapedMouse.getComponent(), shapedMouse.getLayoutContext());
        }

        fStage.revalidate();
        fStage.repaint();

        fLayoutWrapper.addApplicatorObserver(fApplicatorObserver);
    }

    /**
     * Observer for the animated layout. It marks the bar busy when a request starts and drops
     * cached bounds on each step. When a request ends it flushes queued hover tasks and refreshes
     * widget text after an expansion. It resets all widgets to minimized after an expand or
     * collapse, reports a completed collapse and runs any pending one-shot action.
     */
    private ApplicatorObserver createApplicatorObserver() {
        return new ApplicatorObserverAdapter() {
            @Override
            public void layoutRequestBegan(final LayoutRequest request) {
                fPaintText = true;
                fIdle = false;
            }

            @Override
            public void layoutProgressed(final Component component,
                                         final ChangeType changeType, final double progress) {
                fPopulatedBounds = null;
            }

            @Override
            public void layoutRequestFinished(final LayoutRequest request,
                                              final boolean aborted, final boolean idle) {
                fIdle = idle;
                // Read before clearing so the reset below still knows this request came from an
                // expand or collapse.
                final boolean expanding = fExpanding;
                fExpanding = false;
                runTasks();

                if(fExpanded) {
                    for(final ShapedBreadcrumbWidget w : fBreadcrumbWidgets) {
                        w.onExpanded();
                    }
                }

                // Passing -1 makes both range bounds -1, so no index satisfies -1 <= i < -1 and
                // every widget becomes MINIMIZED.
                if(expanding) {
                    setWidgetAsMaximized(-1);
                }

                fPaintText = isExpanded();
                fStage.repaint();

                // Only a finished collapse is reported here; an expansion is reported with true
                // when setExpanded starts it.
                if(fExpansionCallback != null && !fExpanded) {
                    fExpansionCallback.run(false);
                }

                if(fRunOnNextIdle != null) {
                    fRunOnNextIdle.run();
                    fRunOnNextIdle = null;
                }
            }
        };
    }

    /**
     * Takes a snapshot of the queued tasks and clears the map before running them, so any task
     * queued during the run waits for the next round.
     */
    private void runTasks() {
        if(fMouseTimer.isRunning()) {
            return;
        }

        final Collection<Runnable> toRun = new LinkedList<Runnable>(fTasks.values());
        fTasks.clear();

        for(final Runnable r : toRun) {
            r.run();
        }
    }

    /**
     * Queues a widget's hover task, replacing any earlier one for that widget. During an expansion
     * animation the timer is stopped, so tasks wait for layoutRequestFinished. Otherwise the timer
     * is started or restarted, so tasks run 400 ms after the latest hover change.
     */
    private void whenIdle(final ShapedBreadcrumbWidget w, final Runnable task) {
        fTasks.put(w, task);

        if(fExpanding && !fIdle) {
            fMouseTimer.stop();
        } else {
            if(fMouseTimer.isRunning()) {
                fMouseTimer.restart();
            } else {
                fMouseTimer.start();
            }
        }
    }

    /**
     * Computed lazily from the current widget bounds and kept until the next layout progress step
     * clears it.
     */
    public Rectangle getPopulatedBounds() {
        if(fPopulatedBounds == null) {
            fPopulatedBounds = new Rectangle();
            for(final ShapedBreadcrumbWidget w : fBreadcrumbWidgets) {
                fPopulatedBounds.add(w.getComponent().getBounds());
            }
        }
        return fPopulatedBounds;
    }

    public void setExpansionCallback(final ParameterRunnable<Boolean> callback) {
        fExpansionCallback = callback;
    }

    public List<BreadcrumbWidget> getBreadcrumbWidgets() {
        // Returns a new list, so callers can change it without touching the presenter's widget
        // list.
        return new LinkedList<BreadcrumbWidget>(fBreadcrumbWidgets);
    }

    /**
     * Deselects the old widget only when the index changes; -1 clears the selection. Any other
     * index must be valid for the widget list, or get throws.
     */
    public void setSelected(final int index, final boolean assumeCurrencyAndRevalidate) {
        if(fSelectedIndex != -1 && fSelectedIndex != index) {
            fBreadcrumbWidgets.get(fSelectedIndex).setSelected(false);
        }

        fSelectedIndex = index;
        if(fSelectedIndex != -1) {
            fBreadcrumbWidgets.get(index).setSelected(true);
        }

        getComponent().revalidate();
        getComponent().repaint();
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it notifies the callback with true
     * before an expansion, switches the layout and marks fExpanding so hover tasks wait for the
     * animation. It then tells each widget component that an expansion started or a collapse
     * happened.
     */
    public void setExpanded(final boolean expanded, final boolean force) {
        if(fExpanded != expanded) {
            if(fExpansionCallback != null && expanded) {
                fExpansionCallback.run(true);
            }
            fExpanded = expanded;
            fExpanding = true;
            fLayout.setExpanded(fExpanded);
            fStage.revalidate();
            fStage.repaint();

            for(final ShapedBreadcrumbWidget w : fBreadcrumbWidgets) {
                w.markExpansionChange(fExpanded);
            }
        }
    }

    /**
     * Stores the bar-wide flag first because each widget's enabled state combines it with the
     * widget's own status.
     */
    public void setEnabled(final boolean enabled){
        fEnabledOverride = enabled;
        for(final ShapedBreadcrumbWidget w : fBreadcrumbWidgets) {
            w.setForcedEnable(fEnabledOverride);
        }
        getComponent().revalidate();
        getComponent().repaint();
    }

    /**
     * Pinning opens a collapsed bar and unpinning closes an open one; repeating the current value
     * does nothing.
     */
    public void setPinned(final boolean pinned){
        if(fPinned != pinned) {
            fPinned = pinned;

            if(fPinned && !isExpanded()) {
                setExpanded(true, false);
            } else if(!fPinned && isExpanded()) {
                setExpanded(false, false);
            }
        }
    }

    public BreadcrumbShaper getShaper() {
        return fShaper;
    }

    public void setShaper(final BreadcrumbShaper shaper) {
        fShaper = shaper;
    }


    public BreadcrumbStyle getStyle() {
        return fStyle;
    }

    public void setStyle(final BreadcrumbStyle style) {
        fStyle = style;
        fStage.revalidate();
        fStage.repaint();
    }

    boolean isExpanded() {
        return fExpanded;
    }

    /**
     * Maximizes one widget, de-emphasizes a window around it from getPriorShowCount before to
     * getPostShowCount after (end exclusive), and minimizes the rest. Example with prior 2, post
     * 3, six widgets and index 4: the window is 2 to min(6, 7) = 6, so widget 4 is MAXIMIZED, 2, 3
     * and 5 are DEEMPHASIZED and 0 and 1 are MINIMIZED.
     */
    private void setWidgetAsMaximized(final int maximumIndex) {
        final int minimumIndex = (maximumIndex >= 0) ? Math.max(0, maximumIndex - getStyle().getPriorShowCount()) : -1;
        final int maximumIndexExclusive = (maximumIndex >= 0) ? Math.min(fBreadcrumbWidgets.size(), maximumIndex + getStyle().getPostShowCount()) : -1;
        for(int i = 0; i < fBreadcrumbWidgets.size(); i++) {
            if(i == maximumIndex) {
                fBreadcrumbWidgets.get(i).setState(BreadcrumbDisplayState.MAXIMIZED);
            } else if(minimumIndex <= i && i < maximumIndexExclusive) {
                fBreadcrumbWidgets.get(i).setState(BreadcrumbDisplayState.DEEMPHASIZED);
            } else {
                fBreadcrumbWidgets.get(i).setState(BreadcrumbDisplayState.MINIMIZED);
            }
        }
    }

    /**
     * Per-breadcrumb widget that owns a shaped component and tracks its display state, hover,
     * selection and status; style, layout and shaper read its state through the context objects it
     * creates.
     */
    class ShapedBreadcrumbWidget implements BreadcrumbWidget {
        private final ShapedBreadcrumbComponent fComponent;

        private final Breadcrumb fBreadcrumb;
        private BreadcrumbStatus fModelStatus;
        private BreadcrumbDisplayState fState;

        private boolean fHasQueued;
        private boolean fMouseover;
        private boolean fSelected;

        private final StyleContext fStyleContext;
        private final MouseListener fMouseListener;
        private final ComponentListener fComponentListener;
        private final ToggleConstraints fLayoutContext;

        ShapedBreadcrumbWidget(final Breadcrumb model) {
            fBreadcrumb = model;

            // Gives the 1-based position and the total count, worked out on each call so the shape
            // follows the current list size.
            final ReturnRunnable<Pair<Integer, Integer>> shapeContext = new ReturnRunnable<Pair<Integer, Integer>>() {
                public Pair<Integer, Integer> run() {
                    return new Pair<Integer, Integer>(fBreadcrumb.getIndex() + 1, fBreadcrumbWidgets.size());
                }
            };

            fStyleContext = createStyleContext();

            // The component asks for its shape from its current bounds, using the presenter's
            // shaper and expanded state at that moment.
            fComponent = new ShapedBreadcrumbComponent(this, new Converter<Rectangle, BreadcrumbShape>() {
                @Override
                public BreadcrumbShape convert(final Rectangle bounds) {
                    return getShaper().getShape(bounds, shapeContext.run(), isExpanded());
                }
            }, fAnimator);

            fLayoutContext = createLayoutContext();

            fMouseListener = createMouseListener();
            fComponent.addMouseListener(fMouseListener);
            // The cast holds because MouseAdapter also implements MouseMotionListener, so one
            // listener receives enter, exit and move events.
            fComponent.addMouseMotionListener((MouseMotionListener) fMouseListener);

            fComponentListener = createComponentListener();
            fComponent.addComponentListener(fComponentListener);

            // Poke the style to pull initial text/icon values.
            setState(BreadcrumbDisplayState.MINIMIZED);
            // Replaces the text chosen by setState with the short title, so the widget starts
            // labelled even though it is minimized.
            fComponent.setText(fBreadcrumb.getShortTitle());
            fComponent.setIcon(fBreadcrumb.getIcon());
        }

        private ReturnRunnable<String> createDisplayStateTextSelector() {
            return new ReturnRunnable<String>() {
                @Override
                public String run() {
                    if(!fMouseover) {
                        return (fState == BreadcrumbDisplayState.MINIMIZED) ? "" : fBreadcrumb.getShortTitle();
                    } else {
                        switch (fState) {
                            case MAXIMIZED:
                                return fBreadcrumb.getTitle();
                            case DEEMPHASIZED:
                                return fBreadcrumb.getShortTitle();
                            default:
                                return "";
                        }
                    }
                }
            };
        }

        /**
         * Only show and hide matter: setStatus toggles visibility for HIDDEN, and the widget then
         * revalidates and repaints.
         */
        private ComponentListener createComponentListener() {
            return new ComponentListener() {
                public void componentResized(final ComponentEvent e) {
                }

                public void componentMoved(final ComponentEvent e) {
                }

                public void componentShown(final ComponentEvent e) {
                    update();
                }

                public void componentHidden(final ComponentEvent e) {
                    update();
                }
            };
        }

        /**
         * Layout constraints are worked out on each query from the current shape and style, so
         * they follow state changes without being rebuilt.
         */
        private ToggleConstraints createLayoutContext() {
            return new ToggleConstraints() {
                public Insets getLayoutAllowance() {
                    return generateShape().getSafeOverlapZones();
                }

                public double getLayoutWeight() {
                    return getStyle().getDisplayStateWeight(getStyleContext());
                }

                public Dimension getCollapsedSize() {
                    return new Dimension(getStyle().getCollapsedSize(getStyleContext()));
                }

                public boolean isRelativelySized() {
                    return getStyle().isRelativelySized(getStyleContext());
                }
            };
        }

        /**
         * Entering and leaving queue hover tasks; moving only postpones a pending flush while the
         * timer runs, so tasks wait until the pointer settles.
         */
        private MouseListener createMouseListener() {
            return new MouseAdapter() {
                @Override
                public void mouseEntered(final MouseEvent e) {
                    handleMouseChange(true);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    handleMouseChange(false);
                }

                @Override
                public void mouseMoved(final MouseEvent e) {
                    if(fMouseTimer.isRunning()) {
                        fMouseTimer.restart();
                    }
                }
            };
        }

        /**
         * Live view of this widget's and the bar's state for the style; each getter reads the
         * current field rather than a copy.
         */
        private StyleContext createStyleContext() {
            return new StyleContext() {

                public BreadcrumbDisplayState getDisplayState() {
                    return ShapedBreadcrumbWidget.this.getDisplayState();
                }

                public BreadcrumbStatus getBreadcrumbStatus() {
                    return fModelStatus;
                }

                public int getTotalBreadcrumbs() {
                    return fBreadcrumbWidgets.size();
                }

                public Breadcrumb getModel() {
                    return fBreadcrumb;
                }

                public boolean isMouseOver() {
                    return fMouseover;
                }

                public boolean isSelected() {
                    return fSelected;
                }

                public boolean isExpanded() {
                    return DefaultBreadcrumbBarPresenter.this.fExpanded;
                }

                public boolean isEnabled() {
                    return DefaultBreadcrumbBarPresenter.this.fEnabledOverride;
                }

                @Override
                public String toString() {
                    return String.format("StyleContext '%d' [state=%s][status=%s][select=%s][expanded=%s][mouseover=%s]",
                                         fBreadcrumb.getIndex(), getDisplayState(), getBreadcrumbStatus(), isSelected(), isExpanded(), isMouseOver());
                }

            };
        }

        /**
         * The hover flag is set inside the queued task, not right away, so fMouseover and the
         * display state change together when the queue is flushed.
         */
        private void handleMouseChange(final boolean isOver) {
            whenIdle(this, new Runnable() {
                public void run() {
                    fMouseover = isOver;
                    if(fMouseover) {
                        maximizeAndAnimate();
                    } else {
                        setState(BreadcrumbDisplayState.DEEMPHASIZED);
                    }
                }
            });
        }

        /**
         * Rearranges every widget around this one only when this one is not already maximized.
         */
        private void maximizeAndAnimate() {
            if(fState != BreadcrumbDisplayState.MAXIMIZED) {
                setWidgetAsMaximized(fBreadcrumb.getIndex());
            }
        }

        public void addActionListener(final ActionListener listener) {
            fComponent.addActionListener(listener);
        }

        public ShapedBreadcrumbComponent getComponent() {
            return fComponent;
        }

        /**
         * Ignores a repeated status. The widget is enabled only when its status is at least
         * ENABLED in enum order and the bar is enabled. HIDDEN hides it, which fires the component
         * listener.
         */
        public void setStatus(final BreadcrumbStatus status) {
            if(status == fModelStatus) {
                return;
            }
            fModelStatus = status;

            fComponent.setEnabled(fModelStatus.compareTo(BreadcrumbStatus.ENABLED) >= 0 && fEnabledOverride);
            fComponent.setVisible(fModelStatus != BreadcrumbStatus.HIDDEN);
            fComponent.revalidate();
            fComponent.repaint();
        }

        /**
         * Same rule as setStatus but using the given flag in place of the bar-wide one.
         */
        void setForcedEnable(final boolean enabled) {
            fComponent.setEnabled(fModelStatus.compareTo(BreadcrumbStatus.ENABLED) >= 0 && enabled);
        }

        /**
         * Detaches the component listener before disposing the component.
         */
        public void dispose() {
            fComponent.removeComponentListener(fComponentListener);
            fComponent.dispose();
        }

        public BreadcrumbDisplayState getDisplayState() {
            return fState;
        }


        BreadcrumbShaper getShaper() {
            return fShaper;
        }

        boolean isPaintText() {
            return fPaintText;
        }

        /**
         * Text comes from the style for the new state and is blanked when the style context says
         * not to show text or the style gives null.
         */
        void setState(final BreadcrumbDisplayState state) {
            fState = state;
            final String toShow = getStyle().getTextToShow(fBreadcrumb, fState);

            // The text is blanked whenever the style says not to show it.
            fComponent.setText((toShow != null && getStyle().isShowText(getStyleContext())) ? toShow : "");

            update();
        }

        /**
         * Reapplies the current state so the text is worked out again now that the style context
         * reports expanded.
         */
        void onExpanded() {
            setState(getDisplayState());
        }

        /**
         * Updates only on a real change, storing the flag and passing it to the component in one
         * step.
         */
        void setSelected(final boolean selected) {
            if(fSelected != selected) {
                fComponent.setSelected(fSelected = selected);
                update();
            }
        }

        StyleContext getStyleContext() {
            return fStyleContext;
        }

        ToggleConstraints getLayoutContext() {
            return fLayoutContext;
        }

        BreadcrumbStyle getStyle() {
            return DefaultBreadcrumbBarPresenter.this.getStyle();
        }

        /**
         * Uses the same 1-based position and count as the component's shape converter, from the
         * component's current bounds.
         */
        private BreadcrumbShape generateShape() {
            final Pair<Integer, Integer> context = new Pair<Integer, Integer>(fBreadcrumb.getIndex() + 1, fBreadcrumbWidgets.size());
            return fShaper.getShape(fComponent.getBounds(), context, isExpanded());
        }

        private void update() {
            fComponent.revalidate();
            fComponent.repaint();
        }

        private void markExpansionChange(final boolean expanding) {
            fComponent.markExpansionStartedOrCollapsed(expanding);
        }

        /**
         * Reads the presenter's flag so the converter and generateShape agree with the bar's
         * state.
         */
        boolean isExpanded() {
            return DefaultBreadcrumbBarPresenter.this.isExpanded();
        }
    }

    /**
     * Wraps a component in a JLayer and turns raw mouse events into two callbacks: mouseStopped
     * after the pointer has been still for the stop delay, and mouseLeft after it has been outside
     * for the out delay. A pending leave is cancelled when the pointer comes back.
     */
    private abstract class MouseStopSupport {
        private final JComponent fWrapper;

        private final int fStopDelay;
        private final int fOutDelay;

        private Timer fStopTimer;
        private Timer fOutTimer;

        MouseStopSupport(final Component component, final int stopDelay, final int outDelay) {
            fStopDelay = stopDelay;
            fOutDelay = outDelay;

            // The event mask is set on install so the layer sees mouse and motion events from the
            // wrapped component and its children, and it is cleared on uninstall.
            fWrapper = new JLayer<Component>(component, new LayerUI<Component>() {
                @Override
                public void installUI(final JComponent c) {
                    super.installUI(c);
                    ((JLayer) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
                }

                @Override
                public void uninstallUI(final JComponent c) {
                    super.uninstallUI(c);
                    ((JLayer) c).setLayerEventMask(0);
                }

                @Override
                protected void processMouseEvent(final MouseEvent e, final JLayer<? extends Component> l) {
                    if(e.getID() == MouseEvent.MOUSE_ENTERED) {
                        mouseEntered(e);
                    } else if(e.getID() == MouseEvent.MOUSE_EXITED) {
                        // Only exits reported by the wrapped component, the layer or one of the
                        // layer's descendants start the leave timer.
                        if(e.getComponent().equals(component) || e.getComponent().equals(l) || SwingUtilities.isDescendingFrom(e.getComponent(), l)) {
                            mouseExited(e);
                        }
                    } else if(!DefaultBreadcrumbBarPresenter.this.fExpanded){
                        // Swallow clicks while the bar is collapsed.
                        if(e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_CLICKED) {
                            // Consuming the event keeps the press, release or click from reaching
                            // the widgets while the bar is collapsed.
                            e.consume();
                        }
                    }
                }

                @Override
                protected void processMouseMotionEvent(final MouseEvent e, final JLayer<? extends Component> l) {
                    if(e.getID() == MouseEvent.MOUSE_MOVED) {
                        mouseMoved(e);
                    }
                }
            });
        }

        JComponent getWrapper() {
            return fWrapper;
        }

        /**
         * Leaving cancels any pending stop and starts a one-shot leave timer that reports the exit
         * point.
         */
        private void mouseExited(final MouseEvent me) {
            if(fStopTimer != null) {
                fStopTimer.stop();
                fStopTimer = null;
            }

            fOutTimer = new Timer(fOutDelay, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fOutTimer = null;
                    mouseLeft(me.getPoint());
                }
            });
            fOutTimer.setRepeats(false);
            fOutTimer.start();
        }

        /**
         * Re-entering before the leave timer fires cancels the collapse, then starts waiting for
         * the pointer to stop.
         */
        private void mouseEntered(final MouseEvent me) {
            if(fOutTimer != null) {
                fOutTimer.stop();
                fOutTimer = null;
            }
            startStopTimer(me.getPoint());
        }

        private void mouseMoved(final MouseEvent me) {
            startStopTimer(me.getPoint());
        }

        /**
         * Each call replaces the stop timer, so mouseStopped fires only after a full delay with no
         * movement. With a 300 ms delay, moves every 100 ms keep postponing it. It reports the
         * last point seen.
         */
        private void startStopTimer(final Point p) {
            if(fStopTimer != null && fStopTimer.isRunning()) {
                fStopTimer.stop();
            }

            fStopTimer = new Timer(fStopDelay, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fStopTimer = null;
                    mouseStopped(p);
                }
            });
            fStopTimer.setRepeats(false);
            fStopTimer.start();
        }

        /**
         * Called on the Swing timer thread once the pointer has rested for the stop delay.
         */
        abstract void mouseStopped(final Point mousePoint);

        /**
         * Called once the pointer has stayed out of the wrapper for the out delay.
         */
        abstract void mouseLeft(final Point mousePoint);
    }
}
